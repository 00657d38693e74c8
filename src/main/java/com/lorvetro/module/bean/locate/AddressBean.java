package com.lorvetro.module.bean.locate;

import java.io.Serializable;

public class AddressBean implements Serializable {
    public City city;
    public HeaderBean header;
}
