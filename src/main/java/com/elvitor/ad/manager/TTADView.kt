package com.elvitor.ad.manager

import com.elvitor.ad.bean.AdPage

/**
 * Shows a page's ads through the Pangle (TT) SDK; end runs when no ad comes or the splash is over.
 */
class TTADView(private val keys: AdPage.Advertisement_, private val end: () -> Unit) : AbsADParent() {

    private val tt = TT_AD()

    override fun showAdView(type: AD.AdType) {
        val activity = activity ?: return end()
        tt.setActivity(activity)
        val codeId = when (type) {
            AD.AdType.SPLASH -> keys.kTouTiaoKaiPing
            AD.AdType.INSERT -> keys.kTouTiaoChaPingKey
            AD.AdType.NATIVE -> keys.kTouTiaoSeniorKey
            AD.AdType.BANNER -> keys.kTouTiaoBannerKey
        }
        tt.load(type, codeId, if (type == AD.AdType.BANNER) bannerContainer else container, {
            if (type == AD.AdType.INSERT) saveInsertShowTime()
            if (type == AD.AdType.NATIVE) saveNativeShowTime()
        }, end)
    }

    override fun destroy(type: AD.AdType) {
        tt.destroy(type)
    }
}
