package com.lorvetro.module.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

import com.lorvetro.module.bean.HourForeCast

/**
 * Hourly forecast: one column per hour with its weather, temperature on a curve, and the hour.
 * Asks for 56dp per hour, so inside a HorizontalScrollView it scrolls; with a fixed width the columns share it.
 */
class HourForeCastView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private var hours: List<HourForeCast> = emptyList()
    private val dp = resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()

    fun setHourForeCasts(hours: List<HourForeCast>) {
        this.hours = hours
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            resolveSize((hours.size * 56 * dp).toInt(), widthMeasureSpec),
            resolveSize((150 * dp).toInt(), heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        if (hours.isEmpty()) return
        val step = width / hours.size.toFloat()
        val textSize = 12 * dp
        val top = textSize * 3
        val bottom = height - textSize * 2
        val max = hours.maxOf { it.temp }
        val min = hours.minOf { it.temp }
        val range = if (max == min) 1f else (max - min).toFloat()
        paint.textSize = textSize
        paint.textAlign = Paint.Align.CENTER
        path.reset()
        hours.forEachIndexed { i, h ->
            val x = step * i + step / 2
            val y = bottom - (h.temp - min) / range * (bottom - top)
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
            paint.style = Paint.Style.FILL
            paint.color = Color.WHITE
            canvas.drawCircle(x, y, 3 * dp, paint)
            canvas.drawText("${h.temp}°", x, y - textSize * 0.8f, paint)
            canvas.drawText("${h.weatherCondition ?: ""}", x, textSize * 1.2f, paint)
            canvas.drawText("${h.hour ?: ""}", x, height - textSize * 0.5f, paint)
        }
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 1.5f * dp
        paint.color = Color.argb(200, 255, 255, 255)
        canvas.drawPath(path, paint)
    }
}
