package com.lorvetro.module.qqweather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The weather server's answer for one place; AllWeatherBean names the same class. */
public class WeatherBean {
    public int status;
    public String message;
    public Data data;

    public static class Data {
        public Observe observe;
        public Air air;
        public Index index;
        @SerializedName("forecast_1h")
        public List<Forecast1hBean> fieldForecast1H;
        @SerializedName("forecast_24h")
        public List<Forecast24hBean> fieldForecast24H;
        @SerializedName("rise")
        public List<RiseBean> fieldRise;

        public static class Observe {
            public String degree;
            public String humidity;
            public String weather;
            public String weather_code;
            public String wind_direction_name;
            public String wind_power;
        }

        public static class Air {
            public double aqi;
            public String pm2_5;
            public String pm10;
            public String so2;
            public String no2;
            public String o3;
            public String co;
        }

        public static class Index {
            public Ultraviolet ultraviolet;

            public static class Ultraviolet {
                public String info;
            }
        }

        public static class Forecast1hBean {
            public String update_time;
            public String degree;
            public String weather;
            public String weather_code;
            @SerializedName("is_day")
            public boolean isDay;
        }

        public static class Forecast24hBean {
            public String time;
            public String max_degree;
            public String min_degree;
            public String day_weather;
            public String day_weather_code;
            public String day_wind_direction;
            public String day_wind_power;
            public String night_weather;
            public String night_wind_direction;
            public String night_wind_power;
        }

        public static class RiseBean {
            public String time;
            public String sunrise;
            public String sunset;
        }
    }
}
