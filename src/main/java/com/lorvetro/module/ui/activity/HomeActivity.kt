package com.lorvetro.module.ui.activity

import android.Manifest
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lorvetro.WayZLocationHelper
import com.lorvetro.module.R
import com.lorvetro.module.adapter.HomeFragmentPagerAdapter
import com.lorvetro.module.base.BaseApplication
import com.lorvetro.module.bean.CityEvent
import com.lorvetro.module.bean.MoveCityEvent
import com.lorvetro.module.bean.event.SpeakEvent
import com.lorvetro.module.bean.locate.City
import com.lorvetro.module.ui.fragment.CpuAdViewFragment
import com.lorvetro.module.ui.fragment.WeatherFragment
import com.lorvetro.module.util.BarUtils
import com.lorvetro.module.util.SPUtil
import com.lorvetro.module.widget.ExitDialog
import com.lorvetro.permission.PermissionUtils
import com.wayz.location.WzLocation
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Collections
import java.util.Locale

class HomeActivity : AbstractHomeActivity() {

    companion object {
        private const val CITIES_KEY = "home_cities"
        private const val LOCATE_FAILED = "定位失败"
        private const val LOCATE_TIMEOUT = 15000L

        // Page order: the located city first, then the added ones.
        val mCities = mutableListOf<City>()
    }

    var speaker: Speaker? = null
    private val fragments = mutableListOf<WeatherFragment>()
    private lateinit var viewPager: ViewPager
    private lateinit var pagerAdapter: HomeFragmentPagerAdapter
    private val newsFragment = CpuAdViewFragment()
    private var locationHelper: WayZLocationHelper? = null
    private var asking = false
    private val locateHandler = Handler(Looper.getMainLooper())
    private val locateTimeout = Runnable {
        stopLocation()
        updateLocateCity(failedCity())
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_home
    }

    override fun initView() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        speaker = Speaker()
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById(R.id.home_toolbar))
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById(R.id.fl_news))

        loadCities()
        mCities.forEach { fragments.add(WeatherFragment.newInstance(it)) }
        viewPager = findViewById(R.id.viewPager)
        pagerAdapter = HomeFragmentPagerAdapter(supportFragmentManager, fragments)
        viewPager.adapter = pagerAdapter
        viewPager.offscreenPageLimit = fragments.size
        supportFragmentManager.beginTransaction().add(R.id.fl_news, newsFragment).commit()

        findViewById<View>(R.id.tv_city).setOnClickListener {
            startActivity(Intent(this, AddressActivity::class.java)
                .putExtra("addresses", ArrayList(fragments.map { it.getAddressBean() })))
        }
        findViewById<View>(R.id.tv_setting).setOnClickListener {
            startActivity(Intent(this, SettingActivity::class.java))
        }
        findViewById<View>(R.id.tv_tab_weather).setOnClickListener { showNews(false) }
        findViewById<View>(R.id.tv_tab_news).setOnClickListener { showNews(true) }
        showNews(false)
        startLocation()
    }

    private fun loadCities() {
        mCities.clear()
        try {
            val saved: List<City>? = Gson().fromJson(SPUtil.getInstance().getString(CITIES_KEY, ""),
                object : TypeToken<List<City>>() {}.type)
            saved?.let { mCities.addAll(it) }
        } catch (e: Exception) {
        }
        if (mCities.firstOrNull()?.isLocate != true) {
            mCities.add(0, failedCity())
        }
        BaseApplication.locateCity = mCities[0]
    }

    private fun saveCities() {
        SPUtil.getInstance().putString(CITIES_KEY, Gson().toJson(mCities))
    }

    private fun failedCity(): City {
        return City().apply {
            name = LOCATE_FAILED
            affiliation = LOCATE_FAILED
            isLocate = true
        }
    }

    /**
     * Asks for the location permission, then waits for one fix. Refusal, or no fix within
     * LOCATE_TIMEOUT, gives the failed city. A call while an ask is open or a lookup runs does nothing.
     */
    fun startLocation() {
        if (asking) {
            return
        }
        asking = true
        PermissionUtils.askPermission(this, "获取您的位置，用于显示当前城市的天气",
            listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), {
                asking = false
                if (locationHelper == null) {
                    locationHelper = WayZLocationHelper(this, object : WayZLocationHelper.LocationListener {
                        override fun receiveLocation(location: WzLocation) {
                            runOnUiThread { onLocated(location) }
                        }
                    })
                    locationHelper?.start()
                    locateHandler.postDelayed(locateTimeout, LOCATE_TIMEOUT)
                }
            }, {
                asking = false
                updateLocateCity(failedCity())
            })
    }

    private fun onLocated(location: WzLocation) {
        if (locationHelper == null) {
            return
        }
        stopLocation()
        val city = toCity(location)
        if (city == null) {
            updateLocateCity(failedCity())
            return
        }
        updateLocateCity(city)
    }

    private fun toCity(location: WzLocation): City? {
        val address = location.address ?: return null
        if (address.city.isNullOrEmpty()) {
            return null
        }
        return City().apply {
            province = address.province
            city = address.city
            district = address.district
            name = if (district.isNullOrEmpty()) city else district
            affiliation = listOf(province, city, district).filter { !it.isNullOrEmpty() }.distinct().joinToString(" ")
            code = "000000"
            isLocate = true
        }
    }

    private fun stopLocation() {
        locateHandler.removeCallbacks(locateTimeout)
        locationHelper?.stop()
        locationHelper = null
    }

    private fun updateLocateCity(city: City) {
        mCities[0] = city
        BaseApplication.locateCity = city
        // A page not created yet reads its city from the arguments.
        fragments[0].arguments?.putSerializable("city", city)
        fragments[0].updateLocateWeather(city)
        saveCities()
    }

    private fun indexOfCity(city: City?): Int {
        return mCities.indexOfFirst { it.name == city?.name && it.code == city?.code }
    }

    private fun pagesChanged() {
        pagerAdapter.notifyDataSetChanged()
        viewPager.offscreenPageLimit = fragments.size
        saveCities()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCityEvent(event: CityEvent) {
        val city = event.city ?: return
        val index = indexOfCity(city)
        if (event.isDelete) {
            // The located page stays.
            if (index > 0) {
                mCities.removeAt(index)
                val fragment = fragments.removeAt(index)
                pagesChanged()
                supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
            }
            return
        }
        showNews(false)
        if (index < 0) {
            mCities.add(city)
            fragments.add(WeatherFragment.newInstance(city))
            pagesChanged()
        }
        viewPager.currentItem = if (index < 0) fragments.size - 1 else index
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMoveCityEvent(event: MoveCityEvent) {
        val from = indexOfCity(event.from)
        val to = indexOfCity(event.to)
        if (from > 0 && to > 0 && from != to) {
            Collections.swap(mCities, from, to)
            Collections.swap(fragments, from, to)
            pagesChanged()
        }
    }

    /**
     * Posted before a page speaks: the other pages stop their speaker animation.
     */
    fun stopOther(city: String) {
        speaker?.city = city
        EventBus.getDefault().post(SpeakEvent(city, false))
    }

    fun setToolBarAlpha(alpha: Float) {
        findViewById<View>(R.id.home_toolbar).alpha = alpha
    }

    private fun showNews(show: Boolean) {
        findViewById<View>(R.id.fl_news).visibility = if (show) View.VISIBLE else View.GONE
        findViewById<View>(R.id.home_toolbar).visibility = if (show) View.GONE else View.VISIBLE
        val on = ContextCompat.getColor(this, R.color.home_tab_selected)
        val off = ContextCompat.getColor(this, R.color.home_tab_normal)
        findViewById<TextView>(R.id.tv_tab_weather).setTextColor(if (show) off else on)
        findViewById<TextView>(R.id.tv_tab_news).setTextColor(if (show) on else off)
    }

    override fun onBackPressed() {
        if (newsFragment.isAdded && newsFragment.tryBack()) {
            return
        }
        ExitDialog(this).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        stopLocation()
        speaker?.shutdown()
        speaker = null
    }

    /**
     * Reads a page's report aloud; when it ends, the speaking page gets SpeakEvent(city, true).
     */
    inner class Speaker : UtteranceProgressListener(), TextToSpeech.OnInitListener {
        var city: String? = null
        private var tts: TextToSpeech? = null

        init {
            tts = TextToSpeech(this@HomeActivity, this)
            tts?.setOnUtteranceProgressListener(this)
        }

        override fun onInit(status: Int) {
            if (status == TextToSpeech.SUCCESS) {
                tts?.language = Locale.CHINA
            }
        }

        fun speak(text: String) {
            tts?.speak(text, TextToSpeech.QUEUE_FLUSH, null, "weather")
        }

        fun stop() {
            tts?.stop()
        }

        fun shutdown() {
            tts?.shutdown()
        }

        override fun onStart(utteranceId: String?) {
        }

        override fun onDone(utteranceId: String?) {
            EventBus.getDefault().post(SpeakEvent(city ?: "", true))
        }

        @Deprecated("Deprecated in Java")
        override fun onError(utteranceId: String?) {
            onDone(utteranceId)
        }
    }
}
