/*
 * Extension helpers for coroutine flows, ViewModel creation, layout params, unit conversion and
 * click throttling. Each stands alone, and none of them shares state with another.
 */
package zone.yusei.godvip.base.ext.util

import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModelProvider

import com.darket.dexun.wifi.ILIiiLILIiLiIllLILLliiiilIiIlLlILIlI

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach

fun <T> Flow<T>.catchError(bloc: (Throwable) -> Unit) = catch {
    bloc(it)
}

/**
 * Counts down once per second from total to 0 and returns the Job, so the caller can cancel the
 * countdown.
 */
fun countDownCoroutines(
    total: Int,
    onTick: (Int) -> Unit,
    onFinish: () -> Unit,
    scope: CoroutineScope = GlobalScope
): Job {
    // The counting and the delays run on Dispatchers.Default. The later flowOn(Dispatchers.Main)
    // moves onTick and onFinish to the main thread.
    return flow {
        var remaining = total
        // A negative total emits nothing, and the flow completes straight to onFinish.
        if (remaining < 0) return@flow
        while (true) {
            // With total = 3, this emits 3, 2, 1 and 0, which is four ticks. The one-second delay
            // also follows the 0, so onFinish fires one second after the last tick.
            emit(remaining--)
            delay(1000)
            if (remaining < 0) break
        }
    }.flowOn(Dispatchers.Default)
        .onCompletion { onFinish() }
        .onEach { onTick(it) }.flowOn(Dispatchers.Main)
        .launchIn(scope)
}

inline fun <reified T : AndroidViewModel> AppCompatActivity.createAndroidVM(name: Class<T>): T =
    ViewModelProvider(
        viewModelStore,
        ViewModelProvider.AndroidViewModelFactory.getInstance(application)
    )[name]

inline fun <reified T : AndroidViewModel> Fragment.createAndroidVM(name: Class<T>): T {
    // A fragment that is not attached has no activity, so this throws instead of building a
    // factory.
    val mActivity = activity ?: throw Exception(
        ILIiiLILIiLiIllLILLliiiilIiIlLlILIlI.llIIliiIlILIiiilIiIlLIiilLILiiiLLllli(byteArrayOf(), byteArrayOf())
    )
    return ViewModelProvider(
        viewModelStore,
        ViewModelProvider.AndroidViewModelFactory.getInstance(mActivity.application)
    )[name]
}

fun View.generateLayoutParams(
    width: Int,
    height: Int,
    function: ((Int, Int) -> ViewGroup.LayoutParams)? = null
): ViewGroup.LayoutParams? {
    // Every specific layout check must come before the plain ViewGroup case, because each of those
    // layouts is also a ViewGroup. With no parent, the result comes from function, or is null if
    // function is absent.
    return when {
        parent is LinearLayout -> LinearLayout.LayoutParams(width, height)
        parent is RelativeLayout -> RelativeLayout.LayoutParams(width, height)
        parent is FrameLayout -> FrameLayout.LayoutParams(width, height)
        parent is ConstraintLayout -> ConstraintLayout.LayoutParams(width, height)
        parent is ViewGroup -> ViewGroup.LayoutParams(width, height)
        else -> function?.invoke(width, height)
    }
}

/**
 * The result is truncated toward zero. For example, 10.dp at a density of 2.75 gives 27.5, which
 * becomes 27. System display metrics are used, not those of any Context.
 */
val Int.dp: Int
    get() = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        toFloat(),
        Resources.getSystem().displayMetrics
    ).toInt()
val Int.sp: Int
    get() = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP,
        toFloat(),
        Resources.getSystem().displayMetrics
    ).toInt()
val Float.dp: Float
    get() = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this,
        Resources.getSystem().displayMetrics
    )
val Float.sp: Float
    get() = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP,
        this,
        Resources.getSystem().displayMetrics
    )

/**
 * Upstream errors are swallowed silently, and collection simply stops.
 */
suspend fun <T> Flow<T>.next(bloc: suspend (T) -> Unit) {
    catch { }.collect { bloc(it) }
}

fun View.setThrottleListener(delayMillis: Long = 1000, onClick: () -> Unit) {
    setOnClickListener {
        // Ignore further clicks until the delay has passed
        isClickable = false
        onClick()
        // Clicks stay blocked until this posted callback runs on the view's message queue.
        postDelayed({ isClickable = true }, delayMillis)
    }
}
