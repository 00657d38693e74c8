/*
 * Holds the icon resource and text values that WeatherNotification copies into the weather
 * notification's views.
 */
package com.lorvetro.module.notification

class NotifcationBean {

    var srcId = 0

    /**
     * 通知栏显示的温度
     */
    var wendu = ""

    /**
     * 通知栏显示的温度范围
     */
    var wenduInterval = ""

    /**
     * 通知栏显示的天气
     */
    var weather = ""

    /**
     * 通知栏显示的空气质量
     */
    var air = ""

    /**
     * 通知栏显示的城市
     */
    var local = ""

}
