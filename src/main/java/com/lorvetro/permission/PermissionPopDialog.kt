package com.lorvetro.permission

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView

import com.lorvetro.R

/**
 * Shown at the top of the screen while the system permission dialog is up, telling why it is asked.
 */
class PermissionPopDialog(context: Context) : Dialog(context, R.style.MyDialog) {

    private var msgText = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_permission_pop)
        window?.attributes?.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            gravity = Gravity.TOP
        }
        findViewById<TextView>(R.id.tv_msg).text = msgText
    }

    fun setMsg(str: String): PermissionPopDialog {
        msgText = str
        return this
    }
}
