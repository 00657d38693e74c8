package com.lorvetro.module.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.lorvetro.module.R

/**
 * Title bar of the activity pages: back button (closes the page), centred title, optional right icon.
 */
class ActionBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RelativeLayout(context, attrs) {

    private val backImg: ImageView
    private val centerText: TextView
    private val rightImg: ImageView

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_action_bar, this, true)
        backImg = findViewById<ImageView>(R.id.iv_actionbar_back)!!
        centerText = findViewById<TextView>(R.id.tv_actionbar_title)!!
        rightImg = findViewById<ImageView>(R.id.iv_actionbar_right)!!
        backImg.setOnClickListener { (context as? Activity)?.finish() }
    }

    fun setCenterText(text: String?) {
        centerText.text = text
    }

    fun showBackImg(show: Boolean) {
        backImg.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setRightIcon(resId: Int, listener: View.OnClickListener?) {
        rightImg.setImageResource(resId)
        rightImg.setOnClickListener(listener)
        rightImg.visibility = View.VISIBLE
    }
}
