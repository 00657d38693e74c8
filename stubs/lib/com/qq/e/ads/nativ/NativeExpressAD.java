// Stand-in for the GDT ad SDK's NativeExpressAD (com.qq.e.ads.nativ): never fills.
package com.qq.e.ads.nativ;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

import java.util.List;

public class NativeExpressAD {

    private final NativeExpressADListener listener;

    public NativeExpressAD(Activity activity, String posId, NativeExpressADListener listener) {
        this.listener = listener;
    }

    /**
     * The count is ignored here; the SDK requests up to that many ads.
     */
    public void loadAD(int count) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onNoAD(AdError.NO_AD));
    }

    public interface NativeExpressADListener {
        void onADLoaded(List<NativeExpressADView> list);

        void onNoAD(AdError error);
    }
}
