package com.lorvetro.module.util

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

object BarUtils {

    fun setStatusBarColor(activity: Activity, color: Int) {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        activity.window.statusBarColor = color
    }

    /**
     * Lets the content run under the status bar, which gets a black of the given alpha (0..255).
     */
    fun setStatusBarAlpha(activity: Activity, alpha: Int) {
        setStatusBarColor(activity, Color.argb(alpha, 0, 0, 0))
        val decor = activity.window.decorView
        decor.systemUiVisibility = decor.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    fun addMarginTopEqualStatusBarHeight(view: View) {
        val params = view.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin += getStatusBarHeight(view)
        view.layoutParams = params
    }

    private fun getStatusBarHeight(view: View): Int {
        val res = view.resources
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }
}
