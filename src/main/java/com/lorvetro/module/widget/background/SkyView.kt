/*
 * Fills the view with a top-to-bottom two-colour gradient chosen from the weather text, then draws
 * an overlay with the same Paint: 40 snow dots, 40 slanted rain streaks or a translucent sun.
 * setWeather stores the text and invalidates, so onDraw runs again with the new choice. Null or
 * empty text gives the default blue sky and no overlay.
 */
package com.lorvetro.module.widget.background

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

/**
 * Page background: a sky gradient picked by the weather text (晴, 云/阴, 雨, 雪, 雾/霾), with a sun,
 * rain streaks or snow dots drawn over it.
 */
class SkyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private var weather: String = ""
    private val dp = resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setWeather(weather: String?) {
        this.weather = weather ?: ""
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // The first matching branch wins, so mixed text is settled by order. "小雨转晴" matches 雨
        // before 晴 is tested, so it gets the rain colours and streaks, and text holding both 雪 and
        // 雨 gets snow.
        val colors = when {
            "雪" in weather -> intArrayOf(0xFF5C7A99.toInt(), 0xFF8FA6BF.toInt())
            "雨" in weather -> intArrayOf(0xFF36475A.toInt(), 0xFF5A6B7D.toInt())
            "雾" in weather || "霾" in weather -> intArrayOf(0xFF6B6B5E.toInt(), 0xFF8C8A7A.toInt())
            "云" in weather || "阴" in weather -> intArrayOf(0xFF4A6585.toInt(), 0xFF7890AA.toInt())
            else -> intArrayOf(0xFF1E6FD0.toInt(), 0xFF4AA3E8.toInt())
        }
        val h = height.toFloat()
        val w = width.toFloat()
        paint.shader = LinearGradient(0f, 0f, 0f, h, colors[0], colors[1], Shader.TileMode.CLAMP)
        canvas.drawRect(0f, 0f, w, h, paint)
        // Cleared so the dots, streaks and sun below are drawn in paint.color instead of the
        // gradient.
        paint.shader = null
        when {
            "雪" in weather -> {
                paint.color = Color.argb(200, 255, 255, 255)
                // Positions come from i*97%100 and i*61%100 taken as fractions of the size, so
                // every frame has the same scatter: i=1 lands at (0.97w, 0.61h) and i=2 at (0.94w,
                // 0.22h).
                for (i in 0 until 40) canvas.drawCircle((i * 97 % 100) / 100f * w, (i * 61 % 100) / 100f * h, 2 * dp, paint)
            }
            "雨" in weather -> {
                paint.color = Color.argb(110, 255, 255, 255)
                paint.strokeWidth = dp
                for (i in 0 until 40) {
                    val x = (i * 97 % 100) / 100f * w
                    val y = (i * 61 % 100) / 100f * h
                    // Each streak starts at the snow-dot points and runs 4dp left and 14dp down.
                    canvas.drawLine(x, y, x - 4 * dp, y + 14 * dp, paint)
                }
            }
            "晴" in weather -> {
                paint.color = Color.argb(90, 255, 236, 150)
                canvas.drawCircle(w * 0.85f, h * 0.08f, 40 * dp, paint)
            }
        }
    }
}
