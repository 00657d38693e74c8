package com.lorvetro.module.bean.locate;

import com.lorvetro.module.weatherutil.WeatherUtils;

import java.io.Serializable;

/** What a city page last showed: its list row and the spoken report read it. */
public class HeaderBean implements Serializable {
    public String address;
    public WeatherUtils.WeatherStatus weather;
    public int currTemp;
    public int aqi;
    public String aqiStr;
    public String hourForecast;
}
