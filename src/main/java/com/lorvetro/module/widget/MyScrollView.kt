package com.lorvetro.module.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

/**
 * ScrollView that reports each scroll change to the listener given by setOnScrollChanged.
 */
class MyScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ScrollView(context, attrs) {

    private var onScrollChanged: ((Int, Int, Int, Int) -> Unit)? = null

    fun setOnScrollChanged(listener: (l: Int, t: Int, oldl: Int, oldt: Int) -> Unit) {
        onScrollChanged = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        onScrollChanged?.invoke(l, t, oldl, oldt)
    }
}
