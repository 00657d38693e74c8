/*
 * Robolectric tests of app start and return: the splash screen's SDK setup and where it goes next,
 * the ad shown on coming back from the background, the return-ad screen closing when no ad fills,
 * and the boot page's two buttons. Each test begins with cleared SPUtil state and the local
 * servers, and shuts the servers down after. splashNext builds a SplashActivity without running
 * its lifecycle, invokes its private initSdksAndShowAd by reflection, waits for it to finish, and
 * returns the class name of the next screen.
 */
package cn.elvitor.weather.start

import android.os.Looper
import android.widget.Button
import android.widget.FrameLayout
import com.elvitor.ad.R
import com.elvitor.ad.SplashActivity
import com.elvitor.ad.SplashActivityAD
import com.lorvetro.ADConstants
import com.lorvetro.AgreementActivity
import com.lorvetro.BaseConstant
import com.lorvetro.base.ForegroundObserver
import com.lorvetro.module.ui.activity.AbstractHomeActivity
import com.lorvetro.module.ui.activity.BootPageActivity
import com.lorvetro.module.ui.activity.HomeActivity
import com.lorvetro.module.util.SPUtil
import com.qq.e.comm.managers.GDTAdSdk
import com.qq.e.comm.managers.setting.GlobalSetting
import com.umeng.commonsdk.UMConfigure
import com.wayz.location.MapsInitializer
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.Servers
import testutil.startServers
import testutil.waitFor
import java.net.ServerSocket
import testutil.freshPrefs

@RunWith(RobolectricTestRunner::class)
class StartAdTest {
    @Before
    fun setUp() {
        freshPrefs()
        startServers()
    }

    @After
    fun tearDown() = Servers.shutdown()

    /** Runs the splash's code behind the signature check and returns the screen it moves on to. */
    private fun splashNext(): String {
        val a = Robolectric.buildActivity(SplashActivity::class.java).get()
        SplashActivity::class.java.getDeclaredMethod("initSdksAndShowAd").apply { isAccessible = true }.invoke(a)
        waitFor { a.isFinishing }
        return shadowOf(a).nextStartedActivity.component!!.className
    }

    @Test
    fun splashSetsUpSdksAndMovesOnWithoutAd() {
        // Resets the SDK flags so the checks below show that this run set them.
        UMConfigure.initialized = false
        MapsInitializer.privacyAgreed = false
        GDTAdSdk.appId = null
        // The first launch goes to the boot page and clears first_launch, which is why the second
        // run below goes to home.
        assertEquals(BootPageActivity::class.java.name, splashNext())
        assertTrue(UMConfigure.initialized && MapsInitializer.privacyAgreed)
        assertEquals(BaseConstant.channel, UMConfigure.channel)
        assertEquals(ADConstants.kGDTMobSDKAppKey, GDTAdSdk.appId)
        assertFalse(GlobalSetting.enableCollectAppInstallStatus)
        // The stored config must come from the server's answer, which includes start_page.
        assertTrue(SPUtil.getInstance().getString("ads_config").contains("start_page"))
        assertFalse(SPUtil.getInstance().getBoolean("first_launch", true))
        // API unreachable: the kept config is used and the splash still moves on, now to home.
        Servers.shutdown()
        // Points the HTTP proxy at a port that was just freed, so every request fails to connect.
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", ServerSocket(0).use { it.localPort }.toString())
        try {
            // With no answer, the kept config is used, and first_launch being false now sends the
            // splash to home.
            assertEquals(HomeActivity::class.java.name, splashNext())
        } finally {
            // Cleared in finally so the failing proxy cannot reach later tests.
            System.clearProperty("http.proxyHost")
            System.clearProperty("http.proxyPort")
        }
    }

    @Test
    fun returnAdAfterBackgroundOnly() {
        // These ForegroundObserver fields are static and private, so they are reset by reflection
        // before the lifecycle is driven.
        ForegroundObserver::class.java.getDeclaredField("started").apply { isAccessible = true }.setInt(null, 0)
        ForegroundObserver::class.java.getDeclaredField("wasBackground").apply { isAccessible = true }.setBoolean(null, false)
        ForegroundObserver.isShowAd = true
        BaseConstant.fromStart = false
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val c = Robolectric.buildActivity(AgreementActivity::class.java).setup()
        assertNull(app.nextStartedActivity)
        // Stop then restart is a return from the background; with isShowAd true and fromStart
        // false it starts SplashActivityAD.
        c.pause().stop().restart()
        assertEquals(SplashActivityAD::class.java.name, app.nextStartedActivity.component!!.className)
        ForegroundObserver.isShowAd = false
        // With isShowAd false the return shows no ad, but the flag is set back to true, so only
        // one return is skipped.
        c.stop().restart()
        assertNull(app.nextStartedActivity)
        assertTrue(ForegroundObserver.isShowAd)
        // fromStart true also suppresses the ad; after it is set back to false, the last return
        // shows one again.
        BaseConstant.fromStart = true
        c.stop().restart()
        BaseConstant.fromStart = false
        assertNull(app.nextStartedActivity)
        c.stop().restart()
        assertNotNull(app.nextStartedActivity)
    }

    @Test
    fun returnAdClosesWithoutAd() {
        val a = Robolectric.buildActivity(SplashActivityAD::class.java).setup().get()
        // With no ad filling, the return-ad screen finishes by itself and its container stays
        // empty.
        waitFor { a.isFinishing }
        assertEquals(0, a.findViewById<FrameLayout>(R.id.splash_container).childCount)
    }

    @Test
    fun bootPageButtonsOpenHome() {
        // button1 opens home and also sets showTextSizeSet; button2 opens home without setting it.
        for ((id, sheet) in listOf(com.lorvetro.module.R.id.button1 to true, com.lorvetro.module.R.id.button2 to false)) {
            // The flag is static, so it is cleared before each button is checked.
            AbstractHomeActivity.showTextSizeSet = false
            val a = Robolectric.buildActivity(BootPageActivity::class.java).setup().get()
            a.findViewById<Button>(id).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(HomeActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
            assertEquals(sheet, AbstractHomeActivity.showTextSizeSet)
            assertTrue(a.isFinishing)
        }
    }
}
