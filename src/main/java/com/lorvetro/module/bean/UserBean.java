/*
 * Holds a msg and a nested DataBean with id, vip and vipexpiretime, none of which this code sets.
 * The nested DataBean is its own class, not the DataBean of this package.
 */
package com.lorvetro.module.bean;

public class UserBean {
    private String msg;
    private DataBean data;

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private int vip;
        private String vipexpiretime;

        public int getId() {
            return id;
        }

        public int getVip() {
            return vip;
        }

        public String getVipexpiretime() {
            return vipexpiretime;
        }
    }
}
