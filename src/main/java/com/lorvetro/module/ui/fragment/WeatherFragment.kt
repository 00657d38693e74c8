/*
 * Shows one city's weather page. initView reads the City that newInstance stored in the arguments,
 * styles the title bar, and wires pull-to-refresh, the speaker button and an ad container, then
 * starts a refresh. The refresh listener, updateLocateWeather and setUserVisibleHint ask the
 * WeatherPresenter for weather. Its callbacks showRealTime, showFutureWeather and showForecast
 * fill the views, close the spinner and copy values into headerBean. speakWeather reads headerBean
 * to build its text, and getAddressBean hands it out; isPlaying, anim and stopAnimTask track the
 * speaker icon, which EventBus SpeakEvents can reset.
 */
package com.lorvetro.module.ui.fragment

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.elvitor.ad.manager.AdController
import com.lorvetro.module.R
import com.lorvetro.module.adapter.ThreeDayAdapter
import com.lorvetro.module.base.BaseMvpFragment
import com.lorvetro.module.bean.AqiInfoBean
import com.lorvetro.module.bean.FutureDayWeather
import com.lorvetro.module.bean.HourForeCast
import com.lorvetro.module.bean.SunInfo
import com.lorvetro.module.bean.WindInfoBean
import com.lorvetro.module.bean.event.SpeakEvent
import com.lorvetro.module.bean.forecast.ForecastBeanResult
import com.lorvetro.module.bean.forecast.ForecastResult
import com.lorvetro.module.bean.locate.AddressBean
import com.lorvetro.module.bean.locate.City
import com.lorvetro.module.bean.locate.HeaderBean
import com.lorvetro.module.bean.realtime.RealTimeResult
import com.lorvetro.module.mvp.WeatherMainContract
import com.lorvetro.module.mvp.WeatherPresenter
import com.lorvetro.module.ui.activity.AbstractHomeActivity
import com.lorvetro.module.ui.activity.HomeActivity
import com.lorvetro.module.util.BarUtils
import com.lorvetro.module.util.lg
import com.lorvetro.module.widget.AqiView
import com.lorvetro.module.widget.DrawableCenterTextView
import com.lorvetro.module.widget.HourForeCastView
import com.lorvetro.module.widget.MyScrollView
import com.lorvetro.module.widget.SunRiseView
import com.lorvetro.module.widget.WindmillView
import com.lorvetro.module.widget.background.SkyView


import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WeatherFragment : BaseMvpFragment<WeatherPresenter>(),
    WeatherMainContract.View {

    /**
     * City shown by this page, set from the "city" argument in initView and replaced by
     * updateLocateWeather; speakWeather and stopAnim dereference it with !!, so it must be set
     * before they run.
     */
    private var currentCity: City? = null
    /**
     * Built and shown at the end of initView and destroyed in onDestroy.
     */
    private lateinit var adController: AdController
    /**
     * Created on the first getAddressBean call and reused, so every caller receives the same
     * instance.
     */
    private var mAddressBean: AddressBean? = null
    /**
     * Filled piecemeal: showRealTime sets temperature and AQI, showFutureWeather sets forecast
     * text, address and weather, and showForecast sets forecast text; speakWeather reads whatever
     * is present at click time.
     */
    private var headerBean: HeaderBean = HeaderBean()
    /**
     * Frame animation taken from the speaker icon's background in initView.
     */
    private var anim: AnimationDrawable? = null
    /**
     * Chooses the click branch: false starts playback, true stops it.
     */
    private var isPlaying: Boolean = false
    /**
     * Kept so a later click can remove the pending reset before posting a new one.
     */
    private var stopAnimTask: Runnable? = null
    /**
     * Cache of TextViews under rl_root, filled once by findTextView; a set, so each view is
     * resized once per change.
     */
    private val textViews = hashSetOf<TextView>()

    override fun createPresenter(): WeatherPresenter {
        return WeatherPresenter()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_weather
    }

    override fun initView() {
        lg("WeatherFragment initView")
        // The cast throws if the "city" argument is missing or not a City; newInstance is where it
        // is put.
        currentCity = requireArguments().get("city") as City
        BarUtils.setStatusBarAlpha(mContext, 0)
        BarUtils.addMarginTopEqualStatusBarHeight(requireView().findViewById<ConstraintLayout>(R.id.title_bar))
        invisible(requireView().findViewById<ImageView>(R.id.iv_back),
        requireView().findViewById<TextView>(R.id.tv_title))
        visible(requireView().findViewById<TextView>(R.id.tv_center_title))
        requireView().findViewById<TextView>(R.id.tv_center_title).setTextColor(ContextCompat.getColor(requireContext(), R.color.text_light_gray))
        requireView().findViewById<TextView>(R.id.tv_center_title).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        requireView().findViewById<ConstraintLayout>(R.id.title_bar).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.theme))
        // Title bar starts fully transparent; setStatusBarDynamic sets the toolbar alpha as the
        // page scrolls.
        requireView().findViewById<ConstraintLayout>(R.id.title_bar).alpha = 0f

        // The lambda ignores the offsets it is given; setStatusBarDynamic reads scrollY itself.
        requireView().findViewById<MyScrollView>(R.id.scroll_view).setOnScrollChanged { l, t, oldl, oldt ->
            setStatusBarDynamic()
        }

        // With no city, the spinner closes after a 100 ms delay. A city carrying the same failure
        // string that updateLocateWeather checks restarts location; any other city requests all
        // weather.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)!!.setOnRefreshListener {
            val city = currentCity
            if(city != null) {
                if(city.affiliation == "定位失败") {
                    // With a host other than HomeActivity the as? cast gives null and this branch
                    // does nothing, leaving the spinner open.
                    val activity = mContext as? HomeActivity
                    activity?.startLocation()
                }else {
                    presenter.getAllWeather(province = city.province, city = city.city, district = city.district, cityCode = city.code)
                }
            }else {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)!!.finishRefresh(100)
            }
        }

        // Shows the city name at once, before any weather arrives.
        requireView().findViewById<TextView>(R.id.address)!!.text = currentCity?.name

        // autoRefresh fires the listener above, so the first weather request comes from here.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)!!.autoRefresh()

        requireView().findViewById<ImageView>(R.id.speaker_normal).setBackgroundResource(R.drawable.play)
        // The cast relies on R.drawable.play being an animation drawable, which is why it is set
        // as background on the line before.
        anim = requireView().findViewById<ImageView>(R.id.speaker_normal).background as AnimationDrawable
        requireView().findViewById<ImageView>(R.id.speaker_normal).setOnClickListener {
            // A first click starts the animation and speech; a click while isPlaying stops both at
            // once.
            if (!isPlaying) {
                anim?.start()
                speakWeather()
                // This resets the speaker icon after 15000 ms whether or not speech is still
                // running. It is the fallback when no finishing SpeakEvent arrives. An earlier
                // playback's pending reset is dropped first.
                requireView().findViewById<ImageView>(R.id.speaker_normal).removeCallbacks(stopAnimTask)
                stopAnimTask = Runnable {
                    isPlaying = false
                    anim?.stop()
                }
                requireView().findViewById<ImageView>(R.id.speaker_normal).postDelayed(stopAnimTask, 15000)
                // Set after the reset task is posted, so the next click takes the stop branch.
                isPlaying = true
            } else {
                anim?.stop()
                stopSpeakWeather()
                isPlaying = false
            }
        }

        // Ad for the "home_page" slot, rendered into ll_native_ad.
        adController = AdController.Builder(mContext, "home_page")
            .setContainer(requireView().findViewById<FrameLayout>(R.id.ll_native_ad))
            .create()
        adController.show()
    }

    /**
     * Builds one sentence from headerBean in a fixed order: intro, address, weather, temperature,
     * AQI value and label, then the forecast keypoint. It stops the activity's current speaker and
     * calls stopOther with this city's name before speaking. Each of the three steps runs only
     * when mContext is a HomeActivity.
     */
    private fun speakWeather() {
        val content = StringBuilder()
        content.append("为你播报最新天气，")
        content.append(headerBean.address)
        // weather is read through ?., so a missing value is written into the sentence as null by
        // the string template.
        content.append("当前天气为${headerBean.weather?.weather}，")
        content.append("温度为${headerBean.currTemp}摄氏度，")
        content.append("空气质量指数为${headerBean.aqi}，${headerBean.aqiStr}，")
        content.append(headerBean.hourForecast)
        lg(content.toString())
        if (mContext is HomeActivity) {
            (mContext as HomeActivity).speaker?.stop()
        }
        if (mContext is HomeActivity) {
            (mContext as HomeActivity).stopOther(currentCity!!.name)
        }
        if (mContext is HomeActivity) {
            (mContext as HomeActivity).speaker?.speak(content.toString())
        }
    }

    /**
     * Only stops the speaker; the click handler resets anim and isPlaying.
     */
    private fun stopSpeakWeather() {
        if (mContext is HomeActivity) {
            (mContext as HomeActivity).speaker?.stop()
        }
    }

    /**
     * Applies the stored relative size offset when the base class asks whether to register for
     * events, then returns true.
     */
    override fun regEvent(): Boolean {
        setTextViewChange(AbstractHomeActivity.saveTextSizeRelative)
        return true
    }

    /**
     * Runs on the main thread. An event naming another city resets this page's icon and flag; an
     * event naming this city resets them only when isFinish is true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun stopAnim(event: SpeakEvent) {
        lg("stopAnim == $event")
        if (event.cityName != currentCity!!.name) {
            lg("stopAnim == ${currentCity!!.name}")
            isPlaying = false
            anim?.stop()
        }else if (event.isFinish && event.cityName == currentCity!!.name) {
            lg("stopAnim == isFinish")
            isPlaying = false
            anim?.stop()
        }
    }

    /**
     * Runs on the main thread and forwards the pixel offset carried by the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun textSizeChange(changeSize: AbstractHomeActivity.TextSizeChange) {
        setTextViewChange(changeSize.change)
    }

    /**
     * Adds change pixels to each cached view's current size, so offsets accumulate: a 30 px view
     * becomes 32 after change 2 and returns to 30 after change -2. The cache is built only while
     * it is empty.
     */
    private fun setTextViewChange(change: Int) {
        if (textViews.isEmpty()) {
            val viewGroup = requireView().findViewById<RelativeLayout>(R.id.rl_root)
            findTextView(viewGroup)
        }
        textViews.forEach {
            it.setTextSize(TypedValue.COMPLEX_UNIT_PX, it.textSize + change)
        }
    }

    /**
     * Depth-first walk that descends into every ViewGroup and adds every other view that is a
     * TextView, including subclasses such as Button.
     */
    private fun findTextView(view: View) {
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val childView = view.getChildAt(i)
                findTextView(childView)
            }
        } else {
            if (view is TextView) textViews.add(view)
        }
    }

    /**
     * Posts all its work through runOnUiThread. Each call builds a new ThreeDayAdapter and layout
     * manager, draws the hourly chart and closes the spinner after 100 ms. It also stores the
     * forecast text, address and the first day's weather in headerBean; list must be non-empty
     * because list[0] is read.
     */
    override fun showFutureWeather(
        bean: ForecastBeanResult,
        sunInfo: SunInfo,
        list: List<FutureDayWeather>,
        hours: List<HourForeCast>
    ) {
        requireActivity().runOnUiThread {
            lg("showFutureWeather list==$list")
            val threeDayAdapter = ThreeDayAdapter(requireContext(), list)
            requireView().findViewById<RecyclerView>(R.id.threeDayRecycler).layoutManager = LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(R.id.threeDayRecycler).adapter = threeDayAdapter
            requireView().findViewById<HourForeCastView>(R.id.hourForecast).setHourForeCasts(hours)
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)!!.finishRefresh(100)

            requireView().findViewById<DrawableCenterTextView>(R.id.tips_rain).text =
                bean.result.forecast_keypoint

            requireView().findViewById<SunRiseView>(R.id.view_sun)
                .setSunRiseDownTime(sunInfo.sunrise, sunInfo.sunset)

            headerBean.hourForecast = bean.result.forecast_keypoint
            headerBean.address = currentCity?.name
            headerBean.weather = list[0].weather
        }
    }

    /**
     * Posts its work through runOnUiThread. It fills the temperature, sky, AQI, pollutant, UV,
     * wind and humidity views and stores the temperature, AQI value and AQI message in headerBean
     * for speakWeather.
     */
    override fun showRealTime(
        realTime: RealTimeResult,
        windInfoBean: WindInfoBean,
        aqiInfoBean: AqiInfoBean
    ) {
        requireActivity().runOnUiThread {
            // 当前温度
            headerBean.currTemp = (realTime.result.temperature.toInt())
            // The same toInt conversion feeds headerBean.currTemp above, so the spoken and shown
            // temperatures match.
            requireView().findViewById<TextView>(R.id.curr_temp).text = (realTime.result.temperature.toInt()).toString()
            requireView().findViewById<TextView>(R.id.curr_weather).text = realTime.result.weather
            requireView().findViewById<SkyView>(R.id.skyView).setWeather(realTime.result.weather)
            lg("showRealTime temperature==${realTime.result.temperature.toInt()} realTime==$realTime, windInfoBean==$windInfoBean")
            // Aqi
            headerBean.aqi = aqiInfoBean.aqiProgress
            headerBean.aqiStr = aqiInfoBean.aqiMsg
            // AqiView draws the same progress and message that were stored in headerBean.
            requireView().findViewById<AqiView>(R.id.view_aqi).setProgressAndLabel(aqiInfoBean.aqiProgress, aqiInfoBean.aqiMsg)
            requireView().findViewById<TextView>(R.id.tv_pm25).text = "${aqiInfoBean.pm25} μg/m³"
            requireView().findViewById<TextView>(R.id.tv_pm10).text = "${aqiInfoBean.pm10} μg/m³"
            requireView().findViewById<TextView>(R.id.tv_so2).text = "${aqiInfoBean.so2} μg/m³"
            requireView().findViewById<TextView>(R.id.tv_no2).text = "${aqiInfoBean.no2} μg/m³"
            requireView().findViewById<TextView>(R.id.tv_c0).text = "${aqiInfoBean.co} μg/m³"
            // 紫外线
            requireView().findViewById<TextView>(R.id.tv_ultraviolet).text =
                aqiInfoBean.ultravioletMsg
            // 风向、风速与湿度
            requireView().findViewById<TextView>(R.id.tv_windDire).text = windInfoBean.dir
            // The speed value is formatted with %s, so it is printed as-is before the unit suffix.
            requireView().findViewById<TextView>(R.id.tv_windSpeed).text = String.format("%s 级", windInfoBean.speed)
            // One int conversion of humidity drives both the progress bar and its label.
            requireView().findViewById<ProgressBar>(R.id.pb_humidity).progress = (windInfoBean.humidity.toInt())
            requireView().findViewById<TextView>(R.id.tv_humidity).text = "${windInfoBean.humidity.toInt()}"

            // 风车动画
            requireView().findViewById<WindmillView>(R.id.windViewBig).setWindSpeedDegree(3F)
            // Both windmills get the fixed degree 3, whatever windInfoBean.speed holds, before
            // their animations start.
            requireView().findViewById<WindmillView>(R.id.windViewSmall).setWindSpeedDegree(3F)
            requireView().findViewById<WindmillView>(R.id.windViewBig).startAnim()
            requireView().findViewById<WindmillView>(R.id.windViewSmall).startAnim()
        }
    }

    /**
     * Updates views directly, without runOnUiThread. It touches only the forecast text, the
     * spinner and the sun view, and leaves headerBean's address, weather and AQI fields unchanged.
     */
    override fun showForecast(
        bean: ForecastResult, sunInfo: SunInfo
    ) {
        lg("showForecast bean==$bean")
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)!!.finishRefresh(100)
        requireView().findViewById<DrawableCenterTextView>(R.id.tips_rain).text =
            bean.result.forecast_keypoint

        headerBean.hourForecast = bean.result.forecast_keypoint
        requireView().findViewById<SunRiseView>(R.id.view_sun)
            .setSunRiseDownTime(sunInfo.sunrise, sunInfo.sunset)
    }

    /**
     * Returns early when the fragment is not added. The failure string shows a fixed hint and
     * closes the spinner; any other city shows its affiliation and requests all weather.
     */
    fun updateLocateWeather(city: City) {
        if(!isAdded) {
            return
        }
        currentCity = city
        if (currentCity!!.name == "定位失败") {
            requireView().findViewById<TextView>(R.id.address)!!.text = "请开启定位权限或网络连接"
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)!!.finishRefresh(100)
        } else {
            requireView().findViewById<TextView>(R.id.address)!!.text = currentCity?.affiliation
            presenter.getAllWeather(
                province = currentCity!!.province,
                city = currentCity!!.city,
                district = currentCity!!.district,
                cityCode = currentCity!!.code
            )
        }
    }

    /**
     * Copies the current city and headerBean onto the cached bean at each call, so callers always
     * see the latest values.
     */
    fun getAddressBean(): AddressBean {
        if (mAddressBean == null) {
            mAddressBean = AddressBean()
        }
        mAddressBean!!.city = currentCity
        mAddressBean!!.header = headerBean
        return mAddressBean!!
    }

    /**
     * Returns when there is no view or scroll view, so setUserVisibleHint can call it before the
     * view exists. A scrollY of 0 to 9 gives the toolbar alpha 1, and above 200 gives 0; with a
     * host other than HomeActivity nothing changes.
     */
    private fun setStatusBarDynamic() {
        val scrollView = view?.findViewById<MyScrollView>(R.id.scroll_view)
        if (scrollView == null) {
            return
        }
        val scrollY = scrollView.scrollY
        val activity = mContext as? HomeActivity
        when(scrollY) {
            in (0..9) -> { activity?.setToolBarAlpha(1f) }
            in (10..200) -> {
                activity?.setToolBarAlpha(Math.floor(scrollY / 255.toDouble()).toFloat())
            }
            else -> { activity?.setToolBarAlpha(0f) }
        }
    }

    /**
     * Logs the message and closes the spinner; views keep their previous data.
     */
    override fun onError(errorMsg: String) {
        lg("onError errorMsg==$errorMsg")
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh(100)
    }

    /**
     * Each time the page becomes visible, it reloads weather if the presenter exists and the city
     * has province and city set. The toolbar alpha is updated whether or not the page is visible.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if(isVisibleToUser) {
            if(presenter != null) {
                currentCity?.let {
                    if (it.province != null && it.city != null) {
                        presenter.getAllWeather(
                            province = it.province,
                            city = it.city,
                            district = it.district,
                            cityCode = it.code
                        )
                    }
                }
            }
        }
        setStatusBarDynamic()
    }

    /**
     * Releases the ad controller built in initView.
     */
    override fun onDestroy() {
        super.onDestroy()
        adController.destroy()
    }

    companion object {
        @JvmStatic
        fun newInstance(city: City): WeatherFragment {
            val weatherFragment = WeatherFragment()
            val bundle = Bundle()
            bundle.putSerializable("city", city)
            weatherFragment.arguments = bundle
            return weatherFragment
        }
    }
}
