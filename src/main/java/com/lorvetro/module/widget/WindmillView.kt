package com.lorvetro.module.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

/**
 * Windmill: a pole and three blades that turn by the given degrees per frame once startAnim runs.
 */
class WindmillView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private var degree = 1f
    private var angle = 0f
    private var animator: ValueAnimator? = null
    private val dp = resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setWindSpeedDegree(degree: Float) {
        this.degree = degree
    }

    fun startAnim() {
        animator?.cancel()
        if (degree <= 0f) return
        // One turn takes 360 / degree frames of 16 ms.
        animator = ValueAnimator.ofFloat(0f, 360f).apply {
            duration = (360f / degree * 16).toLong()
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener {
                angle = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        animator = null
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val len = Math.min(width / 2f, height / 2f)
        val cy = len
        paint.color = Color.WHITE
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeWidth = 3 * dp
        canvas.drawLine(cx, cy, cx, height.toFloat(), paint)
        paint.strokeWidth = 4 * dp
        canvas.save()
        canvas.rotate(angle, cx, cy)
        for (i in 0 until 3) {
            canvas.drawLine(cx, cy, cx, cy - len * 0.9f, paint)
            canvas.rotate(120f, cx, cy)
        }
        canvas.restore()
        canvas.drawCircle(cx, cy, 3 * dp, paint)
    }
}
