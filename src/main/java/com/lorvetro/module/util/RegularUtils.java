package com.lorvetro.module.util;

public class RegularUtils {

    /**
     * A mainland mobile number: 11 digits starting 13 to 19.
     */
    public static boolean validatePhoneNumber(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /**
     * 6 to 16 characters without spaces.
     */
    public static boolean isPassword(String pwd) {
        return pwd != null && pwd.matches("\\S{6,16}");
    }
}
