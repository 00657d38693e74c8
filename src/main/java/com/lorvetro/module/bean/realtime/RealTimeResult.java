package com.lorvetro.module.bean.realtime;

public class RealTimeResult {
    public String status;
    public ResultBean result;

    public static class ResultBean {
        public String status;
        public double temperature;
        public String skycon;
        public String weather;
        public double humidity;
        public double aqi;
        public double pm25;
        public double pm10;
        public double o3;
        public double so2;
        public double no2;
        public double co;
        public UltravioletBean ultraviolet = new UltravioletBean();
        public WindBean wind = new WindBean();

        public static class UltravioletBean {
            public double index;
            public String desc;
        }

        public static class WindBean {
            public double direction;
            public String wind_power;
            public String wind_direction_name;
        }
    }
}
