/*
 * Read-only holder of msg and data; nothing in the class sets them.
 */
package com.lorvetro.module.bean;

public class DataBean {
    private String msg;
    private String data;

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
