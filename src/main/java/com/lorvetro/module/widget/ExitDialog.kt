/*
 * Shows a full-width confirmation dialog pinned to the bottom of the screen before leaving the
 * host activity, with a native ad area inside it. onCreate inflates the layout, then resizes the
 * window, then wires the buttons and loads the ad into its container.
 */
package com.lorvetro.module.widget

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView

import com.elvitor.ad.manager.AdController
import com.lorvetro.BaseConstant
import com.lorvetro.module.R

class ExitDialog(private val mActivity: Activity) : Dialog(mActivity, R.style.BottomDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_exit_dialog)
        setUpWindow()
        initView()
    }

    /**
     * Reads the window attributes, sets full width with content height at the bottom, and assigns
     * them back so the window applies the change.
     */
    private fun setUpWindow() {
        val params = window?.attributes
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        params?.gravity = Gravity.BOTTOM
        window?.attributes = params
    }

    private fun initView() {
        findViewById<TextView>(R.id.exit_cancel).setOnClickListener {
            dismiss()
        }

        findViewById<TextView>(R.id.exit_confirm).setOnClickListener {
            dismiss()
            // The activity passed to the constructor finishes only after the dialog has been
            // dismissed.
            mActivity.finish()
        }

        // A tap on the empty area around the content also closes the dialog.
        findViewById<FrameLayout>(R.id.empty_view).setOnClickListener {
            dismiss()
        }
        val adContainer=findViewById<FrameLayout>(R.id.ll_native_ad)
        val adBuilder= AdController.Builder(mActivity, "exit_page")
        // The ad manager is always built with the "exit_page" key; only the show() call below
        // depends on the channel.
        val adManager=adBuilder.setContainer(adContainer).create()
        // The native ad is not shown on the Huawei channel
        if(BaseConstant.channel!="_huawei") {
            adManager.show()
        }

    }
}
