package com.lorvetro.module.mvp

import com.google.gson.Gson
import com.lorvetro.module.R
import com.lorvetro.module.base.Constants
import com.lorvetro.module.bean.AllWeatherBean
import com.lorvetro.module.bean.AqiInfoBean
import com.lorvetro.module.bean.FutureDayWeather
import com.lorvetro.module.bean.HourForeCast
import com.lorvetro.module.bean.SunInfo
import com.lorvetro.module.bean.WindInfoBean
import com.lorvetro.module.bean.forecast.ForecastBeanResult
import com.lorvetro.module.bean.realtime.RealTimeResult
import com.lorvetro.module.net.callback.OnResultObjectCallBack
import com.lorvetro.module.net.callback.OnResultWeatherObjectCallBack
import com.lorvetro.module.notification.NotifcationBean
import com.lorvetro.module.notification.WeatherNotification
import com.lorvetro.module.ui.activity.HomeActivity
import com.lorvetro.module.util.GsonUtils
import com.lorvetro.module.util.LogUtils
import com.lorvetro.module.util.SPUtil
import com.lorvetro.module.weatherutil.DateUtils
import com.lorvetro.module.weatherutil.TimeUtils
import com.lorvetro.module.weatherutil.WeatherUtils
import java.util.Calendar

/**
 * Presenter that requests weather for one city from WeatherModule, converts the results into the
 * view's models and saves each completed real-time and forecast pair with SPUtil under that city's
 * code. Two request paths exist: getWeatherForecast plus getRealTime, which fill the pair
 * separately, or getAllWeather, which fills both halves from one response.
 */
class WeatherPresenter : BasePresenter<WeatherMainContract.Mode, WeatherMainContract.View>() {
    /**
     * Shared buffer for the current pair. Success callbacks write one half and check the other,
     * and requestDataComplete saves the buffer and then empties it.
     */
    private val weather by lazy {
        Weather()
    }
    /**
     * Each request overwrites this, and each response sets it back to the city it was requested
     * with before it is read, so a response is filed under its own city.
     */
    private var cityCode: String = ""
    /**
     * Collects notification fields, but only while cityCode is "000000": sendRealTime sets icon,
     * weather, air, temperature and place, and sendForecast sets the temperature range. The bean
     * is sent only from requestDataComplete.
     */
    private val bean = NotifcationBean()

    override fun createModule() = WeatherModule()

    /**
     * Also the Gson shape that requestDataComplete stores under the city code and getSaveWeather
     * reads back.
     */
    class Weather {
        var realTime: RealTimeResult? = null
        var forecast: ForecastBeanResult? = null
    }

    /**
     * One half of a pair with getRealTime, and callers are expected to issue both for the same
     * cityCode. Whichever success arrives second triggers requestDataComplete, while the forecast
     * reaches the view right away.
     */
    fun getWeatherForecast(latitude: String, longitude: String, cityCode: String) {
        this.cityCode = cityCode
        LogUtils.e("getWeatherForecast latitude==$latitude,longitude==$longitude")
        getModule().getWeatherForecast(latitude, longitude, object : OnResultObjectCallBack<ForecastBeanResult>() {
            override fun onSuccess(
                success: Boolean,
                code: Int,
                msg: String?,
                tag: Any?,
                response: ForecastBeanResult?
            ) {
                LogUtils.e("getWeatherForecast onSuccess response==$response")
                // Put back the code this request was made with, because a later request may have
                // overwritten the field, and sendForecast and requestDataComplete both read it.
                this@WeatherPresenter.cityCode = cityCode
                if (success && response != null) {
                    sendForecast(response)
                    weather.forecast = response
                    // Completion waits for the other half. For example, if real-time arrives first
                    // it only stores itself, and this forecast success then finds it and
                    // completes.
                    if (weather.realTime != null) {
                        requestDataComplete()
                    }
                } else {
                    // On a failed or empty response the view gets an error and the buffer's halves
                    // are left as they were, so nothing is saved for this pair.
                    view.onError("请求失败")
                }
            }

            override fun onFailure(tag: Any?, e: Exception?) {
                view.onError("请求失败 e==${e?.message}")
            }

            override fun onCompleted() {
            }
        })
    }

    /**
     * Mirror of getWeatherForecast for the real-time half, and it takes the same steps in the same
     * order.
     */
    fun getRealTime(latitude: String, longitude: String, cityCode: String) {
        this.cityCode = cityCode
        getModule().getRealTime(latitude, longitude, object : OnResultObjectCallBack<RealTimeResult>() {
            override fun onSuccess(
                success: Boolean,
                code: Int,
                msg: String?,
                tag: Any?,
                response: RealTimeResult?
            ) {
                LogUtils.e("getRealTime onSuccess response==$response")
                this@WeatherPresenter.cityCode = cityCode
                if (success && response != null) {
                    sendRealTime(response)
                    weather.realTime = response
                    if (weather.forecast != null) {
                        requestDataComplete()
                    }
                } else {
                    view.onError("请求失败")
                }
            }

            override fun onFailure(tag: Any?, e: Exception?) {
                view.onError("请求失败 e==${e?.message}")
            }

            override fun onCompleted() {
            }
        })
    }

    /**
     * Single request that yields both halves. It converts the response and completes the pair at
     * once, without waiting for any other call.
     */
    fun getAllWeather(province: String, city: String, district: String?, cityCode: String) {
        this.cityCode = cityCode
        getModule().getAllWeather(
            province,
            city,
            district,
            object : OnResultWeatherObjectCallBack<AllWeatherBean>() {
                override fun onSuccess(
                    success: Boolean,
                    code: Int,
                    msg: String?,
                    tag: Any?,
                    response: AllWeatherBean?
                ) {
                    // Restoring cityCode here serves the same purpose as in the paired requests.
                    LogUtils.e("getRealTime onSuccess response==$response")
                    this@WeatherPresenter.cityCode = cityCode
                    if (success && response != null) {
                        val realTimeResult = getRealTimeResult(response)
                        val forecastBeanResult = getForecastBeanResult(response)
                        sendRealTime(realTimeResult)
                        // forecastBeanResult can be null when the response lacks hourly or daily
                        // lists. sendForecast then returns without updating the view, and a null
                        // forecast is saved.
                        sendForecast(forecastBeanResult)
                        weather.realTime = realTimeResult
                        weather.forecast = forecastBeanResult
                        requestDataComplete()
                    } else {
                        view.onError("请求失败")
                        // Retry once without the county when the air data is missing or invalid
                        if (!district.isNullOrEmpty() && (response?.data?.air?.co == null || response?.data?.air?.co == "?")) {
                            getAllWeather(province, city, null, cityCode)
                        }
                    }
                }

                override fun onFailure(tag: Any?, e: Exception?) {
                    view.onError("请求失败 e==${e?.message}")
                }

                override fun onCompleted() {
                }
            })
    }

    private fun getRealTimeResult(dataBean: AllWeatherBean): RealTimeResult {
        val realTimeResult = RealTimeResult()
        realTimeResult.status = "ok"
        realTimeResult.result = RealTimeResult.ResultBean()
        realTimeResult.result.status = "ok"
        realTimeResult.result.o3 = dataBean.data?.air?.o3?.toDoubleOrNull() ?: 0.0
        realTimeResult.result.co = dataBean.data?.air?.co?.toDoubleOrNull() ?: 0.0
        realTimeResult.result.temperature = dataBean.data?.observe?.degree?.toDouble() ?: 0.0
        realTimeResult.result.pm10 = dataBean.data?.air?.pm10?.toDoubleOrNull() ?: 0.0
        realTimeResult.result.skycon = dataBean.data?.observe?.weather_code
        realTimeResult.result.aqi = dataBean.data?.air?.aqi ?: 0.0
        realTimeResult.result.humidity = dataBean.data?.observe?.humidity?.toDouble() ?: 0.0
        realTimeResult.result.so2 = dataBean.data?.air?.so2?.toDoubleOrNull() ?: 0.0
        realTimeResult.result.ultraviolet.desc = dataBean.data?.index?.ultraviolet?.info
        // No UV number is taken from the response, so the view always receives 0 for the index and
        // only the text description.
        realTimeResult.result.ultraviolet.index = 0.0
        realTimeResult.result.pm25 = dataBean.data?.air?.pm2_5?.toDoubleOrNull() ?: 0.0
        realTimeResult.result.no2 = dataBean.data?.air?.no2?.toDoubleOrNull() ?: 0.0
        realTimeResult.result.wind.wind_power = dataBean.data?.observe?.wind_power
        realTimeResult.result.wind.wind_direction_name = dataBean.data?.observe?.wind_direction_name
        realTimeResult.result.weather = dataBean.data?.observe?.weather
        return realTimeResult
    }

    /**
     * Returns null unless both the 1-hour and 24-hour lists are non-empty. The astro list is
     * filled from every fieldRise entry, with none skipped.
     */
    private fun getForecastBeanResult(
        dataBean: AllWeatherBean
    ): ForecastBeanResult? {
        val fieldForecasts1H = dataBean.data?.fieldForecast1H
        if (fieldForecasts1H.isNullOrEmpty()) return null
        val forecastBeanResult = ForecastBeanResult()
        // Stored in seconds; sendForecast starts its weekday calendar from this value.
        forecastBeanResult.server_time = System.currentTimeMillis() / 1000
        // Starts at 1, so entry 0 is dropped. For example, 25 hourly entries give 24 hourly rows,
        // and temperature and weather stay index-aligned.
        for (index in 1 until fieldForecasts1H.size) {
            val hour = fieldForecasts1H[index]
            forecastBeanResult.result.hourly.temperature.add(
                ForecastBeanResult.ResultBean.HourlyBean.TemperatureBean(
                    hour.degree.toDouble(),
                    hour.update_time
                )
            )
            forecastBeanResult.result.hourly.weather.add(hour.weather)
        }
        val fieldForecasts24H = dataBean.data?.fieldForecast24H
        if (fieldForecasts24H.isNullOrEmpty()) return null
        for (k in 0 until fieldForecasts24H.size) {
            // The first daily entry is skipped, so 8 entries give 7 rows. Row 0 then comes from
            // the response's second day.
            if (k == 0) {
                continue
            }
            // Caps the daily rows at 24, and the remaining entries are ignored.
            if (forecastBeanResult.result.daily.temperature.size < 24) {
                val day = fieldForecasts24H[k]
                forecastBeanResult.result.daily.temperature.add(
                    ForecastBeanResult.ResultBean.DailyBean.TemperatureBeanX(
                        day.time,
                        day.max_degree.toDouble(),
                        day.min_degree.toDouble()
                    )
                )
                forecastBeanResult.result.daily.skycon.add(
                    ForecastBeanResult.ResultBean.DailyBean.SkyconBeanX(
                        day.day_weather_code,
                        day.day_weather
                    )
                )
            } else {
                break
            }
        }

        // Each astro entry is built from the time, sunset and sunrise of one fieldRise entry.
        dataBean.data?.fieldRise?.forEach {
            forecastBeanResult.result.daily.astro.add(
                ForecastBeanResult.ResultBean.DailyBean.AstroBean(
                    it.time,
                    ForecastBeanResult.ResultBean.DailyBean.AstroBean.SunsetBean(it.sunset),
                    ForecastBeanResult.ResultBean.DailyBean.AstroBean.SunriseBean(it.sunrise)
                )
            )
        }
        return forecastBeanResult
    }

    /**
     * Every success path calls sendRealTime and sendForecast before this, so the bean already
     * holds this response's fields when the notification is sent.
     */
    private fun requestDataComplete() {
        if (cityCode == "000000") {
            WeatherNotification(context!!, bean).sendNotification("", "")
        }
        // Saves before clearing, because the JSON must hold both halves. A null half is serialized
        // as absent.
        SPUtil.getInstance().putString(cityCode, Gson().toJson(weather))
        // The pair is persisted once; the next requests start a fresh one.
        weather.realTime = null
        weather.forecast = null
    }

    /**
     * Returns early on null. Otherwise it builds the daily list and the hourly list, then passes
     * both to the view in one call together with the raw response and sunrise and sunset.
     */
    private fun sendForecast(response: ForecastBeanResult?) {
        if (response == null) {
            return
        }

        val futureDayWeatherList = mutableListOf<FutureDayWeather>()
        // server_time is in seconds (currentTimeMillis / 1000 when built locally). The calendar
        // starts at it and advances after each row, so index f from 2 up gets the weekday of
        // server date + f.
        val cal = DateUtils.getCalendar(response.server_time.toString())
        for (f in response.result.daily.temperature.indices) {
            val dailyBean = response.result.daily.temperature[f]
            // Row 0 gets today's label and row 1 tomorrow's label. Later rows read the calendar,
            // so at f=2 it has advanced twice and names the weekday of server date + 2.
            val day: String = when (f) {
                0 -> {
                    if (cityCode == "000000") {
                        // toInt truncates, so a min of 18.6 and a max of 27.2 give "18/27℃".
                        bean.wenduInterval =
                            "${dailyBean.min.toInt()}/${dailyBean.max.toInt()}℃"
                    }
                    "今天"
                }
                1 -> {
                    "明天"
                }
                else -> {
                    WeatherUtils.getWeek(cal.get(Calendar.DAY_OF_WEEK))
                }
            }
            val date = dailyBean.date
            // skycon is indexed by the same f, and getForecastBeanResult adds to both lists in the
            // same loop.
            val weatherInfo = WeatherUtils.getWeatherStatus(response.result.daily.skycon[f])
            // Each day gets the AQI label for 0, because no daily air value is read.
            val aqiInfo = WeatherUtils.getAqi(0)
            val minTemp = dailyBean.min
            val maxTemp = dailyBean.max
            // Advances the calendar after the label is chosen, which keeps rows two or more in
            // step with their index.
            cal.add(Calendar.DATE, 1)
            LogUtils.e("天气预报请求接口 day==${day}  weather==${weatherInfo}")
            futureDayWeatherList.add(
                FutureDayWeather(
                    day,
                    date,
                    weatherInfo,
                    aqiInfo,
                    minTemp.toInt(),
                    maxTemp.toInt()
                )
            )

        }

        val hourList = mutableListOf<HourForeCast>()
        for (h in response.result.hourly.temperature.indices) {
            val hourForeCast = HourForeCast()
            val datetime: String = response.result.hourly.temperature[h].datetime
            // Hourly datetimes must match yyyyMMddHHmmss for the hour to be read.
            hourForeCast.hour = TimeUtils.getHoursByString(datetime, "yyyyMMddHHmmss")
            hourForeCast.temp = response.result.hourly.temperature[h].value.toInt()
            // weather[h] matches temperature[h] because both are added in one loop.
            hourForeCast.weatherCondition = response.result.hourly.weather[h]
            hourList.add(hourForeCast)
        }

        view.showFutureWeather(
            response,
            SunInfo(response.result.daily.astro.getOrNull(0)?.sunrise?.time, response.result.daily.astro.getOrNull(0)?.sunset?.time),
            futureDayWeatherList,
            hourList
        )

    }

    private fun sendRealTime(response: RealTimeResult) {
        if (cityCode == "000000") {
            // A skycon with no entry in Constants.mapIcon falls back to the launcher icon.
            bean.srcId = Constants.mapIcon[response.result?.skycon]
                ?: R.mipmap.ic_launcher
            bean.weather = response.result.weather
            // Combines the AQI label with the raw value, so an aqi of 57.0 gives the label for 57
            // followed by " 57.0".
            bean.air =
                "${WeatherUtils.getAqi(response.result!!.aqi.toInt())} ${response.result!!.aqi}"
            bean.wendu = response.result?.temperature.toString()
            // Takes the first entry of HomeActivity.mCities, or an empty string when the list is
            // empty.
            bean.local = HomeActivity.mCities.firstOrNull()?.name ?: ""
        }
        view.showRealTime(
            response,
            WindInfoBean(
                response.result!!.wind.wind_direction_name,
                response.result!!.wind.wind_power,
                response.result!!.humidity
            ),
            AqiInfoBean(
                response.result!!.aqi.toInt(),
                WeatherUtils.getAqi(response.result!!.aqi.toInt()),
                response.result!!.pm25.toInt(),
                response.result!!.pm10.toInt(),
                response.result!!.so2.toInt(),
                response.result!!.no2.toInt(),
                response.result!!.co,
                response.result!!.ultraviolet.index.toInt(),
                response.result!!.ultraviolet.desc
            )
        )

    }

    /**
     * Returns the in-memory pair when both halves are set. Otherwise it loads the JSON saved for
     * the current cityCode and copies both halves, nulls included, into the shared buffer. After
     * such a load, the completion check of a later success can find the other half already
     * present.
     */
    private fun getSaveWeather(): Weather {
        if (weather.forecast != null && weather.realTime != null) {
            return weather
        }
        val saveData = SPUtil.getInstance().getString(cityCode)
        if (saveData != null && saveData.isNotEmpty()) {
            val fromJsonWeather = GsonUtils.parseObject(saveData, Weather::class.java)
            if (fromJsonWeather != null) {
                weather.forecast = fromJsonWeather.forecast
                weather.realTime = fromJsonWeather.realTime
            }
        }
        return weather
    }
}
