/*
 * Adds display helpers to WeatherBean forecast items. winDirection turns a numeric wind code into
 * a Chinese direction name. The icon properties look up a drawable by weather code through
 * reflection. The remaining properties give camelCase names to the snake_case fields.
 */
package com.lorvetro.module.qqweather

import com.lorvetro.module.R

/**
 * Codes 0 and 8 both give north; any other text is kept and followed by 风向, e.g. "9" becomes
 * "9风向".
 */
fun String.winDirection(): String  = when (this) {

    "0" -> "北风"
    "1" -> "东北风"
    "2" -> "东风"
    "3" -> "东南风"
    "4" -> "南风"
    "5" -> "西南风"
    "6" -> "西风"
    "7" -> "西北风"
    "8" -> "北风"
    else -> "${this}风向"
}

val WeatherBean.Data.Forecast24hBean.dayWeather: String
    get() = day_weather

// 按天气代码反射查找图标资源，找不到时使用默认图标
private fun getWeatherIcon(code: String, isDay: Boolean = true): Int {
    return try {
        // The field name is built from the code, e.g. code "01" by day reads ic_day_01; a missing
        // field throws, and the catch returns ic_day_00 even for night lookups.
        if (isDay) R.drawable::class.java.getField("ic_day_$code").getInt(null)
        else R.drawable::class.java.getField("ic_night_$code").getInt(null)
    } catch (e: Exception) {
        R.drawable.ic_day_00
    }
}

/**
 * Takes isDay from the hourly item itself, so night hours use the ic_night_ drawables.
 */
val WeatherBean.Data.Forecast1hBean.weatherIcon: Int
    get() = getWeatherIcon(weather_code, isDay)

/**
 * Daily forecasts always use the day drawables, whatever the night weather is.
 */
val WeatherBean.Data.Forecast24hBean.dayWeatherIcon: Int
    get() = getWeatherIcon(day_weather_code, true)

val WeatherBean.Data.Forecast24hBean.dayWindDirection: String
    get() = day_wind_direction

val WeatherBean.Data.Forecast24hBean.dayWindPower: String
    get() = day_wind_power

val WeatherBean.Data.Forecast24hBean.maxDegree: String
    get() = max_degree

val WeatherBean.Data.Forecast24hBean.minDegree: String
    get() = min_degree

val WeatherBean.Data.Forecast24hBean.nightWeather: String
    get() = night_weather

val WeatherBean.Data.Forecast24hBean.nightWindDirection: String
    get() = night_wind_direction

val WeatherBean.Data.Forecast24hBean.nightWindPower: String
    get() = night_wind_power
