/*
 * Gives qqweather's WeatherBean the name AllWeatherBean in this package.
 */
package com.lorvetro.module.bean

typealias AllWeatherBean = com.lorvetro.module.qqweather.WeatherBean
