/*
 * Loads and shows GDT ads of each type and reports through two callbacks: shown() once an ad is on
 * screen, and end() when no ad comes or, for the splash, when it is dismissed. setActivity must
 * run before load, or load calls end() at once. Banner, insert and native loads leave a release
 * action in releases, keyed by type, which destroy(type) runs once and drops.
 */
package com.elvitor.ad.manager

import android.app.Activity
import android.view.ViewGroup
import com.qq.e.ads.banner2.UnifiedBannerADListener
import com.qq.e.ads.banner2.UnifiedBannerView
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError

/**
 * Loads GDT (Tencent) ads for one activity: shown() once an ad is on screen, end() when none
 * comes or the splash is over.
 */
class GDT_AD : AD.Sdk {

    /**
     * Set by setActivity before loading; every ad is built on it.
     */
    private var activity: Activity? = null

    // how to release each ad this loader made
    private val releases = HashMap<AD.AdType, () -> Unit>()

    override fun setActivity(activity: Activity) {
        this.activity = activity
    }

    override fun load(type: AD.AdType, posId: String, container: ViewGroup?, shown: () -> Unit, end: () -> Unit) {
        // With no activity there is nothing to build on, so the caller moves on at once.
        val activity = activity ?: return end()
        when (type) {
            // The SDK shows the splash straight into container. No release action is kept for it,
            // so destroy(SPLASH) does nothing.
            AD.AdType.SPLASH -> SplashAD(activity, posId, object : SplashADListener {
                override fun onADPresent() = shown()
                override fun onADDismissed() = end()
                override fun onNoAD(error: AdError?) = end()
            }, 3000).fetchAndShowIn(container)
            AD.AdType.BANNER -> {
                val view = UnifiedBannerView(activity, posId, object : UnifiedBannerADListener {
                    override fun onADReceive() = shown()
                    override fun onNoAD(error: AdError?) = end()
                })
                // The banner view is placed before loadAD, so it fills in when the ad arrives;
                // with no container it is loaded but never added.
                container?.addView(view)
                releases[type] = { view.destroy() }
                view.loadAD()
            }
            AD.AdType.INSERT -> {
                // Declared first so the listener can reach its own ad when onADReceive calls
                // show().
                var ad: UnifiedInterstitialAD? = null
                ad = UnifiedInterstitialAD(activity, posId, object : UnifiedInterstitialADListener {
                    override fun onADReceive() {
                        ad?.show()
                        shown()
                    }

                    override fun onNoAD(error: AdError?) = end()
                })
                // A later load of the same type replaces the stored action, so only the latest ad
                // of a type is released.
                releases[type] = { ad?.destroy() }
                ad.loadAD()
            }
            AD.AdType.NATIVE -> NativeExpressAD(activity, posId, object : NativeExpressAD.NativeExpressADListener {
                override fun onADLoaded(list: MutableList<NativeExpressADView>?) {
                    // A null or empty list counts as no ad.
                    val view = list?.firstOrNull() ?: return end()
                    // Clears the container so the new native view is the only one in it.
                    container?.removeAllViews()
                    container?.addView(view)
                    releases[type] = { view.destroy() }
                    view.render()
                    shown()
                }

                override fun onNoAD(error: AdError?) = end()
            }).loadAD(1)
        }
    }

    override fun destroy(type: AD.AdType) {
        // Removing before invoking makes a second destroy of the same type do nothing.
        releases.remove(type)?.invoke()
    }
}
