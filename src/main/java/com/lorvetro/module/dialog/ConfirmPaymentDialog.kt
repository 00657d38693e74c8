package com.lorvetro.module.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.lorvetro.WebViewActivity
import com.lorvetro.module.R

class ConfirmPaymentDialog(val mContext: Context, val toDo: () -> Unit) : Dialog(mContext, R.style.MyDialog) {

    private lateinit var dialogContent: TextView
    private lateinit var confirmBtn: TextView
    private lateinit var cancelBtn: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_confirm_payment)
        // Window may be null, so the size is only set when one exists, and the window wraps its
        // content.
        val attr = window?.attributes
        attr?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        attr?.height = ViewGroup.LayoutParams.WRAP_CONTENT

        dialogContent = findViewById(R.id.dialog_content)
        confirmBtn = findViewById(R.id.confirm_btn)
        cancelBtn = findViewById(R.id.cancel_btn)

        dialogContent.movementMethod = LinkMovementMethod() // 设置超链接可点击
        dialogContent.text = getPrivateText {
            val intent = Intent(mContext, WebViewActivity::class.java)
            intent.putExtra("type_key", 2)
            mContext.startActivity(intent)
        }
        cancelBtn.setOnClickListener {
            dismiss()
        }
        confirmBtn.setOnClickListener {
            toDo()
            dismiss()
        }
    }

    /**
     * A new builder is made on each call. Only the title carries the click and color spans.
     */
    private fun getPrivateText(click: () -> Unit): SpannableStringBuilder {
        val builder = SpannableStringBuilder()
        val privateStr = "《会员服务协议》"
        val buyPrivateSpannable = SpannableString(privateStr)
        buyPrivateSpannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                click()
            }
        }, 0, buyPrivateSpannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        buyPrivateSpannable.setSpan(ForegroundColorSpan(Color.parseColor("#ff0068ff")), 0, buyPrivateSpannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Appending to a SpannableStringBuilder keeps the title's spans, so only the title reacts
        // to taps.
        builder.append("请确保您已阅读并同意").append(buyPrivateSpannable)
        return builder
    }
}
