/*
 * Decides and starts one page's ads from the ads config. show() requests the config with the
 * channel and version name, and a reply whose msg is OK is saved raw under ads_config. Any other
 * reply, or a failed request, parses the saved copy instead, and either way showPage runs on the
 * UI thread. showPage picks the page's TypeBean, checks it and the repeat period in due(), then
 * passes the type to an SdkADView over TT_AD or GDT_AD with next() as its end callback. destroy()
 * must run when the page goes, so later replies and callbacks do nothing.
 */
package com.elvitor.ad.manager

import android.app.Activity
import android.widget.FrameLayout
import com.elvitor.ad.SplashActivity
import com.elvitor.ad.ad.Constants
import com.elvitor.ad.bean.AdPage
import com.elvitor.ad.bean.AdsConfig
import com.elvitor.ad.bean.TypeBean
import com.lorvetro.BaseConstant
import com.lorvetro.module.util.GsonUtils
import com.lorvetro.module.util.SPUtil
import com.lorvetro.module.weatherutil.HttpUtils

/**
 * Shows one page's ads as the ads config sets them. The config is fetched from the app's API on
 * every show and kept in SPUtil; when the API can't be reached the kept one is used. When no ad
 * comes the start page moves on: the launch splash to its next screen, the loading one closes.
 */
class AdController private constructor(
    private val activity: Activity,
    private val page: String,
    private val container: FrameLayout?,
    private val bannerContainer: FrameLayout?,
    private val loading: Boolean
) {
    /**
     * The SdkADView of the last showPage; destroy() releases its ads through it.
     */
    private var parent: AbsADParent? = null
    /**
     * Each type passed to showAdView, in order, so destroy() can release them all.
     */
    private val shownTypes = ArrayList<AD.AdType>()
    /**
     * Set by destroy(); showPage and next check it because the config reply and SDK callbacks can
     * arrive after the page is gone.
     */
    private var destroyed = false

    fun show() {
        val params = HashMap<String, String>()
        params["channel"] = BaseConstant.channel
        params["version"] = BaseConstant.versionName
        HttpUtils.getData(params, "ads.config", object : HttpUtils.RequestCallback {
            override fun onSuccess(data: String) {
                val config = parse(data)
                // Only a reply whose msg is OK replaces the kept config; any other reply,
                // including one that fails to parse, falls back to the last kept string.
                if (config?.msg == "OK") {
                    SPUtil.getInstance().putString(ADS_CONFIG, data)
                    activity.runOnUiThread { showPage(config) }
                } else {
                    activity.runOnUiThread { showPage(parse(SPUtil.getInstance().getString(ADS_CONFIG, ""))) }
                }
            }

            override fun onFailure(msg: String?, e: Exception?) {
                // If nothing was kept or it doesn't parse, the page entry comes out null and
                // showPage calls next.
                activity.runOnUiThread { showPage(parse(SPUtil.getInstance().getString(ADS_CONFIG, ""))) }
            }
        })
    }

    /**
     * Any exception from the JSON parse becomes null instead of escaping into the HTTP callback.
     */
    private fun parse(json: String?): AdsConfig? =
        runCatching { GsonUtils.parseObject(json, AdsConfig::class.java) }.getOrNull()

    private fun showPage(config: AdsConfig?) {
        // A destroyed or finishing page gets no ad and no next(), so a late reply can't move a
        // screen that is closing.
        if (destroyed || activity.isFinishing) return
        val data = config?.data
        // Any page other than these five gives null and goes straight to next().
        val bean: TypeBean? = when (page) {
            Constants.START_PAGE -> data?.start_page
            Constants.HOME_PAGE -> data?.home_page
            Constants.EXIT_PAGE -> data?.exit_page
            "setting_page" -> data?.setting_page
            "city_manager_page" -> data?.city_manager_page
            else -> null
        }
        val type = bean?.type
        // Example: status 1, type INSERT, period 60, insert last shown 30 s ago: 30 000 < 60 000
        // ms, so due is false and only next() runs.
        if (bean == null || bean.status != 1 || type == null || !due(type, bean.period)) {
            next()
            return
        }
        // Without an Advertisement block, a default Advertisement_ supplies the ids.
        val keys = data?.Advertisement ?: AdPage.Advertisement_()
        // An origin of TT picks Pangle; any other origin, null included, picks GDT. The lambda
        // maps each ad type to that SDK's id from the config.
        val view = if (bean.origin == AD.TT) SdkADView(TT_AD(), {
            when (it) {
                AD.AdType.SPLASH -> keys.kTouTiaoKaiPing
                AD.AdType.INSERT -> keys.kTouTiaoChaPingKey
                AD.AdType.NATIVE -> keys.kTouTiaoSeniorKey
                AD.AdType.BANNER -> keys.kTouTiaoBannerKey
            }
        }, ::next) else SdkADView(GDT_AD(), {
            when (it) {
                AD.AdType.SPLASH -> keys.kGDTMobSDKKaiPingKey
                AD.AdType.INSERT -> keys.kGDTMobSDKChaPingKey
                AD.AdType.NATIVE -> keys.kGDTMobSDKNativeKey
                AD.AdType.BANNER -> keys.kGDTMobSDKBannerKey
            }
        }, ::next)
        view.activity = activity
        view.container = container
        view.bannerContainer = bannerContainer
        view.page = page
        view.loading = loading
        parent = view
        // Recorded before showAdView so destroy() can release it while loading is still under way.
        shownTypes.add(type)
        view.showAdView(type)
        // The banner is added only when the setting asks for it and the page gave a banner
        // container.
        if (bean.banner == 1 && bannerContainer != null) {
            shownTypes.add(AD.AdType.BANNER)
            view.showAdView(AD.AdType.BANNER)
        }
    }

    /**
     * Whether the page's insert or native ad may show again, by the time AbsADParent saved.
     */
    private fun due(type: AD.AdType, period: Int): Boolean {
        // Only insert and native ads have a repeat period; splash and banner are always due.
        val suffix = when (type) {
            AD.AdType.INSERT -> Constants.AD_INSERT_LAST_SHOW
            AD.AdType.NATIVE -> "ad_native_last_origin"
            else -> return true
        }
        // The time is kept under the page name plus the suffix. It is 0 when never saved, which
        // makes the ad due.
        val last = SPUtil.getInstance().getLong(page + suffix, 0L)
        // period is in seconds, and multiplying by 1000L keeps the product a Long. Example: period
        // 300 and last shown 200 000 ms ago: 200 000 < 300 000, so the ad is not due.
        return System.currentTimeMillis() - last >= period * 1000L
    }

    private fun next() {
        // Only the start page moves on; other pages simply stay without an ad.
        if (page != Constants.START_PAGE || destroyed || activity.isFinishing) return
        // The loading splash closes itself. The launch splash calls checkIn if it is a
        // SplashActivity; otherwise nothing happens.
        if (loading) {
            activity.finish()
        } else {
            (activity as? SplashActivity)?.checkIn()
        }
    }

    fun destroy() {
        destroyed = true
        shownTypes.forEach { parent?.destroy(it) }
        shownTypes.clear()
        parent = null
    }

    /**
     * Container, banner container and loading default to null, null and false, so create() works
     * with none of them set.
     */
    class Builder(private val activity: Activity, private val page: String) {
        private var container: FrameLayout? = null
        private var bannerContainer: FrameLayout? = null
        private var loading = false

        fun setContainer(container: FrameLayout?): Builder {
            this.container = container
            return this
        }

        fun setBannerContainer(bannerContainer: FrameLayout?): Builder {
            this.bannerContainer = bannerContainer
            return this
        }

        fun setLoading(loading: Boolean): Builder {
            this.loading = loading
            return this
        }

        fun create(): AdController = AdController(activity, page, container, bannerContainer, loading)
    }

    companion object {
        /**
         * SPUtil key of the last config string whose msg was OK.
         */
        private const val ADS_CONFIG = "ads_config"
    }
}
