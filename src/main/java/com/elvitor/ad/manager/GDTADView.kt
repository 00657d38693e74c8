package com.elvitor.ad.manager

import com.elvitor.ad.bean.AdPage

/**
 * Shows a page's ads through the GDT SDK; end runs when no ad comes or the splash is over.
 */
class GDTADView(private val keys: AdPage.Advertisement_, private val end: () -> Unit) : AbsADParent() {

    private val gdt = GDT_AD()

    override fun showAdView(type: AD.AdType) {
        val activity = activity ?: return end()
        gdt.setActivity(activity)
        val posId = when (type) {
            AD.AdType.SPLASH -> keys.kGDTMobSDKKaiPingKey
            AD.AdType.INSERT -> keys.kGDTMobSDKChaPingKey
            AD.AdType.NATIVE -> keys.kGDTMobSDKNativeKey
            AD.AdType.BANNER -> keys.kGDTMobSDKBannerKey
        }
        gdt.load(type, posId, if (type == AD.AdType.BANNER) bannerContainer else container, {
            if (type == AD.AdType.INSERT) saveInsertShowTime()
            if (type == AD.AdType.NATIVE) saveNativeShowTime()
        }, end)
    }

    override fun destroy(type: AD.AdType) {
        gdt.destroy(type)
    }
}
