package com.lorvetro.module.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

import com.lorvetro.module.R

/**
 * Logout confirm: "确定" calls yes(), "取消" calls no(); the caller dismisses.
 */
class DialogExitLogin : DialogFragment() {

    private var listener: DialogExitLoginListener? = null

    interface DialogExitLoginListener {
        fun yes()
        fun no()
    }

    fun setLoginListener(listener: DialogExitLoginListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_exit_login, container, false)
        view.findViewById<View>(R.id.btn_dialog_yes)!!.setOnClickListener { listener?.yes() }
        view.findViewById<View>(R.id.btn_dialog_no)!!.setOnClickListener { listener?.no() }
        return view
    }
}
