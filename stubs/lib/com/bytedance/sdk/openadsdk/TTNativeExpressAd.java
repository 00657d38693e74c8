// Stand-in for the Pangle SDK's TTNativeExpressAd (com.bytedance.sdk.openadsdk); the stand-in never loads one.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;

public interface TTNativeExpressAd {

    void render();

    void showInteractionExpressAd(Activity activity);

    View getExpressAdView();

    void destroy();
}
