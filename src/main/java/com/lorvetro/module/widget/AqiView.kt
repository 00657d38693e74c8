package com.lorvetro.module.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * AQI gauge: a 270° track filled in proportion to the index (0..500), the index and its label in the middle.
 */
class AqiView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private var progress = 0
    private var label: String? = null
    private val dp = resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()

    fun setProgressAndLabel(progress: Int, label: String?) {
        this.progress = progress
        this.label = label
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val stroke = 8 * dp
        val r = Math.min(width, height) / 2f - stroke
        val cx = width / 2f
        val cy = height / 2f
        rect.set(cx - r, cy - r, cx + r, cy + r)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = stroke
        paint.strokeCap = Paint.Cap.ROUND
        paint.color = Color.argb(60, 255, 255, 255)
        canvas.drawArc(rect, 135f, 270f, false, paint)
        paint.color = levelColor(progress)
        canvas.drawArc(rect, 135f, 270f * Math.min(Math.max(progress, 0), 500) / 500f, false, paint)

        paint.style = Paint.Style.FILL
        paint.color = Color.WHITE
        paint.textAlign = Paint.Align.CENTER
        paint.textSize = r * 0.5f
        canvas.drawText(progress.toString(), cx, cy, paint)
        paint.textSize = r * 0.25f
        canvas.drawText(label ?: "", cx, cy + r * 0.45f, paint)
    }

    private fun levelColor(aqi: Int): Int = when {
        aqi <= 50 -> Color.parseColor("#4CAF50")
        aqi <= 100 -> Color.parseColor("#FFC107")
        aqi <= 150 -> Color.parseColor("#FF9800")
        aqi <= 200 -> Color.parseColor("#F44336")
        aqi <= 300 -> Color.parseColor("#9C27B0")
        else -> Color.parseColor("#7E0023")
    }
}
