// Stand-in for the GDT ad SDK's GDTAdSdk (com.qq.e.comm.managers): start succeeds; no ad ever fills.
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTAdSdk {

    public static String appId;

    public static void initWithoutStart(Context context, String appId) {
        GDTAdSdk.appId = appId;
    }

    public static void start(OnStartListener listener) {
        listener.onStartSuccess();
    }

    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception e);
    }
}
