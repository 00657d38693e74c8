/*
 * Robolectric tests of HomeActivity: its weather pages and toolbar, location handling, spoken
 * weather, the text-size sheet, the news tab and the exit dialog. Each test starts from freshHome
 * and startServers, launches HomeActivity through home() with a list of saved cities, waits for
 * pages to fill in and destroys the controller at the end. tearDown shuts the servers down and
 * clears the start.location system property that location sets. grant grants location permissions
 * and, when asked, enables GPS with a last known fix; exitDialog presses back and expects a
 * showing ExitDialog.
 */
package cn.elvitor.weather.home

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.location.Location
import android.location.LocationManager
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.SeekBar
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import com.lorvetro.module.R
import com.lorvetro.module.base.BaseApplication
import com.lorvetro.module.bean.locate.AddressBean
import com.lorvetro.module.bean.locate.City
import com.lorvetro.module.ui.activity.AbstractHomeActivity
import com.lorvetro.module.ui.activity.AddressActivity
import com.lorvetro.module.ui.activity.HomeActivity
import com.lorvetro.module.ui.activity.SettingActivity
import com.lorvetro.module.ui.fragment.CpuAdViewFragment
import com.lorvetro.module.ui.fragment.CpuFragment
import com.lorvetro.module.util.SPUtil
import com.lorvetro.module.widget.ExitDialog
import com.lorvetro.module.widget.MyScrollView
import com.lorvetro.permission.PermissionDialog
import com.umeng.analytics.MobclickAgent
import host.Start
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast
import stubserver.Servers
import testutil.startServers
import testutil.waitFor
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * A getter, so each read returns the current test's application rather than one captured when
     * the instance was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val bj = city("北京", "110000", "北京市")
    private val sz = City("深圳", "440300", "广东省", "深圳市", null, "广东省 深圳市")
    /**
     * isLocate marks this saved city as the located one; locationFailures loads it as the only
     * saved city.
     */
    private val located = City("朝阳区", "000000", "北京市", "北京市", "朝阳区", "北京市 朝阳区").apply { isLocate = true }

    @Before
    fun setUp() {
        freshHome()
        startServers()
    }

    @After
    fun tearDown() {
        Servers.shutdown()
        System.clearProperty("start.location")
    }

    private fun grant(fix: Boolean) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Without a fix only the permissions are granted, so the provider and last known location
        // stay as they were.
        if (!fix) return
        val lm = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Latitude 39.92, longitude 116.44, stamped with the current time.
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 39.92; longitude = 116.44; time = System.currentTimeMillis()
        })
    }

    private fun exitDialog(a: HomeActivity): Dialog {
        a.onBackPressed()
        // The dialog is returned only after the check that it is an ExitDialog and showing, so
        // each caller works on a live dialog.
        return ShadowDialog.getLatestDialog().also { assertTrue(it is ExitDialog && it.isShowing) }
    }

    @Test
    fun homePages() {
        val c = home(bj, sz)
        val a = c.get()
        // Page 0 is the location page, showing its failure text when there is no location,
        // followed by the saved cities in order.
        assertEquals(listOf("定位失败", "北京", "深圳"), (0..2).map { page(a, it).text(R.id.address) })
        val p = page(a, 1)
        waitFor { p.text(R.id.curr_temp) == "26" && page(a, 2).text(R.id.curr_temp) == "29" }
        // Clearing the temperature and refreshing shows that the pull fills it in again rather
        // than leaving the first load's value; one second of looper time passes before the
        // gesture.
        p.findViewById<TextView>(R.id.curr_temp).text = ""
        idle(Duration.ofSeconds(1))
        pull(p)
        waitFor { p.text(R.id.curr_temp) == "26" }
        val toolbar = a.findViewById<View>(R.id.home_toolbar)
        // Scrolled 300 px down, the toolbar is fully transparent; back at the top it is opaque
        // again.
        p.findViewById<MyScrollView>(R.id.scroll_view).scrollTo(0, 300)
        assertEquals(0f, toolbar.alpha)
        p.findViewById<MyScrollView>(R.id.scroll_view).scrollTo(0, 0)
        assertEquals(1f, toolbar.alpha)
        // The city button opens AddressActivity with the pages passed as serialized AddressBeans,
        // in page order.
        a.findViewById<View>(R.id.tv_city).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(AddressActivity::class.java.name, next.component!!.className)
        assertEquals(listOf("定位失败", "北京", "深圳"),
            (next.getSerializableExtra("addresses") as List<*>).map { (it as AddressBean).city.name })
        a.findViewById<View>(R.id.tv_setting).performClick()
        assertEquals(SettingActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        // Cancel and a tap on the empty area each dismiss the dialog without finishing the
        // activity; only confirm finishes it.
        exitDialog(a).apply { findViewById<View>(R.id.exit_cancel).performClick(); assertFalse(isShowing) }
        exitDialog(a).apply { findViewById<View>(R.id.empty_view).performClick(); assertFalse(isShowing) }
        assertFalse(a.isFinishing)
        exitDialog(a).findViewById<View>(R.id.exit_confirm).performClick()
        assertTrue(a.isFinishing)
        c.pause().stop().destroy()
    }

    @Test
    @Config(shadows = [Start.Place::class])
    fun location() {
        // The test runs with Start.Place configured as a shadow; tearDown clears this property
        // after the test.
        System.setProperty("start.location", "39.92,116.44,北京市,北京市,朝阳区")
        val c = home()
        val a = c.get()
        // A first start asks once, although the failed page's refresh starts location too.
        ShadowDialog.getShownDialogs().filterIsInstance<PermissionDialog>().single().findViewById<View>(R.id.cancelBtn).performClick()
        val p = page(a, 0)
        // After the permission dialog is cancelled, page 0 asks for location permission or a
        // network connection.
        assertEquals("请开启定位权限或网络连接", p.text(R.id.address))
        idle(Duration.ofSeconds(1))
        // Granting with a GPS fix and pulling to refresh replaces the first city with the located
        // district, stores it in the saved list and sets BaseApplication.locateCity.
        grant(true)
        pull(p)
        waitFor { p.text(R.id.curr_temp) == "26" }
        assertEquals(listOf("朝阳区", "000000", "北京市 朝阳区"), HomeActivity.mCities[0].run { listOf(name, code, affiliation) })
        assertEquals("北京市 朝阳区", p.text(R.id.address))
        assertEquals("朝阳区", BaseApplication.locateCity.name)
        assertTrue(SPUtil.getInstance().getString("home_cities").contains("000000"))
        c.pause().stop().destroy()
    }

    @Test
    fun locationFailures() {
        grant(true)
        var c = home(located)
        // Even with permissions and a GPS fix, the saved located city ends as the failure entry in
        // this run.
        waitFor { HomeActivity.mCities[0].name == "定位失败" }
        c.pause().stop().destroy()
        freshHome()
        // With GPS off, the saved located city is still first after 10 s of looper time and has
        // become the failure entry 6 s later, at 16 s.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        c = home(located)
        idle(Duration.ofSeconds(10))
        assertEquals("朝阳区", HomeActivity.mCities[0].name)
        idle(Duration.ofSeconds(6))
        assertEquals("定位失败", HomeActivity.mCities[0].name)
        c.pause().stop().destroy()
    }

    @Test
    fun speak() {
        grant(false)
        val c = home(bj, sz)
        val a = c.get()
        val (p1, p2) = page(a, 1) to page(a, 2)
        waitFor { p1.text(R.id.curr_temp) == "26" && p2.text(R.id.curr_temp) == "29" }
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // Reports whether a page's speaker button background animation is running.
        val anim = { p: View -> (p.findViewById<View>(R.id.speaker_normal).background as AnimationDrawable).isRunning }
        p1.findViewById<View>(R.id.speaker_normal).performClick()
        // The spoken text begins with the page's city, weather, 26 degrees and air quality 62.
        assertTrue(tts.lastSpokenText, tts.lastSpokenText.startsWith("为你播报最新天气，北京当前天气为晴，温度为26摄氏度，空气质量指数为62，良，"))
        assertTrue(anim(p1))
        // Speaking on page 2 stops page 1's animation; a second tap on page 2 stops speech and its
        // animation.
        p2.findViewById<View>(R.id.speaker_normal).performClick()
        assertTrue(tts.lastSpokenText.startsWith("为你播报最新天气，深圳当前天气为阵雨，温度为29摄氏度"))
        assertEquals(listOf(false, true), listOf(anim(p1), anim(p2)))
        p2.findViewById<View>(R.id.speaker_normal).performClick()
        assertTrue(tts.isStopped)
        assertFalse(anim(p2))
        p1.findViewById<View>(R.id.speaker_normal).performClick()
        assertTrue(anim(p1))
        // Draining the looper stops page 1's animation without another tap.
        idle()
        assertFalse(anim(p1))
        c.pause().stop().destroy()
    }

    @Test
    fun textSize() {
        grant(false)
        // Set before launch, so the activity shows the text-size sheet on start.
        AbstractHomeActivity.showTextSizeSet = true
        val c = home(bj)
        val p = page(c.get(), 1)
        waitFor { p.text(R.id.curr_temp) == "26" }
        val rv = p.findViewById<RecyclerView>(R.id.threeDayRecycler)
        val row = { (rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.weather_msg)).textSize }
        // s0 holds the starting sizes of the temperature and of the first three-day row; size()
        // gives both as pixel differences from it, so 1f to 1f means each grew by one.
        val s0 = p.findViewById<TextView>(R.id.curr_temp).textSize to row()
        val size = { p.findViewById<TextView>(R.id.curr_temp).textSize - s0.first to row() - s0.second }
        var sheet = sheet()
        // text2 adds one step, two text1 clicks take it to -1, and a DPAD_RIGHT on the seek bar
        // moves it one step up to 0.
        sheet.findViewById<View>(R.id.text2)!!.performClick()
        assertEquals(1f to 1f, size())
        repeat(2) { sheet.findViewById<View>(R.id.text1)!!.performClick() }
        assertEquals(-1f to -1f, size())
        sheet.findViewById<SeekBar>(R.id.seekBar)!!.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        assertEquals(0f to 0f, size())
        // Six text1 clicks reach the lower limit and show the minimum toast; eleven text2 clicks
        // from there reach the upper limit, an offset of +5, and show the maximum toast.
        repeat(6) { sheet.findViewById<View>(R.id.text1)!!.performClick() }
        assertEquals("已经是最小的了", ShadowToast.getTextOfLatestToast())
        repeat(11) { sheet.findViewById<View>(R.id.text2)!!.performClick() }
        assertEquals("已经是最大的了", ShadowToast.getTextOfLatestToast())
        assertEquals(5f to 5f, size())
        // button1 closes the sheet and returns both sizes to the start, so its changes are not
        // kept.
        sheet.findViewById<View>(R.id.button1)!!.performClick()
        assertEquals(0f to 0f, size())
        assertFalse(sheet.isShowing)
        AbstractHomeActivity.showTextSizeSet = true
        // Setting the flag again and pausing and resuming shows the sheet a second time.
        c.pause().resume()
        sheet = sheet()
        // A pause and resume while the sheet shows keeps the one sheet working.
        c.pause().resume()
        repeat(2) { sheet.findViewById<View>(R.id.text2)!!.performClick() }
        // button2 closes the sheet keeping +2, and the offset 2 is saved under save_text_size.
        sheet.findViewById<View>(R.id.button2)!!.performClick()
        assertFalse(sheet.isShowing)
        assertEquals(2f to 2f, size())
        assertEquals(2, SPUtil.getInstance().getInt("save_text_size", 0))
        c.pause().stop().destroy()
    }

    private fun sheet() = ShadowDialog.getShownDialogs().filterIsInstance<BottomSheetDialog>().last().also { assertTrue(it.isShowing) }

    @Test
    fun newsPage() {
        // The test reads this list back after the tab loop, so it is emptied first.
        MobclickAgent.events.clear()
        val c = home()
        val a = c.get()
        a.findViewById<View>(R.id.tv_tab_news).performClick()
        idle()
        val news = a.supportFragmentManager.findFragmentById(R.id.fl_news) as CpuAdViewFragment
        val tabs = news.requireView().findViewById<TabLayout>(R.id.tabLayoutCpu)
        val pager = news.requireView().findViewById<ViewPager>(R.id.viewPagerCpu)
        // Channel ids by tab position; tab i loads a URL built from ids[i].
        val ids = listOf(1022, 1057, 1081, 1001, 1043, 1012, 1042, 1035, 1068, 1025)
        assertEquals(listOf("推荐", "视频", "热讯", "娱乐", "健康", "军事", "母婴", "生活", "图集", "搞笑"), (0..9).map { tabs.getTabAt(it)!!.text })
        val web = { i: Int -> ((pager.adapter as FragmentPagerAdapter).getItem(i) as CpuFragment).requireView().findViewById<WebView>(R.id.webView) }
        // Tab 0 comes last because it is already selected at start, and selecting it first would
        // not change tabs.
        for (i in (1..9) + 0) {
            tabs.getTabAt(i)!!.select()
            idle()
            assertEquals("https://cpu.baidu.com/${ids[i]}/YOUR_BAIDU_CPU_APP_ID", shadowOf(web(i)).lastLoadedUrl)
        }
        // Each selection logs "700%02d" of its position plus one, so tab 3 logs "70004" and tab 0,
        // last, logs "70001".
        assertEquals(((2..10) + 1).map { "700%02d".format(it) }, MobclickAgent.events)
        val wv = web(0)
        val switcher = wv.parent as ViewSwitcher
        // A host-lookup error swaps the ViewSwitcher to the reloading view; tapping it swaps back
        // to the WebView and reloads the failing URL.
        shadowOf(wv).webViewClient.onReceivedError(wv, WebViewClient.ERROR_HOST_LOOKUP, "offline", "https://cpu.baidu.com/fail")
        assertEquals(R.id.reLoading, switcher.currentView.id)
        switcher.currentView.performClick()
        assertEquals(wv, switcher.currentView)
        assertEquals("https://cpu.baidu.com/fail", shadowOf(wv).lastLoadedUrl)
        shadowOf(wv).pushEntryToHistory("https://cpu.baidu.com/a")
        shadowOf(wv).pushEntryToHistory("https://cpu.baidu.com/b")
        // With two history entries, back goes back once in the WebView instead of opening the exit
        // dialog; the next back shows the dialog.
        a.onBackPressed()
        assertEquals(1, shadowOf(wv).goBackInvocations)
        assertFalse(ShadowDialog.getLatestDialog() is ExitDialog)
        exitDialog(a)
        c.pause().stop().destroy()
    }

    @Test
    fun newsBackAfterRecreate() {
        val c = home()
        c.get().findViewById<View>(R.id.tv_tab_news).performClick()
        idle()
        // After recreate the news fragment comes back from saved state, so the page must be looked
        // up from the fragment managers, not the new activity's adapter.
        c.recreate()
        val a = c.get()
        a.findViewById<View>(R.id.tv_tab_news).performClick()
        idle()
        // the news fragment the system restored, not one made anew
        val news = a.supportFragmentManager.fragments.filterIsInstance<CpuAdViewFragment>().first()
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this
        // finds the restored page at position 0.
        val page = news.childFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPagerCpu}:0") as CpuFragment
        val wv = page.requireView().findViewById<WebView>(R.id.webView)
        shadowOf(wv).pushEntryToHistory("https://cpu.baidu.com/a")
        shadowOf(wv).pushEntryToHistory("https://cpu.baidu.com/b")
        // tryBack returns true here and makes exactly one goBack call on the restored page's
        // WebView.
        assertTrue(news.tryBack())
        assertEquals(1, shadowOf(wv).goBackInvocations)
        c.pause().stop().destroy()
    }
}
