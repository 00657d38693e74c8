package com.lorvetro.module.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

import com.lorvetro.module.R

/**
 * Account deletion confirm: "确定" calls yes(), "取消" calls no(); the caller dismisses.
 */
class DialogDeleteUser : DialogFragment() {

    private var listener: DialogDeleteUserListener? = null

    interface DialogDeleteUserListener {
        fun yes()
        fun no()
    }

    fun setZhuXiaoListener(listener: DialogDeleteUserListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_delete_user, container, false)
        view.findViewById<View>(R.id.btn_dialog_yes)!!.setOnClickListener { listener?.yes() }
        view.findViewById<View>(R.id.btn_dialog_no)!!.setOnClickListener { listener?.no() }
        return view
    }
}
