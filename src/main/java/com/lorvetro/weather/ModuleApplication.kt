/*
 * Application entry point. It sets the channel, pre-initializes the analytics SDK with it, creates
 * the float-ball manager, and registers the activity classes that other modules look up through
 * ActivityList.
 */
package com.lorvetro.weather

import com.umeng.commonsdk.UMConfigure
import com.elvitor.ad.SplashActivity
import com.elvitor.ad.SplashActivityAD
import com.lorvetro.ActivityList
import com.lorvetro.BaseConstant
import com.lorvetro.base.ForegroundObserver
import com.lorvetro.module.base.BaseApplication
import com.lorvetro.module.manager.FloatBallManager
import com.lorvetro.module.ui.activity.BootPageActivity
import com.lorvetro.module.ui.activity.HomeActivity

class ModuleApplication : BaseApplication() {

    override fun onCreate() {
        super.onCreate()
        // Runs before preInit, which is given BaseConstant.channel.
        setChannel("_yingyongbao")
        UMConfigure.preInit(BaseApplication.application, "YOUR_UMENG_APP_KEY", BaseConstant.channel)
        // Reading instance makes the manager be created during app start.
        FloatBallManager.instance
        ForegroundObserver.init(this)
        // Maps each ActivityList entry to its class; launches through ActivityList rely on these
        // being set here first.
        ActivityList.HomeActivity.setCls(HomeActivity::class.java)
        ActivityList.SplashActivityAD.setCls(SplashActivityAD::class.java)
        ActivityList.SplashActivity.setCls(SplashActivity::class.java)
        ActivityList.BootPageActivity.setCls(BootPageActivity::class.java)
    }
}
