/*
 * Tip dialog that cannot be cancelled and whose two buttons run only the listeners the caller
 * assigns.
 */
package com.lorvetro.module.widget

import android.content.Context
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.Button

import com.lorvetro.module.R

class OpenDesktopViewTipDialog(mContext: Context, themeResId: Int = R.style.MyDialog) : Dialog(mContext, themeResId) {

    /**
     * Both listeners are read once in onCreate, so they must be set before the first show(); a
     * null leaves that button without an action.
     */
    var openOnClick: View.OnClickListener? = null
    var noOpenOnClick: View.OnClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_open_desktop_view_tips_weather)
        // Back press and outside taps cannot close it, so a button listener has to dismiss it.
        setCancelable(false)
        findViewById<Button>(R.id.open).setOnClickListener(openOnClick)
        findViewById<Button>(R.id.noOpen).setOnClickListener(noOpenOnClick)
    }
}
