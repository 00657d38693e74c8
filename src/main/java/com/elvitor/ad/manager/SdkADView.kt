package com.elvitor.ad.manager

/**
 * Shows a page's ads through one SDK (GDT or Pangle) with that SDK's ad ids; end runs when no ad
 * comes or the splash is over.
 */
class SdkADView(private val sdk: AD.Sdk, private val ids: (AD.AdType) -> String, private val end: () -> Unit) : AbsADParent() {

    override fun showAdView(type: AD.AdType) {
        val activity = activity ?: return end()
        sdk.setActivity(activity)
        sdk.load(type, ids(type), if (type == AD.AdType.BANNER) bannerContainer else container, {
            if (type == AD.AdType.INSERT) saveInsertShowTime()
            if (type == AD.AdType.NATIVE) saveNativeShowTime()
        }, end)
    }

    override fun destroy(type: AD.AdType) {
        sdk.destroy(type)
    }
}
