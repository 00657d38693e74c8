/*
 * Shows the about screen: version, support email and registration text, plus rows that open pages
 * in WebViewActivity, an external site, a customer service chat and account deletion. Deletion
 * starts only when the stored islogin flag is true. It opens DialogDeleteUser, and confirming
 * sends the stored user id to passport.unregister through HttpUtils. A reply whose msg is OK makes
 * deleteDate wipe the saved login preferences. Other replies and failures show a failure toast.
 * Dialog and toast work inside the request callbacks is wrapped in runOnUiThread.
 */
package com.lorvetro.module.ui.activity

import android.content.Intent
import android.net.Uri
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.lorvetro.BaseConstant
import com.lorvetro.WebViewActivity
import com.lorvetro.module.R
import com.lorvetro.module.base.ActionBarActivity
import com.lorvetro.module.base.BaseApplication
import com.lorvetro.module.bean.DataBean
import com.lorvetro.module.bean.UserBean
import com.lorvetro.module.dialog.DialogDeleteUser
import com.lorvetro.module.util.GsonUtils
import com.lorvetro.module.util.LogUtils
import com.lorvetro.module.util.SPUtil
import com.lorvetro.module.util.ToastUtils
import com.lorvetro.module.weatherutil.HttpUtils

import java.util.TreeMap

class AboutUsActivity : ActionBarActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_about_us;
    }

    override fun initView() {
        setTitleText("关于天气预报");

        val appVersion = findViewById<TextView>(R.id.appVersion);
        appVersion.text = BaseConstant.versionName

        val emailStr = "客服邮箱：support@support.example"

        findViewById<TextView>(R.id.email).text = emailStr

        //仅 vivo 渠道显示客服
        if (BaseApplication.channel == "_vivo") {
        }else {
            findViewById<RelativeLayout>(R.id.kefu).gone()
        }

        val beian = findViewById<TextView>(R.id.beian);
        beian.text = "粤ICP备2024188792号-4A"
        // Hands the registration URI to whatever app handles ACTION_VIEW.
        beian.setOnClickListener {
            var intent = Intent()
            intent.action = Intent.ACTION_VIEW
            val uri = Uri.parse("https://beian.miit.gov.cn")
            intent.data = uri

            startActivity(intent)
        }

        findViewById<ImageView>(R.id.iv_appIcon).setOnClickListener {
                counts++
        }

        findViewById<RelativeLayout>(R.id.rl_user_private).setOnClickListener {
            var intent = Intent(this, WebViewActivity::class.java)
            // The two policy rows differ only in the type_key extra given to WebViewActivity: 5
            // here and 4 for the SDK list row.
            intent.putExtra("type_key",5)
            startActivity(intent)
        }
        findViewById<RelativeLayout>(R.id.rl_sdk_list).setOnClickListener {
            var intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("type_key",4)
            startActivity(intent)
        }
        findViewById<RelativeLayout>(R.id.delete).setOnClickListener {
            // deleteDate sets islogin to false, so after a successful deletion this row only shows
            // the not-logged-in toast.
            if (SPUtil.getInstance().getBoolean("islogin", false)) {
                deleteUser()
            }else {
                ToastUtils.getInstance(this).showShortToast("未登录")
            }
        }

        // Reachable only when the row is visible, which the channel check above limits to _vivo.
        findViewById<RelativeLayout>(R.id.kefu).setOnClickListener {
            var intent = Intent()
            intent.action = Intent.ACTION_VIEW
            val uri = Uri.parse("https://YOUR_TENANT_ID.kefu.easemob.com/webim/im.html?configId=YOUR_CONFIG_ID")
            intent.data = uri

            startActivity(intent)
        }

    }

    var counts = 0

    private fun deleteUser() {
        var dialog = DialogDeleteUser()
        dialog.show(supportFragmentManager, "注销")
        // yes sends the request and then dismisses the dialog at once, without waiting for the
        // reply; no only dismisses it.
        dialog.setZhuXiaoListener(object : DialogDeleteUser.DialogDeleteUserListener {
            override fun yes() {
                var id = ""
                try {
                    // Any exception while parsing the saved userbean, such as an empty value, is
                    // printed and leaves id empty, so the request still goes out with an empty id.
                    id = GsonUtils.parseObject(SPUtil.getInstance().getString("userbean", ""), UserBean::class.java).data.id.toString()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // TreeMap keeps the request parameters sorted by key.
                var param: MutableMap<String, String> = TreeMap<String, String>()
                param["id"] = id
                // The loading dialog stays up until onSuccess or onFailure dismisses it.
                loadingDialog.show()
                HttpUtils.getData(param, "passport.unregister", object : HttpUtils.RequestCallback{
                    override fun onSuccess(response: String) {
                        LogUtils.e("注销------------->" + response)
                        // The dismissal is posted before the reply is parsed.
                        runOnUiThread { loadingDialog.dismiss() }
                        val dataBean = GsonUtils.parseObject(response, DataBean::class.java)
                        // Local login data is cleared only when msg is exactly OK; any other reply
                        // leaves it and shows the failure toast.
                        if (dataBean.msg.equals("OK")) {
                            // deleteDate is called directly in the callback; only the toasts are
                            // posted to the UI thread.
                            deleteDate()
                            runOnUiThread {
                                ToastUtils.getInstance(applicationContext).showShortToast("注销成功")
                            }
                        } else {
                            runOnUiThread {
                                ToastUtils.getInstance(applicationContext).showShortToast("注销失败")
                            }
                        }
                    }

                    override fun onFailure(msg: String?, e: Exception?) {
                        // A network failure shows the same toast as a reply that is not OK; msg
                        // and e are neither shown nor logged.
                        runOnUiThread {
                            loadingDialog.dismiss()
                            ToastUtils.getInstance(applicationContext).showShortToast("注销失败")
                        }
                    }
                })
                dialog.dismiss()
            }

            override fun no() {
                dialog.dismiss()
            }
        })
    }


    /**
     * 清除本地保存的登录信息
     */
    fun deleteDate() {
        // Each boolean is set to false and each string to empty.
        SPUtil.getInstance().putBoolean("islogin", false);
        SPUtil.getInstance().putBoolean("iscode", false);
        SPUtil.getInstance().putBoolean("isrememberpwd", false);
        SPUtil.getInstance().putBoolean("isrememberuser", false);
        SPUtil.getInstance().putBoolean("isloginbythird", false);
        SPUtil.getInstance().putBoolean("isvip", false);
        SPUtil.getInstance().putString("openid", "");
        SPUtil.getInstance().putString("logintype", "");
        SPUtil.getInstance().putString("userbean", "");
        SPUtil.getInstance().putString("username", "");
        SPUtil.getInstance().putString("userpwd", "");
        SPUtil.getInstance().putString("othername", "");
    }
}
