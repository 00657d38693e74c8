/*
 * Loads Pangle ads through an AdNative made on the set activity and reports through shown() and
 * end(). The splash uses its own listener. Banner, insert and native ads share one express
 * listener, which keeps the first ad in ads under its type and renders it. The insert is then
 * shown over the activity, while other views go into container. setActivity must come before load,
 * and destroy(type) destroys the kept express ad of that type.
 */
package com.elvitor.ad.manager

import android.app.Activity
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.bytedance.sdk.openadsdk.TTSplashAd

/**
 * Loads Pangle (TT) ads for one activity: shown() once an ad is on screen, end() when none
 * comes or the splash is over.
 */
class TT_AD : AD.Sdk {

    /**
     * Set by setActivity; load calls end() at once while it is null.
     */
    private var activity: Activity? = null

    // the express ads this loader made, for destroy
    private val ads = HashMap<AD.AdType, TTNativeExpressAd>()

    override fun setActivity(activity: Activity) {
        this.activity = activity
    }

    override fun load(type: AD.AdType, codeId: String, container: ViewGroup?, shown: () -> Unit, end: () -> Unit) {
        val activity = activity ?: return end()
        val adNative = TTAdSdk.getAdManager().createAdNative(activity)
        val slot = AdSlot.Builder().setCodeId(codeId).build()
        // The splash returns early and is not kept in ads, so destroy(SPLASH) does nothing.
        if (type == AD.AdType.SPLASH) {
            adNative.loadSplashAd(slot, object : TTAdNative.SplashAdListener {
                // An error, a timeout, a skip and the end of the countdown all call end(), which
                // on the start page moves on.
                override fun onError(code: Int, message: String?) = end()
                override fun onTimeout() = end()
                override fun onSplashAdLoad(ad: TTSplashAd) {
                    ad.setSplashInteractionListener(object : TTSplashAd.AdInteractionListener {
                        override fun onAdSkip() = end()
                        override fun onAdTimeOver() = end()
                    })
                    container?.removeAllViews()
                    container?.addView(ad.splashView)
                    shown()
                }
            }, 3000)
            return
        }
        val listener = object : TTAdNative.NativeExpressAdListener {
            override fun onError(code: Int, message: String?) = end()
            override fun onNativeExpressAdLoad(list: MutableList<TTNativeExpressAd>?) {
                val ad = list?.firstOrNull() ?: return end()
                // Kept under its type for destroy; a later ad of the same type takes its place in
                // the map.
                ads[type] = ad
                ad.render()
                // An insert is shown over the activity; banner and native views replace whatever
                // the container holds.
                if (type == AD.AdType.INSERT) {
                    ad.showInteractionExpressAd(activity)
                } else {
                    container?.removeAllViews()
                    container?.addView(ad.expressAdView)
                }
                shown()
            }
        }
        // SPLASH has already returned, so the else branch covers NATIVE.
        when (type) {
            AD.AdType.BANNER -> adNative.loadBannerExpressAd(slot, listener)
            AD.AdType.INSERT -> adNative.loadInteractionExpressAd(slot, listener)
            else -> adNative.loadNativeExpressAd(slot, listener)
        }
    }

    override fun destroy(type: AD.AdType) {
        // Removing first makes a second destroy of the same type do nothing.
        ads.remove(type)?.destroy()
    }
}
