/*
 * Centered dialog that asks before a permission request, runs one of two constructor callbacks,
 * then dismisses itself. The label and message fields are copied to the views only in onCreate, so
 * the chained setters must be called before show().
 */
package com.lorvetro.permission

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView

import com.lorvetro.R

class PermissionDialog(context: Context, private val toDo: () -> Unit, val cancelToDo: () -> Unit) :
    Dialog(context, R.style.MyDialog) {

    /**
     * These defaults stay in use unless setConfirmText or setCancelText replaces them; msgText
     * starts empty.
     */
    private var confirmText = "去授权"
    private var cancelText = "取消"
    private var msgText = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_permission)
        window?.attributes?.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            gravity = Gravity.CENTER
        }
        findViewById<TextView>(R.id.cancelBtn).text = cancelText
        findViewById<TextView>(R.id.confirmBtn).text = confirmText
        findViewById<TextView>(R.id.tv_msg).text = msgText
        // Each callback runs before dismiss(), so it executes while this dialog is still showing.
        findViewById<TextView>(R.id.cancelBtn).setOnClickListener {
            cancelToDo.invoke()
            dismiss()
        }
        findViewById<TextView>(R.id.confirmBtn).setOnClickListener {
            toDo.invoke()
            dismiss()
        }
    }

    /**
     * Returns this so the setters chain, for example setMsg(msg).show().
     */
    fun setCancelText(str: String): PermissionDialog {
        cancelText = str
        return this
    }

    fun setConfirmText(str: String): PermissionDialog {
        confirmText = str
        return this
    }

    fun setMsg(str: String): PermissionDialog {
        msgText = str
        return this
    }

}
