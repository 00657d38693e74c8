// Stand-in for the Baidu content SDK's CpuInfoManager (com.baidu.mobads): hands back the channel's content address.
package com.baidu.mobads;

import android.content.Context;

public class CpuInfoManager {

    public static void getCpuInfoUrl(Context context, String appId, int channel, UrlListener listener) {
        listener.onUrl("https://cpu.baidu.com/" + channel + "/" + appId);
    }

    public interface UrlListener {
        void onUrl(String url);
    }
}
