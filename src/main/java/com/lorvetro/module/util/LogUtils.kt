package com.lorvetro.module.util

import android.util.Log

object LogUtils {
    private const val TAG = "weather"

    fun e(vararg msg: Any?) {
        Log.e(TAG, msg.joinToString(" "))
    }

    fun i(vararg msg: Any?) {
        Log.i(TAG, msg.joinToString(" "))
    }
}

fun lg(vararg msg: Any?) {
    Log.d("weather", msg.joinToString(" "))
}
