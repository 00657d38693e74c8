/*
 * Robolectric tests of WeatherPresenter and of the weather a city page shows. Rec implements the
 * presenter's view contract and records what it is handed: errors, forecast days and hours, the
 * keypoint, and real-time and air data. Tests attach a new presenter to Rec and the application,
 * call getAllWeather, getRealTime or getWeatherForecast, wait for Rec's fields, and check both the
 * recorded values and what is saved in SPUtil under the city code. Some tests serve a temporary
 * JSON file through Servers.start in place of the default data.
 */
package cn.elvitor.weather.home

import android.app.NotificationManager
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.lorvetro.module.R
import com.lorvetro.module.bean.AqiInfoBean
import com.lorvetro.module.bean.FutureDayWeather
import com.lorvetro.module.bean.HourForeCast
import com.lorvetro.module.bean.SunInfo
import com.lorvetro.module.bean.WindInfoBean
import com.lorvetro.module.bean.forecast.ForecastBeanResult
import com.lorvetro.module.bean.forecast.ForecastResult
import com.lorvetro.module.bean.realtime.RealTimeResult
import com.lorvetro.module.mvp.WeatherMainContract
import com.lorvetro.module.mvp.WeatherPresenter
import com.lorvetro.module.ui.activity.HomeActivity
import com.lorvetro.module.util.GsonUtils
import com.lorvetro.module.util.SPUtil
import com.lorvetro.module.weatherutil.WeatherUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.Servers
import testutil.startServers
import testutil.waitFor
import java.io.File
import java.time.Duration
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class WeatherTest {
    /**
     * Each callback overwrites its fields, so a test sets a field back to null before a new
     * request to tell the new answer from an old one; showForecast records nothing.
     */
    private class Rec : WeatherMainContract.View {
        val errors = mutableListOf<String>()
        var days: List<FutureDayWeather>? = null
        var hours: List<HourForeCast>? = null
        var keypoint: String? = null
        var real: RealTimeResult? = null
        var aqi: AqiInfoBean? = null
        override fun showFutureWeather(bean: ForecastBeanResult, sunInfo: SunInfo, list: List<FutureDayWeather>, hours: List<HourForeCast>) {
            days = list; this.hours = hours; keypoint = bean.result.forecast_keypoint
        }
        override fun showRealTime(realTime: RealTimeResult, windInfoBean: WindInfoBean, aqiInfoBean: AqiInfoBean) {
            real = realTime; aqi = aqiInfoBean
        }
        override fun showForecast(bean: ForecastResult, sunInfo: SunInfo) {}
        override fun onError(errorMsg: String) { errors += errorMsg }
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private val rec = Rec()
    /**
     * A new presenter per call, all reporting to the one Rec.
     */
    private fun presenter() = WeatherPresenter().apply { attachView(rec); attachContext(app) }

    @Before
    fun setUp() {
        freshHome()
        startServers()
    }

    @After
    fun tearDown() = Servers.shutdown()

    @Test
    fun cityPageShowsItsWeather() {
        // The second city's page ends with its spinner hidden and its temperature still empty.
        val c = home(city("北京", "110000", "北京市"), city("火星", "999999", "火星"))
        val p = page(c.get(), 1)
        waitFor { p.text(R.id.curr_temp) == "26" }
        assertEquals("晴", p.text(R.id.curr_weather))
        assertEquals(listOf("35 μg/m³", "70 μg/m³", "3 μg/m³", "28 μg/m³", "0.5 μg/m³"),
            listOf(R.id.tv_pm25, R.id.tv_pm10, R.id.tv_so2, R.id.tv_no2, R.id.tv_c0).map { p.text(it) })
        assertEquals(listOf("西南风", "3 级", "28", "强"), listOf(R.id.tv_windDire, R.id.tv_windSpeed, R.id.tv_humidity, R.id.tv_ultraviolet).map { p.text(it) })
        val header = weatherPage(c.get(), 1).getAddressBean().header
        // The page's header carries the air quality index 62 and its label.
        assertEquals(listOf(62, "良"), listOf(header.aqi, header.aqiStr))
        assertEquals(7, (p.findViewById<View>(R.id.hourForecast).field("hours") as List<*>).size)
        assertEquals("04:57", p.findViewById<View>(R.id.view_sun).field("sunrise"))
        assertEquals(4, p.findViewById<RecyclerView>(R.id.threeDayRecycler).adapter!!.itemCount)
        // The weather is stored as JSON under the city code and parses back as
        // WeatherPresenter.Weather with temperature 26.0.
        val saved = GsonUtils.parseObject(SPUtil.getInstance().getString("110000"), WeatherPresenter.Weather::class.java)
        assertEquals(26.0, saved!!.realTime!!.result.temperature, 0.0)
        val bad = page(c.get(), 2)
        // Each poll first advances the looper by 200 ms, so delayed work that hides the spinner
        // gets to run.
        waitFor { idle(Duration.ofMillis(200)); spinner(bad) == View.GONE }
        assertEquals("", bad.text(R.id.curr_temp))
        c.pause().stop().destroy()
    }

    @Test
    fun forecastBuilding() {
        // 30 daily entries d0 to d29 with min i and max 10+i, and three hourly entries whose
        // update_time ends in hour 10, 11 and 12, at 20, 21 and 22 degrees.
        val days = (0 until 30).joinToString(",") { """{"time":"d$it","max_degree":"${10 + it}","min_degree":"$it","day_weather":"晴","day_weather_code":"00"}""" }
        val hours = (0 until 3).joinToString(",") { """{"update_time":"202405201${it}0000","degree":"${20 + it}","weather":"晴"}""" }
        val f = File.createTempFile("weather", ".json").apply { deleteOnExit() }
        f.writeText("""{"places":[{"province":"浙江省","city":"杭州市","county":"","lat":30.2,"lng":120.1,"keypoint":"k","weather":{"observe":{"degree":"20","weather":"晴"},"air":{"aqi":10,"co":"0.1"},"forecast_1h":[$hours],"forecast_24h":[$days]}}]}""")
        Servers.start(f)
        presenter().getAllWeather("浙江省", "杭州市", null, "330100")
        waitFor { rec.days != null }
        val d = rec.days!!
        // The presenter keeps 24 days starting from d1, so d[0] is d1 with min 1 and max 11, and
        // d[23] is d24.
        assertEquals(24, d.size)
        assertEquals(listOf("d1", 1, 11), listOf(d[0].date, d[0].minTemp, d[0].maxTemp))
        assertEquals("d24", d[23].date)
        val cal = Calendar.getInstance()
        // Weekday numbers 2 to 4 days from now, read from the clock the same way the presenter
        // labels days after today and tomorrow.
        val weeks = (2..4).map { cal.apply { timeInMillis = System.currentTimeMillis(); add(Calendar.DATE, it) }.get(Calendar.DAY_OF_WEEK) }
        assertEquals(listOf("今天", "明天") + weeks.map { WeatherUtils.getWeek(it) }, d.take(5).map { it.day })
        // The 10:00 entry is dropped, leaving 11:00 at 21 and 12:00 at 22.
        assertEquals(listOf("11:00" to 21, "12:00" to 22), rec.hours!!.map { it.hour to it.temp })
    }

    @Test
    fun countyRetry() {
        presenter().getAllWeather("北京市", "北京市", "朝阳区", "110105")
        waitFor { rec.real != null }
        // The district request records one error yet still delivers real-time data at 26.0.
        assertEquals(1, rec.errors.size)
        assertEquals(26.0, rec.real!!.result.temperature, 0.0)
        // A county whose air values are all "?" retries with the city as well, whose "?" reads as 0.
        val f = File.createTempFile("weather", ".json").apply { deleteOnExit() }
        f.writeText("""{"places":[{"province":"浙江省","city":"杭州市","county":"西湖区","weather":{"observe":{"degree":"21"},"air":{"pm2_5":"?","pm10":"?","so2":"?","no2":"?","o3":"?","co":"?"}}},
            {"province":"浙江省","city":"杭州市","county":"","weather":{"observe":{"degree":"20"},"air":{"co":"?","o3":"?"}}},
            {"province":"浙江省","city":"宁波市","county":""}]}""")
        Servers.start(f)
        // Cleared so the wait below sees only this request's answer.
        rec.real = null
        presenter().getAllWeather("浙江省", "杭州市", "西湖区", "330106")
        waitFor { rec.real != null }
        assertEquals(2, rec.errors.size)
        // The county's answer adds an error, and the retry with the city gives 20.0 rather than
        // the county's 21.
        assertEquals(20.0, rec.real!!.result.temperature, 0.0)
        // A failed answer without a county is not retried.
        presenter().getAllWeather("浙江省", "宁波市", null, "330200")
        waitFor { rec.errors.size == 3 }
        // 300 ms of real time plus draining the looper give a retry, if there were one, the chance
        // to report a fourth error.
        Thread.sleep(300)
        idle()
        assertEquals(3, rec.errors.size)
    }

    @Test
    fun latLngAndErrors() {
        val p = presenter()
        p.getRealTime("39.91", "116.40", "110000")
        p.getWeatherForecast("39.91", "116.40", "110000")
        waitFor { rec.real != null && rec.days != null }
        // Both halves arrive: temperature 26.0 and an air progress value of 62, and the combined
        // result is stored under 110000.
        assertEquals(listOf(26.0, 62), listOf(rec.real!!.result.temperature, rec.aqi!!.aqiProgress))
        assertEquals(listOf("今天白天晴，傍晚转多云，西南风3级", 4), listOf(rec.keypoint, rec.days!!.size))
        assertTrue(SPUtil.getInstance().getString("110000").contains("forecast_keypoint"))
        // A forecast alone is not stored with the previous city's real-time half.
        rec.days = null
        p.getWeatherForecast("22.54", "114.05", "440300")
        waitFor { rec.days != null }
        assertEquals("", SPUtil.getInstance().getString("440300"))
        // Overlapping requests are each stored under their own city.
        p.getAllWeather("北京市", "北京市", null, "A")
        p.getAllWeather("广东省", "深圳市", null, "B")
        val saved = { code: String -> GsonUtils.parseObject(SPUtil.getInstance().getString(code), WeatherPresenter.Weather::class.java)?.realTime?.result?.temperature }
        waitFor { saved("A") != null && saved("B") != null }
        assertEquals(listOf(26.0, 29.0), listOf(saved("A"), saved("B")))
        // Coordinates 0,0 and the city 火星 each add one error, taking the count to 1 and then 2.
        p.getRealTime("0", "0", "1")
        waitFor { rec.errors.size == 1 }
        p.getAllWeather("火星", "火星", null, "2")
        waitFor { rec.errors.size == 2 }
        Servers.shutdown()
        p.getAllWeather("北京市", "北京市", null, "3")
        // With the servers down the request fails at the network; up to 20 seconds are allowed,
        // and the message starts with 请求失败 e==.
        waitFor(20000) { rec.errors.size == 3 }
        assertTrue(rec.errors[2], rec.errors[2].startsWith("请求失败 e=="))
    }

    @Test
    fun locatedCityNotification() {
        HomeActivity.mCities.clear()
        // The first entry of mCities has code 000000, so only a request for 000000 posts a
        // notification and one for 110000 posts none.
        HomeActivity.mCities.add(city("朝阳区", "000000", "北京市"))
        val nm = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        presenter().getAllWeather("北京市", "北京市", null, "110000")
        waitFor { rec.days != null }
        assertEquals(0, nm.allNotifications.size)
        presenter().getAllWeather("北京市", "北京市", null, "000000")
        waitFor { nm.allNotifications.size == 1 }
        // The notification's RemoteViews are inflated into a new FrameLayout so their text can be
        // read: 26.0, range 15/28℃, the weather, air 良 62.0 and the district.
        val v = nm.allNotifications[0].contentView.apply(app, FrameLayout(app))
        assertEquals(listOf("26.0", "15/28℃", "晴", "良 62.0", "朝阳区"),
            listOf(R.id.wenDu, R.id.wenDuInterval, R.id.weather, R.id.air, R.id.local).map { v.text(it) })
    }

    private fun spinner(p: View): Int {
        val rl = p.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        // Only the refresh layout's direct children are searched, and the first ProgressBar wins;
        // first throws if there is none.
        return (0 until rl.childCount).map { rl.getChildAt(it) }.first { it is ProgressBar }.visibility
    }
}
