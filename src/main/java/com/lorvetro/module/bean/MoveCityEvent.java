/*
 * Carries two cities, from then to, set by the constructor in that order.
 */
package com.lorvetro.module.bean;

import com.lorvetro.module.bean.locate.City;

public class MoveCityEvent {
    public City from;
    public City to;

    public MoveCityEvent(City from, City to) {
        this.from = from;
        this.to = to;
    }
}
