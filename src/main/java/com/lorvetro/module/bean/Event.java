/*
 * Has no fields or methods, so an instance carries only its type.
 */
package com.lorvetro.module.bean;

public class Event {
}
