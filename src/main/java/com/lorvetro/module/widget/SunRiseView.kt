package com.lorvetro.module.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import java.util.Calendar

/**
 * Sun path: a half arc from sunrise (left) to sunset (right), the sun placed by the current time,
 * the two times ("HH:mm") written under the ends.
 */
class SunRiseView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private var sunrise: String? = null
    private var sunset: String? = null
    private val dp = resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    private val dash = DashPathEffect(floatArrayOf(4 * dp, 4 * dp), 0f)

    fun setSunRiseDownTime(sunrise: String?, sunset: String?) {
        this.sunrise = sunrise
        this.sunset = sunset
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val textSize = 12 * dp
        val cx = width / 2f
        val base = height - textSize * 2
        val r = Math.min(cx - 10 * dp, base - 10 * dp)
        if (r <= 0) return
        rect.set(cx - r, base - r, cx + r, base + r)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 1.5f * dp
        paint.color = Color.argb(160, 255, 255, 255)
        paint.pathEffect = dash
        canvas.drawArc(rect, 180f, 180f, false, paint)
        paint.pathEffect = null
        canvas.drawLine(cx - r - 10 * dp, base, cx + r + 10 * dp, base, paint)

        paint.style = Paint.Style.FILL
        paint.color = Color.WHITE
        paint.textSize = textSize
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText(sunrise ?: "", cx - r, base + textSize * 1.5f, paint)
        canvas.drawText(sunset ?: "", cx + r, base + textSize * 1.5f, paint)

        val rise = minutes(sunrise)
        val set = minutes(sunset)
        if (rise < 0 || set <= rise) return
        val now = Calendar.getInstance().let { it.get(Calendar.HOUR_OF_DAY) * 60 + it.get(Calendar.MINUTE) }
        if (now < rise || now > set) return
        val angle = Math.PI * (1 - (now - rise).toDouble() / (set - rise))
        paint.color = Color.parseColor("#FFC107")
        canvas.drawCircle(cx + r * Math.cos(angle).toFloat(), base - r * Math.sin(angle).toFloat(), 6 * dp, paint)
    }

    /** Minutes of the day from the last "H:mm" in the text, or -1. */
    private fun minutes(time: String?): Int {
        val m = Regex("(\\d{1,2}):(\\d{2})").findAll(time ?: "").lastOrNull() ?: return -1
        return m.groupValues[1].toInt() * 60 + m.groupValues[2].toInt()
    }
}
