package com.lorvetro.module.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.Gravity

import androidx.appcompat.widget.AppCompatTextView

/**
 * TextView whose left drawable and text are centred together as one block.
 */
class DrawableCenterTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    init {
        gravity = Gravity.START or Gravity.CENTER_VERTICAL
    }

    override fun onDraw(canvas: Canvas) {
        val left = compoundDrawables[0]
        val textWidth = paint.measureText(text.toString())
        val drawableWidth = if (left != null) left.intrinsicWidth + compoundDrawablePadding else 0
        val bodyWidth = textWidth + drawableWidth + paddingLeft + paddingRight
        if (bodyWidth < width) {
            canvas.translate((width - bodyWidth) / 2f, 0f)
        }
        super.onDraw(canvas)
    }
}
