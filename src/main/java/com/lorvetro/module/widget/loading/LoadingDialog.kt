/*
 * Shows a default ProgressBar in a title-less dialog on a transparent window. Touches outside do
 * not close it, so the caller must dismiss() it.
 */
package com.lorvetro.module.widget.loading

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import android.widget.ProgressBar

/**
 * Spinner shown while a request runs; callers show() and dismiss() it.
 */
class LoadingDialog(context: Context) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features have to be requested before setContentView, two lines down.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(ProgressBar(context))
        setCanceledOnTouchOutside(false)
    }
}
