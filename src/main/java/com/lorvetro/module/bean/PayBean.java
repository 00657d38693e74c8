/*
 * One payment option. code, day, time, money, subject and body are fixed at construction, and
 * select is the only field with a setter. The empty constructor leaves the strings null, money 0.0
 * and select false.
 */
package com.lorvetro.module.bean;

public class PayBean {
    private String code;
    private String day;
    private String time;
    private double money;
    private boolean select;
    private String subject;
    private String body;

    public PayBean() {
    }

    /**
     * Arguments go to the fields in their declared order.
     */
    public PayBean(String code, String day, String time, double money, boolean select, String subject, String body) {
        this.code = code;
        this.day = day;
        this.time = time;
        this.money = money;
        this.select = select;
        this.subject = subject;
        this.body = body;
    }

    public String getCode() {
        return code;
    }

    public String getDay() {
        return day;
    }

    public String getTime() {
        return time;
    }

    public double getMoney() {
        return money;
    }

    public boolean getSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }
}
