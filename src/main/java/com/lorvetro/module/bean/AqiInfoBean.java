/*
 * Holds aqiProgress and aqiMsg, the readings pm25, pm10, so2, no2 and co, and ultraviolet with
 * ultravioletMsg. The constructor sets all nine public fields in that order; co is the only
 * double.
 */
package com.lorvetro.module.bean;

public class AqiInfoBean {
    public int aqiProgress;
    public String aqiMsg;
    public int pm25;
    public int pm10;
    public int so2;
    public int no2;
    public double co;
    public int ultraviolet;
    public String ultravioletMsg;

    public AqiInfoBean(int aqiProgress, String aqiMsg, int pm25, int pm10, int so2, int no2, double co,
                       int ultraviolet, String ultravioletMsg) {
        this.aqiProgress = aqiProgress;
        this.aqiMsg = aqiMsg;
        this.pm25 = pm25;
        this.pm10 = pm10;
        this.so2 = so2;
        this.no2 = no2;
        this.co = co;
        this.ultraviolet = ultraviolet;
        this.ultravioletMsg = ultravioletMsg;
    }
}
