package com.lorvetro.module.util;

import java.util.Locale;

public class OtherUtils {

    /**
     * Two decimals, e.g. 18.0 gives "18.00".
     */
    public static String moneyFormat(double money) {
        return String.format(Locale.US, "%.2f", money);
    }
}
