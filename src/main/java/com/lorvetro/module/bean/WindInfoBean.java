/*
 * Wind direction and speed as strings plus humidity as a double, all set by the constructor.
 */
package com.lorvetro.module.bean;

public class WindInfoBean {
    public String dir;
    public String speed;
    public double humidity;

    public WindInfoBean(String dir, String speed, double humidity) {
        this.dir = dir;
        this.speed = speed;
        this.humidity = humidity;
    }
}
