/*
 * Mirrors a forecast reply: status, server_time and a result with forecast_keypoint, hourly
 * temperature and weather lists, and daily temperature, skycon and astro lists. Every nested
 * object and list starts non-null and empty on a new instance, so reading result.hourly or
 * result.daily gives empty lists rather than null.
 */
package com.lorvetro.module.bean.forecast;

import java.util.ArrayList;
import java.util.List;

public class ForecastBeanResult {
    public String status;
    public long server_time;
    public ResultBean result = new ResultBean();

    public static class ResultBean {
        public String forecast_keypoint;
        public HourlyBean hourly = new HourlyBean();
        public DailyBean daily = new DailyBean();

        public static class HourlyBean {
            /**
             * temperature and weather are separate lists, and nothing here keeps their lengths
             * equal, so an index valid in one may not be valid in the other.
             */
            public List<TemperatureBean> temperature = new ArrayList<>();
            public List<String> weather = new ArrayList<>();

            public static class TemperatureBean {
                /**
                 * Temperatures here are doubles, while HourForeCast.temp and FutureDayWeather's
                 * minTemp and maxTemp are ints.
                 */
                public double value;
                public String datetime;

                public TemperatureBean(double value, String datetime) {
                    this.value = value;
                    this.datetime = datetime;
                }
            }
        }

        public static class DailyBean {
            /**
             * Each daily entry carries its own date, so the three lists can be matched by date as
             * well as by position.
             */
            public List<TemperatureBeanX> temperature = new ArrayList<>();
            public List<SkyconBeanX> skycon = new ArrayList<>();
            public List<AstroBean> astro = new ArrayList<>();

            public static class TemperatureBeanX {
                public String date;
                public double max;
                public double min;

                /**
                 * Takes max before min, the reverse of FutureDayWeather's constructor. Example:
                 * (date, 30.0, 18.0) gives max 30.0 and min 18.0.
                 */
                public TemperatureBeanX(String date, double max, double min) {
                    this.date = date;
                    this.max = max;
                    this.min = min;
                }
            }

            /** value: weather code; weather: its text. */
            public static class SkyconBeanX {
                public String value;
                public String weather;

                public SkyconBeanX(String value, String weather) {
                    this.value = value;
                    this.weather = weather;
                }
            }

            public static class AstroBean {
                public String date;
                public SunsetBean sunset;
                public SunriseBean sunrise;

                /**
                 * Takes sunset before sunrise, the order of the fields.
                 */
                public AstroBean(String date, SunsetBean sunset, SunriseBean sunrise) {
                    this.date = date;
                    this.sunset = sunset;
                    this.sunrise = sunrise;
                }

                /**
                 * Each time is a plain string inside its own wrapper, read as sunset.time or
                 * sunrise.time.
                 */
                public static class SunsetBean {
                    public String time;

                    public SunsetBean(String time) {
                        this.time = time;
                    }
                }

                public static class SunriseBean {
                    public String time;

                    public SunriseBean(String time) {
                        this.time = time;
                    }
                }
            }
        }
    }
}
