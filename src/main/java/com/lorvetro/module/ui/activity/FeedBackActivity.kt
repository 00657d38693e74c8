package com.lorvetro.module.ui.activity

import android.widget.Button
import android.widget.EditText
import com.lorvetro.module.R
import com.lorvetro.module.base.ActionBarActivity
import com.lorvetro.module.bean.DataBean
import com.lorvetro.module.bean.UserBean
import com.lorvetro.module.util.GsonUtils
import com.lorvetro.module.util.SPUtil
import com.lorvetro.module.util.ToastUtils
import com.lorvetro.module.weatherutil.HttpUtils
import java.util.TreeMap

class FeedBackActivity : ActionBarActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun initView() {
        setTitleText("意见反馈")
        findViewById<Button>(R.id.btn_submit).setOnClickListener { submit() }
    }

    private fun submit() {
        val content = findViewById<EditText>(R.id.et_content).text.toString().trim()
        if (content.isEmpty()) {
            ToastUtils.getInstance(this).showShortToast("请输入反馈内容")
            return
        }
        val param: MutableMap<String, String> = TreeMap()
        param["content"] = content
        param["contact"] = findViewById<EditText>(R.id.et_contact).text.toString().trim()
        if (SPUtil.getInstance().getBoolean("islogin", false) || SPUtil.getInstance().getBoolean("isloginbythird", false)) {
            try {
                param["userid"] = GsonUtils.parseObject(SPUtil.getInstance().getString("userbean", ""), UserBean::class.java).data.id.toString()
            } catch (e: Exception) {
            }
        }
        loadingDialog.show()
        HttpUtils.getData(param, "feedback.add", object : HttpUtils.RequestCallback {
            override fun onSuccess(data: String) {
                val msg = try {
                    GsonUtils.parseObject(data, DataBean::class.java).msg
                } catch (e: Exception) {
                    null
                }
                runOnUiThread {
                    loadingDialog.dismiss()
                    if (msg == "OK") {
                        ToastUtils.getInstance(applicationContext).showShortToast("提交成功")
                        finish()
                    } else {
                        ToastUtils.getInstance(applicationContext).showShortToast(msg ?: "提交失败，请重试")
                    }
                }
            }

            override fun onFailure(msg: String?, e: Exception?) {
                runOnUiThread {
                    loadingDialog.dismiss()
                    ToastUtils.getInstance(applicationContext).showShortToast("提交失败，请重试")
                }
            }
        })
    }
}
