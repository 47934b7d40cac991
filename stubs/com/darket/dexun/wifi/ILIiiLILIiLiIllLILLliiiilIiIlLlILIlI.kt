// Stand-in for the app's generated decoder of hidden strings: hands back the data as text, key unused.
package com.darket.dexun.wifi

object ILIiiLILIiLiIllLILLliiiilIiIlLlILIlI {
    fun llIIliiIlILIiiilIiIlLIiilLILiiiLLllli(data: ByteArray, key: ByteArray) = String(data)
}
