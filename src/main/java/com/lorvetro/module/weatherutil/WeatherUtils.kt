package com.lorvetro.module.weatherutil

import com.lorvetro.module.R
import com.lorvetro.module.base.Constants
import com.lorvetro.module.bean.forecast.ForecastBeanResult
import java.io.Serializable
import java.util.Calendar

object WeatherUtils {

    /**
     * A day's weather text and icon.
     */
    class WeatherStatus(val weather: String?, val iconRes: Int) : Serializable

    private val weeks = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")

    private val directions = arrayOf("北风", "东北风", "东风", "东南风", "南风", "西南风", "西风", "西北风")

    /**
     * For a Calendar.DAY_OF_WEEK value.
     */
    fun getWeek(dayOfWeek: Int): String = weeks[(dayOfWeek - Calendar.SUNDAY) % 7]

    fun getWeatherStatus(skycon: ForecastBeanResult.ResultBean.DailyBean.SkyconBeanX): WeatherStatus {
        return WeatherStatus(skycon.weather ?: Constants.map[skycon.value],
            Constants.mapIcon[skycon.value] ?: R.drawable.ic_day_00)
    }

    /**
     * The air quality level of an AQI value.
     */
    fun getAqi(aqi: Int): String = when {
        aqi <= 50 -> "优"
        aqi <= 100 -> "良"
        aqi <= 150 -> "轻度污染"
        aqi <= 200 -> "中度污染"
        aqi <= 300 -> "重度污染"
        else -> "严重污染"
    }

    /**
     * The wind of a direction in degrees (0 north, clockwise).
     */
    fun getWindDirection(degree: Int): String = directions[Math.floorMod(degree + 22, 360) / 45 % 8]
}
