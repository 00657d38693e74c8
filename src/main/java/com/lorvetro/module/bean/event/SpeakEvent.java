/*
 * Carries a city name and an isFinish flag, both set by the constructor.
 */
package com.lorvetro.module.bean.event;

public class SpeakEvent {
    public String cityName;
    public boolean isFinish;

    public SpeakEvent(String cityName, boolean isFinish) {
        this.cityName = cityName;
        this.isFinish = isFinish;
    }

}
