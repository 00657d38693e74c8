/*
 * Sunrise and sunset as strings, set by the constructor in that order.
 */
package com.lorvetro.module.bean;

public class SunInfo {
    public String sunrise;
    public String sunset;

    public SunInfo(String sunrise, String sunset) {
        this.sunrise = sunrise;
        this.sunset = sunset;
    }
}
