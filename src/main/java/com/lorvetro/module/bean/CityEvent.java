/*
 * Carries a City; isDelete starts false and the constructor leaves it for the sender to set.
 */
package com.lorvetro.module.bean;

import com.lorvetro.module.bean.locate.City;

public class CityEvent {
    public City city;
    public boolean isDelete;

    public CityEvent(City city) {
        this.city = city;
    }
}
