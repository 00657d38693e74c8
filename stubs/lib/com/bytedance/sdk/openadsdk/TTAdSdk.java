// Stand-in for the Pangle SDK's TTAdSdk (com.bytedance.sdk.openadsdk): init succeeds; no ad ever fills.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {

    private static final TTAdManager MANAGER = new TTAdManager();

    public static void init(Context context, String appId, Callback callback) {
        callback.success();
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }
}
