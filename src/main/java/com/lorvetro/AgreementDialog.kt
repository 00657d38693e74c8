/*
 * Offers the same accept-or-decline consent as the agreement activity, but as a full-width dialog
 * that reports the choice through the confirm and cancel lambdas passed in. Accepting needs the
 * tick box to be selected; it then stores the "agreement" preference, runs confirm once and
 * dismisses the dialog. Declining runs cancel and dismisses without storing anything. The links
 * start WebViewActivity from the dialog's context with type_key 1 or 0.
 */
package com.lorvetro

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import android.widget.Toast
import com.lorvetro.module.util.SPUtil
import kotlinx.android.synthetic.main.dialog_agreement.*

class AgreementDialog(
    val mContext: Context,
    val confirm: () -> Unit, val cancel: () -> Unit
) : Dialog(mContext, R.style.MyDialog) {

    // Guards confirm() so that repeated taps on open after acceptance do not invoke the callback a
    // second time.
    private var isToAct = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_agreement)
        val attributes = window?.attributes
        // Stretches the dialog to the window width, while its height follows the layout's content.
        attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes?.height = WindowManager.LayoutParams.WRAP_CONTENT
        imageSelect.isSelected = false
        imageSelect.setOnClickListener {
            it.isSelected = !it.isSelected
        }
        open.setOnClickListener {
            if (imageSelect.isSelected) {
                // The preference is saved before confirm() runs, so the callback can already rely
                // on the stored acceptance.
                SPUtil.getInstance().putBoolean("agreement", true)
                if (!isToAct) {
                    confirm()
                    dismiss()
                }
                isToAct = true
            } else {
                // mContext is used for the toast asking the user to tick the box first; nothing is
                // stored or dismissed in this branch.
                Toast.makeText(mContext, "请先勾选同意《隐私政策》和《用户协议》", Toast.LENGTH_SHORT).show()
            }
        }
        close.setOnClickListener {
            // Dialog.cancel() would shadow the callback, so invoke it explicitly
            cancel.invoke()
            // Dismissal comes after the callback, so the dialog is still showing while cancel
            // runs.
            dismiss()
        }
        xieyi.setOnClickListener {   //隐私协议
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("type_key", 1)
            context.startActivity(intent)
        }
        fuwu.setOnClickListener {  //用户协议
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("type_key", 0)
            context.startActivity(intent)
        }
    }
}
