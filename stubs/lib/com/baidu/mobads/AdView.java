// Stand-in for the Baidu ad SDK's AdView (com.baidu.mobads): only records the app id; no ad is shown.
package com.baidu.mobads;

import android.content.Context;

public class AdView {

    public static String appSid;

    public static void setAppSid(Context context, String appSid) {
        AdView.appSid = appSid;
    }
}
