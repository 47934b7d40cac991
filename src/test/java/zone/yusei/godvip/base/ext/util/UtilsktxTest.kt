/*
 * Robolectric tests for the Kotlin extension helpers in this package: flow error handling, a
 * countdown coroutine, ViewModel creation scoped to an activity or fragment, layout params built
 * from a view's parent, dp/sp conversion and a throttled click listener. Each test builds a real
 * activity through Robolectric. Tests that use time advance the main looper by hand with idle, so
 * delayed work runs in a fixed order.
 */
package zone.yusei.godvip.base.ext.util

import android.app.Application
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * Has no members, so the same/not-same assertions only compare instance identity.
 */
class Vm(app: Application) : AndroidViewModel(app)

@RunWith(RobolectricTestRunner::class)
class UtilsktxTest {
    /**
     * error("x") throws IllegalStateException after two emissions. The catchError and next tests
     * both use this flow.
     */
    private val failing = flow { emit(1); emit(2); error("x") }
    private fun activity() = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private fun idle(ms: Long) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    @Test fun catchError() = runBlocking {
        var caught: Throwable? = null
        failing.catchError { caught = it }.collect {}
        assertEquals("x", caught?.message)
    }

    @Test fun next() = runBlocking {
        val got = mutableListOf<Int>()
        // The assertion is only reached if next swallows the failure instead of rethrowing. The
        // values sent before the error must still arrive.
        failing.next { got += it }
        assertEquals(listOf(1, 2), got)
    }

    @Test fun countDown() {
        val got = mutableListOf<Any>()
        val job = countDownCoroutines(2, { got += it }, { got += "end" })
        // Sleeping and idling together advance both real time and the main looper until the job
        // finishes. The expected order shows the count includes zero and ends with the finish
        // callback.
        while (job.isActive) { Thread.sleep(9); idle(9) }
        assertEquals(listOf(2, 1, 0, "end"), got)
    }

    @Test fun activityCreateAndroidVM() {
        val activity = activity()
        val vm = activity.createAndroidVM(Vm::class.java)
        assertSame(vm, activity.createAndroidVM(Vm::class.java))
        // A second activity yields a new instance, so caching is per owner.
        assertNotSame(vm, activity().createAndroidVM(Vm::class.java))
    }

    @Test fun fragmentCreateAndroidVM() {
        val fragment = Fragment().also { activity().supportFragmentManager.beginTransaction().add(it, null).commitNow() }
        assertSame(fragment.createAndroidVM(Vm::class.java), fragment.createAndroidVM(Vm::class.java))
        // A fragment never added to an activity must throw.
        assertThrows(Exception::class.java) { Fragment().createAndroidVM(Vm::class.java) }
    }

    @Test fun generateLayoutParams() {
        val c = activity()
        val p = View(c).apply { FrameLayout(c).addView(this) }.generateLayoutParams(3, 4)
        assertTrue(p is FrameLayout.LayoutParams && p.width == 3 && p.height == 4)
        assertTrue(View(c).apply { ConstraintLayout(c).addView(this) }.generateLayoutParams(3, 4) is ConstraintLayout.LayoutParams)
        // A view without a parent gives null. In the next line the lambda swaps (3, 4), and width
        // 4 proves its result is returned.
        assertNull(View(c).generateLayoutParams(3, 4))
        assertEquals(4, View(c).generateLayoutParams(3, 4) { w, h -> FrameLayout.LayoutParams(h, w) }?.width)
    }

    /**
     * xxhdpi is density 3, so 10 gives 30 and 0.5f gives 1.5f. Int input returns Int, and sp
     * matches dp at font scale 1.
     */
    @Config(qualifiers = "xxhdpi")
    @Test fun dpAndSp() = assertEquals(listOf(30, 30, 1.5f, 1.5f), listOf(10.dp, 10.sp, 0.5f.dp, 0.5f.sp))

    @Test fun setThrottleListener() {
        val view = activity().run { View(this).also { setContentView(it) } }
        var clicks = 0
        view.setThrottleListener(500) { clicks++ }
        view.performClick()
        // At 400 ms, inside the 500 ms window, the view is still not clickable. It becomes
        // clickable again once the full window has passed.
        idle(400)
        assertFalse(view.isClickable)
        idle(100)
        assertTrue(view.isClickable && clicks == 1)
    }
}
