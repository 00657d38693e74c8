/*
 * Startup screen that runs SDK setup and the "start_page" ad, gating both behind AgreementDialog
 * when BaseConstant.isAgreement is false. initSdksAndShowAd configures the location, ad and
 * analytics SDKs, then builds an AdController over splash_container and shows it. checkIn is the
 * way out: it picks the first-launch guide or the home screen from the stored "first_launch" flag,
 * starts it and finishes this activity. canJump is cleared in onPause and set at the end of
 * onResume, and onResume calls next only if it is still set on entry. BaseConstant.fromStart stays
 * true from onCreate until onDestroy.
 */
package com.elvitor.ad

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import com.baidu.mobads.AdView
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.qq.e.comm.managers.GDTAdSdk
import com.qq.e.comm.managers.setting.GlobalSetting
import com.umeng.commonsdk.UMConfigure
import com.wayz.location.MapsInitializer
import com.elvitor.ad.manager.AdController
import com.elvitor.ad.manager.TTAdManagerHolder
import com.lorvetro.ADConstants
import com.lorvetro.ActivityList
import com.lorvetro.AgreementDialog
import com.lorvetro.BaseConstant
import com.lorvetro.module.base.BaseApplication
import com.lorvetro.module.util.SPUtil
import com.lorvetro.module.util.SignTool

import app.report.Reporter

class SplashActivity : AppCompatActivity() {
    /**
     * Set at the end of each onResume and cleared in each onPause, so it is true only between
     * those two calls.
     */
    private var canJump = false
    private var adController: AdController? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        SignTool.CheckSign(this)
        BaseConstant.fromStart = true
        // This flag is only read here; nothing in this class sets it.
        if (!BaseConstant.isAgreement) {
            // Agreeing continues the startup, declining closes the app
            val dialog =
                AgreementDialog(this, {
                    initSdksAndShowAd()
                }, {
                    finish()
                })
            dialog.show()
        } else {
            initSdksAndShowAd()
        }
    }

    private fun initSdksAndShowAd() {
        MapsInitializer.updatePrivacyShow(this, true, false)
        MapsInitializer.updatePrivacyAgree(this, true)
        AdView.setAppSid(BaseApplication.application, "YOUR_BAIDU_APP_SID")
        UMConfigure.init(
            BaseApplication.application, "YOUR_UMENG_APP_KEY",
            BaseConstant.channel,
            UMConfigure.DEVICE_TYPE_PHONE, null
        )
        // A failed init goes straight on through checkIn, which starts the next screen and
        // finishes this one; success adds no step.
        TTAdManagerHolder.init(BaseApplication.application, object : TTAdSdk.Callback {
            override fun success() {
            }

            override fun fail(code: Int, msg: String) {
                checkIn()
            }
        })
        // These GlobalSetting values are applied before initWithoutStart and start run below.
        val hashMap = HashMap<String, Boolean>()
        hashMap["hieib"] = false
        GlobalSetting.setConvOptimizeInfo(hashMap)

        GlobalSetting.setEnableCollectAppInstallStatus(false)
        GDTAdSdk.initWithoutStart(BaseApplication.application, ADConstants.kGDTMobSDKAppKey)
        // Both start callbacks are empty, so the outcome changes nothing in this flow.
        GDTAdSdk.start(object : GDTAdSdk.OnStartListener {
            override fun onStartSuccess() {
            }

            override fun onStartFailed(e: Exception) {

            }
        })
        Reporter.getInstance()
            .reportFromConfig(BaseApplication.application, "YOUR_REPORTER_CONFIG")

        adController = AdController.Builder(this, "start_page")
            .setContainer(findViewById<FrameLayout>(R.id.splash_container))
            .create()
        adController?.show()
    }

    override fun onPause() {
        super.onPause()
        canJump = false
    }

    override fun onResume() {
        super.onResume()
        // Coming back to the foreground after the ad was opened moves on to the home screen
        if (canJump) {
            next()
        }
        canJump = true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this exact request and result pair closes the splash; any other result is ignored
        // here.
        if (requestCode == 111 && resultCode == 222) {
            finish()
        }
    }

    fun checkIn() {
        // A missing key reads as true, and it is written false before navigating, so only the
        // first call ever gets true: that launch opens BootPageActivity, and every later one opens
        // HomeActivity.
        val first = SPUtil.getInstance().getBoolean("first_launch", true)
        SPUtil.getInstance().putBoolean("first_launch", false)
        val intent = Intent(this, (if (first) ActivityList.BootPageActivity else ActivityList.HomeActivity).cls)
        startActivity(intent)
        finish()
    }

    private fun next() {
        if (canJump) {
            checkIn()
        } else {
            canJump = true
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes Back and Home events; every other key gets the default handling.
        return if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK) {
            true
        } else super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        adController?.destroy()
        BaseConstant.fromStart = false
    }

}
