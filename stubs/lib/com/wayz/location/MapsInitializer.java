// Stand-in for the Wayz location SDK's MapsInitializer (com.wayz.location): records the privacy answers.
package com.wayz.location;

import android.content.Context;

public class MapsInitializer {

    public static boolean privacyShown;
    public static boolean privacyAgreed;

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyShown = isContains && isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }
}
