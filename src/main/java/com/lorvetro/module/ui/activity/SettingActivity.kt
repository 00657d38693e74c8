/*
 * Builds the settings screen: each row in initView opens another screen, shows a toast, or starts
 * the logout or account-deletion dialog, and the ad views are set up once at the end of initView.
 * Login state lives only in SPUtil flags. onResume redraws the user header from those flags, and
 * logout or deletion clears them through deleteDate. Account deletion sends a network request
 * whose result is turned into a Message, so the handler callback does the UI update and closes the
 * loading dialog.
 */
package com.lorvetro.module.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.core.content.FileProvider

import com.elvitor.ad.manager.AdController
import com.elvitor.ad.manager.GDT_AD
import com.elvitor.ad.manager.TT_AD
import com.lorvetro.WebViewActivity
import com.lorvetro.module.R
import com.lorvetro.module.base.ActionBarActivity
import com.lorvetro.module.bean.DataBean
import com.lorvetro.module.bean.UserBean
import com.lorvetro.module.dialog.DialogDeleteUser
import com.lorvetro.module.dialog.DialogExitLogin
import com.lorvetro.module.util.GsonUtils
import com.lorvetro.module.util.IntentUtils
import com.lorvetro.module.util.LogUtils
import com.lorvetro.module.util.SPUtil
import com.lorvetro.module.util.ToastUtils
import com.lorvetro.module.weatherutil.GetDataUtils
import com.lorvetro.module.weatherutil.HttpUtils

import java.io.File
import java.net.HttpURLConnection
import java.util.TreeMap

class SettingActivity : ActionBarActivity() {
    /**
     * Filled in by onResume from the stored name fields; nothing else in this class reads it.
     */
    var userName: String = ""
    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    @SuppressLint("RestrictedApi")
    override fun initView() {
        setTitleText("设置")
        // Either stored flag, islogin or isloginbythird, counts as logged in here, so a
        // third-party session gets the logout dialog instead of the login screen.
        findViewById<RelativeLayout>(R.id.rl_user).setOnClickListener {
            if (!SPUtil.getInstance().getBoolean("islogin", false)
                && !SPUtil.getInstance().getBoolean("isloginbythird", false)
            ) {
                val intent = Intent(this, LoginActivity::class.java)
                startActivity(intent)
            } else {
                //退出登录
                exitLogin()
            }
        }
        findViewById<ImageView>(R.id.iv_me_top).setOnClickListener {
            if (GetDataUtils.isVip()) {
                Toast.makeText(this, "您已成为VIP", Toast.LENGTH_SHORT).show()
            } else {
                IntentUtils.toActivity(this, PayActivity::class.java)
                // 去购买vip
            }
        }

        findViewById<RelativeLayout>(R.id.rl_mine_update).setOnClickListener(View.OnClickListener {
            ToastUtils.getInstance(this).showShortToast("当前为最新版本")
        })

        findViewById<RelativeLayout>(R.id.rl_about_us).setOnClickListener(View.OnClickListener {
            IntentUtils.toActivity(this, AboutUsActivity::class.java)
        })
        findViewById<RelativeLayout>(R.id.rl_mine_feedback).setOnClickListener(View.OnClickListener {
           startActivity(Intent(this, FeedBackActivity::class.java))
        })

        // Only raises the static flag on AbstractHomeActivity and closes this screen; this
        // activity shows no text-size UI itself.
        findViewById<RelativeLayout>(R.id.textSizeSetting).setOnClickListener(View.OnClickListener {
            AbstractHomeActivity.showTextSizeSet = true
            finish()
        })
        findViewById<RelativeLayout>(R.id.floatViewSetting).setOnClickListener(View.OnClickListener {
            startActivity(Intent(this, DesktopZSActivity::class.java))
        })
        // This row and the next open the same WebViewActivity and differ only in the type_key
        // extra, 0 or 1.
        findViewById<RelativeLayout>(R.id.yhxy).setOnClickListener(View.OnClickListener {
            startActivity(
                Intent(
                    this,
                    WebViewActivity::class.java
                ).putExtra("type_key", 0)
            )
        })
        findViewById<RelativeLayout>(R.id.yszc).setOnClickListener(View.OnClickListener {
            startActivity(
                Intent(
                    this,
                    WebViewActivity::class.java
                ).putExtra("type_key", 1)
            )
        })
        // Unlike the user row, only islogin is checked here, so a session marked only by
        // isloginbythird gets the not-logged-in toast.
        findViewById<RelativeLayout>(R.id.rl_mine_zhuxiao).setOnClickListener(View.OnClickListener {
            if (SPUtil.getInstance().getBoolean("islogin", false)) {
                deleteUser()
            } else {
                ToastUtils.getInstance(this).showShortToast("未登录")
            }
        })
        // Both ad helpers are given this activity before the AdController is built and shown
        // against the two FrameLayouts.
        gdt.setActivity(this)
        tt.setActivity(this)
        AdController.Builder(this,
            "setting_page"
        )
            .setContainer(findViewById<FrameLayout>(R.id.frameLayout))
            .setBannerContainer(findViewById<FrameLayout>(R.id.bannerAd))
            .create()
            .show()
    }

    @SuppressLint("MissingInflatedId")
    private fun exitLogin() {
        // The listener is attached right after show(); yes() clears stored login data and resets
        // the header to the same logged-out look that onResume uses.
        val dialog = DialogExitLogin()
        dialog.show(supportFragmentManager, "退出登录")
        dialog.setLoginListener(object : DialogExitLogin.DialogExitLoginListener {
            override fun yes() {
                deleteDate()
                dialog.dismiss()
                Toast.makeText(mContext, "退出成功", Toast.LENGTH_SHORT).show()
                findViewById<TextView>(R.id.tv_user_name).text = "立即登录"
                findViewById<TextView>(R.id.tv_me_tip).text = "登录后享受更多服务"
                // 设置默认头像
                findViewById<ImageView>(R.id.iv_user_avatar).setImageResource(R.mipmap.icon_user_avatar_1)
            }

            override fun no() {
                dialog.dismiss()
            }
        })
    }

    private fun deleteUser() {
        val dialog = DialogDeleteUser()
        dialog.show(supportFragmentManager, "注销")
        dialog.setZhuXiaoListener(object : DialogDeleteUser.DialogDeleteUserListener {
            override fun yes() {

                // If the stored userbean is missing or fails to parse, the exception is swallowed
                // and the request still goes out with an empty id.
                var id = ""
                try {
                    id =
                        GsonUtils.parseObject(
                            SPUtil.getInstance()
                                .getString("userbean", ""),
                            UserBean::class.java
                        ).data.id.toString()
                } catch (e: Exception) {
                }
                // A TreeMap keeps the request parameters in key order.
                val param: MutableMap<String, String> = TreeMap()
                param["id"] = id

                // The loading dialog stays up after the confirm dialog closes below; only the
                // handler callback dismisses it, whether the request succeeds or fails.
                loadingDialog.show()
                HttpUtils.getData(param, "passport.unregister", object : HttpUtils.RequestCallback {
                    override fun onSuccess(response: String) {
                        LogUtils.e("注销------------->" + response)
                        // Stored login state is cleared only when the response msg is exactly
                        // "OK"; any other reply reports failure.
                        if (GsonUtils.parseObject(response, DataBean::class.java).msg.equals("OK")) {
                            deleteDate()
                            msg(0)
                        } else {
                            msg(1)
                        }
                    }

                    // A transport failure and a non-OK reply both end as message 1, so the user
                    // sees the same failure toast.
                    override fun onFailure(msg: String?, e: Exception?) {
                        msg(1)
                    }
                })
                // The confirm dialog is dismissed as soon as the request starts, without waiting
                // for the callback.
                dialog.dismiss()
            }

            override fun no() {
                dialog.dismiss()
            }
        })
    }

    /**
     * Shared by logout and successful deletion: resets every login-related flag to false and
     * blanks the stored credentials, third-party identifiers and the serialized UserBean, so a
     * later onResume takes its logged-out branch.
     */
    fun deleteDate() {
        SPUtil.getInstance().putBoolean("islogin", false)
        SPUtil.getInstance().putBoolean("iscode", false)
        SPUtil.getInstance().putBoolean("isrememberpwd", false)
        SPUtil.getInstance().putBoolean("isrememberuser", false)
        SPUtil.getInstance().putBoolean("isloginbythird", false)
        SPUtil.getInstance().putBoolean("isvip", false)
        SPUtil.getInstance().putString("openid", "")
        SPUtil.getInstance().putString("logintype", "")
        SPUtil.getInstance().putString("userbean", "")
        SPUtil.getInstance().putString("username", "")
        SPUtil.getInstance().putString("userpwd", "")
        SPUtil.getInstance().putString("othername", "")
    }

    /**
     * Created during field initialisation with no explicit Looper, so it is bound to the thread
     * that builds the activity. Every message first closes the loading dialog; what 0 redraws the
     * logged-out header and what 1 only shows the failure toast. Returning false lets the
     * Handler's own handleMessage run afterwards.
     */
    var handler: Handler = Handler(Handler.Callback { msg ->
        loadingDialog.dismiss()
        when (msg.what) {
            0 -> {
                ToastUtils.getInstance(applicationContext).showShortToast("注销成功")
                findViewById<TextView>(R.id.tv_user_name).setText("立即登录")
                findViewById<TextView>(R.id.tv_me_tip).setText("登录后享受更多服务")
                // 设置默认头像
                findViewById<ImageView>(R.id.iv_user_avatar).setImageResource(R.mipmap.icon_user_avatar_1)
            }
            1 -> ToastUtils.getInstance(applicationContext).showShortToast("注销失败")
        }
        false
    })

    /**
     * The only route from the deletion callbacks to the UI; num must be 0 or 1, because any other
     * value only closes the loading dialog.
     */
    fun msg(num: Int) {
        val msg = Message.obtain()
        msg.what = num
        handler.sendMessage(msg)
    }




    /**
     * Only read in onDestroy, where it is disconnected if set.
     */
    private var connection: HttpURLConnection? = null

    override fun onDestroy() {
        super.onDestroy()
        connection?.apply {
            disconnect()
        }
    }


    /**
     * Wraps the file in a FileProvider content URI under the given authority and grants the
     * receiving app read access before opening it as an Android package.
     */
    @RequiresApi(Build.VERSION_CODES.N)
    private fun toAppOpenApkFile(file: File) {
        val intent: Intent = Intent(Intent.ACTION_VIEW)
        val data = FileProvider.getUriForFile(this@SettingActivity, "com.elvitor.ad.gdt.fileprovider", file)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(data, "application/vnd.android.package-archive")
        startActivity(intent)
    }

    /**
     * Runs on every return to this screen, so the header shows changes made by the login or pay
     * screens.
     */
    override fun onResume() {
        super.onResume()
        if (!SPUtil.getInstance().getBoolean("islogin", false)) {
            findViewById<TextView>(R.id.tv_user_name).setText("立即登录")
            findViewById<TextView>(R.id.tv_me_tip).setText("登录后享受更多服务")
            // 设置默认头像
            findViewById<ImageView>(R.id.iv_user_avatar).setImageResource(R.mipmap.icon_user_avatar_1)
        } else {
            // Name choice: a non-empty username wins. If it is empty and the session is
            // third-party, othername is used, and if that is also empty the name is built from the
            // stored UserBean id. For example, with id 42 it is the prefix followed by 42. Any
            // other case falls back to username, even if it is empty.
            userName = if (SPUtil.getInstance().getString("username", "") == "" &&
                SPUtil.getInstance().getBoolean("isloginbythird", false)
            ) {
                val other = SPUtil.getInstance().getString("othername", "")
                if (TextUtils.isEmpty(other)) {
                    "用户" + GsonUtils.parseObject(
                        SPUtil.getInstance().getString("userbean", ""), UserBean::class.java
                    ).data.id
                } else {
                    other
                }
            } else {
                SPUtil.getInstance().getString("username", "")
            }
            findViewById<TextView>(R.id.tv_user_name).text = userName
            findViewById<ImageView>(R.id.iv_user_avatar).setImageResource(R.mipmap.icon_user_avatar_2)
            // Non-VIP users see both ad containers and the VIP button, and VIP users have all
            // three hidden.
            if (!GetDataUtils.isVip()) {
                visible(
                    findViewById<FrameLayout>(R.id.bannerAd),
                    findViewById<FrameLayout>(R.id.frameLayout),
                    findViewById<ImageView>(R.id.iv_me_top)
                )
                findViewById<TextView>(R.id.tv_me_tip).setText(
                    "开通VIP享受更多服务"
                )
            } else {
                gone(
                    findViewById<FrameLayout>(R.id.bannerAd),
                    findViewById<FrameLayout>(R.id.frameLayout),
                    findViewById<ImageView>(R.id.iv_me_top)
                )
                var temp = ""
                // vipExpireTime() is cut at its last space, so a value shaped like "yyyy-MM-dd
                // HH:mm:ss" keeps only "yyyy-MM-dd". With no space, lastIndexOf gives -1 and
                // substring throws, so the caught exception leaves temp empty.
                try {
                    temp =
                        GetDataUtils.vipExpireTime()
                            .substring(0, GetDataUtils.vipExpireTime().lastIndexOf(" "))
                    // The permanent-member check sits inside the outer try, so it runs only when
                    // the expiry string was cut successfully.
                    try {
                        // vip 为 13 时表示永久会员
                        if (GetDataUtils.userData().data.vip == 13) {
                            temp = "永久"
                        }
                    } catch (e: java.lang.Exception) {
                    }
                } catch (e: Exception) {
                }
                findViewById<TextView>(R.id.tv_me_tip).setText("会员到期时间: " + temp)
            }
        }
    }

    companion object {
        private var file: File? = null
        /**
         * Kept in the companion object, so these values are shared by every instance of the
         * activity rather than held per screen.
         */
        private var fileState = FileState.notDownloaded
    }

    private enum class FileState {
        notDownloaded,
        downloading,
        downloadComplete
    }
    /**
     * Resolved on first access only, under the external cache directory.
     */
    private val dir: File by lazy {
        File(externalCacheDir, "apk")
    }
    private var gdtProportion=1
    private var ttProportion = 1
    private val gdt = GDT_AD()
    private val tt = TT_AD()
    // 加载视频广告Toast
    private var loadVideoToast: Toast? = null
}
