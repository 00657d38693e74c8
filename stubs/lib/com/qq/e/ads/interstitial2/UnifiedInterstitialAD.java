// Stand-in for the GDT ad SDK's UnifiedInterstitialAD (com.qq.e.ads.interstitial2): never fills.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {

    private final UnifiedInterstitialADListener listener;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onNoAD(AdError.NO_AD));
    }

    /**
     * Empty body here; the SDK displays the loaded interstitial.
     */
    public void show() {
    }

    public void destroy() {
    }
}
