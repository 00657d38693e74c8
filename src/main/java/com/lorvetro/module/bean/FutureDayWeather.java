/*
 * One forecast day: day and date labels, weather as a WeatherUtils.WeatherStatus, an airCondition
 * text, and minTemp and maxTemp as ints. The constructor sets all six fields in that order, min
 * before max.
 */
package com.lorvetro.module.bean;

import com.lorvetro.module.weatherutil.WeatherUtils;

public class FutureDayWeather {
    public String day;
    public String date;
    public WeatherUtils.WeatherStatus weather;
    public String airCondition;
    public int minTemp;
    public int maxTemp;

    public FutureDayWeather(String day, String date, WeatherUtils.WeatherStatus weather, String airCondition,
                            int minTemp, int maxTemp) {
        this.day = day;
        this.date = date;
        this.weather = weather;
        this.airCondition = airCondition;
        this.minTemp = minTemp;
        this.maxTemp = maxTemp;
    }
}
