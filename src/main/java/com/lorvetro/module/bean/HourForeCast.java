/*
 * One hour's entry: an hour label, temp as an int and a weatherCondition text, each unset until
 * assigned.
 */
package com.lorvetro.module.bean;

public class HourForeCast {
    public String hour;
    public int temp;
    public String weatherCondition;
}
