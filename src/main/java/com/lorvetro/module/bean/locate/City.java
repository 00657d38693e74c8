package com.lorvetro.module.bean.locate;

import java.io.Serializable;

public class City implements Serializable {
    public String name;
    public String code;
    public String province;
    public String city;
    public String district;
    public String affiliation;
    public boolean isLocate;
    public boolean isChecked;

    public City() {
    }

    public City(String name, String code, String province, String city, String district, String affiliation) {
        this.name = name;
        this.code = code;
        this.province = province;
        this.city = city;
        this.district = district;
        this.affiliation = affiliation;
    }
}
