/*
 * Tests city management against a local stub server: searching for a city and adding it to the
 * home pager, the saved-city list with delete and select, row rebinding, the ten-city limit and
 * failed city lookups. The top-level helpers are shared within the module. They clear the app's
 * static state, build a located Beijing city, and save the home city list as Gson JSON. The test
 * class subscribes itself to the default EventBus, and its assertions read the CityEvents the
 * screens post.
 */
package cn.elvitor.weather.cities

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.lorvetro.module.R
import com.lorvetro.module.base.BaseApplication
import com.lorvetro.module.bean.CityEvent
import com.lorvetro.module.bean.locate.AddressBean
import com.lorvetro.module.bean.locate.City
import com.lorvetro.module.bean.locate.HeaderBean
import com.lorvetro.module.ui.activity.AddressActivity
import com.lorvetro.module.ui.activity.HomeActivity
import com.lorvetro.module.ui.activity.PayActivity
import com.lorvetro.module.ui.activity.SearchCityActivity
import com.lorvetro.module.util.SPUtil
import com.lorvetro.permission.PermissionDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.Servers
import testutil.startServers
import testutil.waitFor
import testutil.freshPrefs

/** Drops what earlier tests left in the app's statics: live activities, saved cities, user. */
internal fun freshState() {
    // Unregisters leftover activities from the bus before clearing the list, so screens from
    // earlier tests stop receiving events.
    BaseApplication.activities.forEach { if (EventBus.getDefault().isRegistered(it)) EventBus.getDefault().unregister(it) }
    BaseApplication.activities.clear()
    // Cleared because searchWithoutLocation expects no located entry in the hot list.
    BaseApplication.locateCity = null
    freshPrefs()
}

/**
 * Tests recognise this located city by its code "000000".
 */
internal fun beijing() = City("北京市", "000000", "北京市", "北京市", null, "北京市").apply { isLocate = true }

/**
 * Written under "home_cities", where manageCities expects HomeActivity to find its two starting
 * cities.
 */
internal fun saveCities(vararg cities: City) = SPUtil.getInstance().putString("home_cities", Gson().toJson(cities.toList()))

@RunWith(RobolectricTestRunner::class)
class CitiesTest {
    // Holds events in arrival order, so events.last() is the most recent.
    private val events = mutableListOf<CityEvent>()

    @Subscribe
    fun onCity(e: CityEvent) {
        events.add(e)
    }

    @Before
    fun setUp() {
        freshState()
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        // Unregistered so the shared default bus keeps no reference to this instance after the
        // test.
        EventBus.getDefault().unregister(this)
        Servers.shutdown()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun row(rv: RecyclerView, i: Int): View {
        // Idles first so the list is laid out and the holder exists. The !! fails for a row that
        // was never bound.
        idle()
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun search(): SearchCityActivity = Robolectric.buildActivity(SearchCityActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), SearchCityActivity::class.java).putExtra("addresses", ArrayList<AddressBean>())).setup().get()

    private fun address(list: ArrayList<AddressBean>): AddressActivity = Robolectric.buildActivity(AddressActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), AddressActivity::class.java).putExtra("addresses", list)).setup().get()

    // Returns null when nothing was started.
    private fun next(a: android.app.Activity): String? = shadowOf(a).nextStartedActivity?.component?.className

    @Test
    fun searchAddsCityAtHome() {
        startServers()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Location refused: the search screen still works, with the failed located city.
        ShadowDialog.getShownDialogs().filterIsInstance<PermissionDialog>().single().findViewById<View>(R.id.cancelBtn).performClick()
        val a = search()
        val hot = a.findViewById<RecyclerView>(R.id.rv_hot)
        val found = a.findViewById<RecyclerView>(R.id.rv_search)
        val et = a.findViewById<EditText>(R.id.et_search)
        // There are 13 entries here against 12 in searchWithoutLocation. The extra one is the
        // located entry HomeActivity leaves behind even though locating failed.
        assertEquals(13, hot.adapter!!.itemCount)
        et.setText("深圳")
        assertEquals(View.VISIBLE, found.visibility)
        // Results use VISIBLE and hot uses INVISIBLE while searching. Clearing hides the results
        // with GONE instead.
        assertEquals(View.INVISIBLE, hot.visibility)
        assertEquals(1, found.adapter!!.itemCount)
        assertEquals("广东省 - 深圳市", row(found, 0).findViewById<TextView>(R.id.tv_address).text.toString())
        a.findViewById<View>(R.id.iv_clear).performClick()
        assertEquals("", et.text.toString())
        assertEquals(View.VISIBLE, hot.visibility)
        assertEquals(View.GONE, found.visibility)
        assertEquals(0, found.adapter!!.itemCount)
        et.setText("深圳")
        row(found, 0).performClick()
        val pager = home.findViewById<ViewPager>(R.id.viewPager)
        // The pager gains its page asynchronously, so the test polls. The new city becomes page 1
        // and the search screen finishes.
        waitFor { pager.adapter!!.count == 2 }
        assertEquals("440300", HomeActivity.mCities[1].code)
        assertEquals(1, pager.currentItem)
        assertTrue(a.isFinishing)
    }

    @Test
    fun manageCities() {
        startServers()
        saveCities(beijing(), City("深圳市", "440300", "广东省", "深圳市", null, "广东省 深圳市"))
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.tv_city).performClick()
        val intent = shadowOf(home).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val list = intent.getSerializableExtra("addresses") as ArrayList<AddressBean>
        // The wait can only end if HomeActivity keeps filling this same list with weather after
        // starting the screen.
        waitFor { list.all { it.header?.weather != null && it.header.currTemp != 0 } }
        val a = address(list)
        val rv = a.findViewById<RecyclerView>(R.id.addressRecycler)
        val located = row(rv, 0)
        assertEquals("北京市", located.findViewById<TextView>(R.id.tv_address).text.toString())
        assertEquals("26℃", located.findViewById<TextView>(R.id.tv_temperature).text.toString())
        // The located city's delete button is INVISIBLE. Other rows show it.
        assertEquals(View.INVISIBLE, located.findViewById<View>(R.id.history_del).visibility)
        val other = row(rv, 1)
        assertEquals("29℃", other.findViewById<TextView>(R.id.tv_temperature).text.toString())
        waitFor { located.findViewById<ImageView>(R.id.iv_head).drawable != null }
        assertEquals(View.VISIBLE, other.findViewById<View>(R.id.history_del).visibility)
        other.findViewById<View>(R.id.history_del).performClick()
        idle()
        // Deleting posts exactly one delete event with the city, removes it from
        // HomeActivity.mCities, and shrinks the list to one row.
        assertTrue(events.single().isDelete)
        assertEquals("440300", events.single().city.code)
        assertEquals(listOf("000000"), HomeActivity.mCities.map { it.code })
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        assertEquals(1, rv.adapter!!.itemCount)
        a.findViewById<View>(R.id.iv_actionbar_right).performClick()
        // With fewer than ten cities, the top-right button opens search.
        assertEquals(SearchCityActivity::class.java.name, next(a))
        row(rv, 0).findViewById<View>(R.id.ll_address).performClick()
        assertTrue(a.isFinishing)
        // Tapping a row posts a non-delete event for that city and closes the screen.
        assertFalse(events.last().isDelete)
        assertEquals("000000", events.last().city.code)
    }

    @Test
    fun searchWithoutLocation() {
        val a = search()
        val found = a.findViewById<RecyclerView>(R.id.rv_search)
        val et = a.findViewById<EditText>(R.id.et_search)
        assertEquals(12, a.findViewById<RecyclerView>(R.id.rv_hot).adapter!!.itemCount)
        et.setText("广")
        idle()
        et.setText("广州")
        assertEquals("广东省 - 广州市", row(found, 0).findViewById<TextView>(R.id.tv_address).text.toString())
        // A single child shows that no row from the earlier "广" search is left.
        assertEquals(1, found.childCount)
        a.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun recycledRows() {
        val failed = AddressBean().apply { city = City("定位失败", "", null, null, null, "定位失败") }
        val plain = AddressBean().apply { city = City("深圳市", "440300", "广东省", "深圳市", null, "广东省"); header = HeaderBean().apply { currTemp = 29 } }
        val a = address(arrayListOf(AddressBean().apply { city = beijing(); header = HeaderBean() }, plain, failed))
        val rv = a.findViewById<RecyclerView>(R.id.addressRecycler)
        idle()
        val h = rv.findViewHolderForAdapterPosition(0)!!
        @Suppress("UNCHECKED_CAST")
        val adapter = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Rebinds row 0's holder with other items to check that every bind resets per-row state.
        // Item 1 shows delete again. The failed-location item 2 has no header, so its temperature
        // is "".
        adapter.onBindViewHolder(h, 1)
        assertEquals(View.VISIBLE, h.itemView.findViewById<View>(R.id.history_del).visibility)
        adapter.onBindViewHolder(h, 2)
        assertEquals("", h.itemView.findViewById<TextView>(R.id.tv_temperature).text.toString())
        h.itemView.findViewById<View>(R.id.history_del).performClick()
        h.itemView.findViewById<View>(R.id.ll_address).performClick()
        // On the failed-location row, neither delete nor select posts an event or closes the
        // screen.
        assertTrue(events.isEmpty())
        assertFalse(a.isFinishing)
    }

    @Test
    fun tenCityRuleSparesVip() {
        val list = ArrayList((1..10).map { AddressBean().apply { city = City("城$it", "$it", "省", "城$it", null, "省"); header = HeaderBean() } })
        var a = address(list)
        // At ten cities, a non-VIP user is sent to PayActivity from the top-right button. fb_add
        // still opens search, because only the top-right button applies the limit.
        a.findViewById<View>(R.id.iv_actionbar_right).performClick()
        assertEquals(PayActivity::class.java.name, next(a))
        a.findViewById<View>(R.id.fb_add).performClick()
        assertEquals(SearchCityActivity::class.java.name, next(a))
        // A stored user with "vip":1 counts as VIP here, so the same ten cities no longer block
        // the button.
        SPUtil.getInstance().putString("userbean", """{"msg":"ok","data":{"id":7,"vip":1}}""")
        a = address(list)
        a.findViewById<View>(R.id.iv_actionbar_right).performClick()
        assertEquals(SearchCityActivity::class.java.name, next(a))
    }

    @Test
    fun failedLookupAddsNothing() {
        startServers()
        BaseApplication.locateCity = City("火星", "", null, null, null, null).apply { isLocate = true }
        val a = search()
        val hot = a.findViewById<RecyclerView>(R.id.rv_hot)
        row(hot, 0).performClick()
        row(hot, 1).performClick()
        waitFor { events.isNotEmpty() }
        // Waits a little more, then idles, so a late event from the first tap would show up before
        // the assertion that only 北京市 arrived.
        Thread.sleep(300)
        idle()
        assertEquals(listOf("北京市"), events.map { it.city.name })
        val port = System.getProperty("http.proxyPort")
        // Stops the server but keeps the proxy pointed at its port. The next lookup fails, and the
        // finally clears the proxy properties again.
        Servers.shutdown()
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", port)
        try {
            row(hot, 1).performClick()
            Thread.sleep(1000)
            idle()
        } finally {
            System.clearProperty("http.proxyHost")
            System.clearProperty("http.proxyPort")
        }
        // With the server gone, tapping the same row again posts no further event.
        assertEquals(1, events.size)
    }
}
