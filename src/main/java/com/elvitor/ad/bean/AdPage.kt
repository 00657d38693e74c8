/*
 * Holds per-screen ad settings as nullable TypeBean fields, plus an Advertisement_ block of SDK
 * ids. A newly built Advertisement_ starts with every id copied from ADConstants, so any field not
 * reassigned keeps the constant's value.
 */
package com.elvitor.ad.bean

import com.lorvetro.ADConstants

class AdPage {
    /**
     * Lists only home_page, start_page and exit_page; city_manager_page, setting_page and
     * Advertisement are left out.
     */
    override fun toString(): String {
        return "AdPage(home_page=$home_page, start_page=$start_page, exit_page=$exit_page)"
    }

    var city_manager_page: TypeBean? = null
    var setting_page: TypeBean? = null
    var home_page: TypeBean? = null
    var start_page: TypeBean? = null
    var exit_page: TypeBean? = null
    /**
     * The property is named Advertisement and its type is Advertisement_; it stays null until
     * assigned.
     */
    var Advertisement: Advertisement_? = null

    /**
     * Each field gets its ADConstants value when the object is constructed.
     */
    class Advertisement_ {
        var kTouTiaoAppKey: String = ADConstants.kTouTiaoAppKey
        var kTouTiaoKaiPing: String = ADConstants.kTouTiaoKaiPing
        var kTouTiaoBannerKey: String = ADConstants.kTouTiaoBannerKey
        var kTouTiaoChaPingKey: String = ADConstants.kTouTiaoChaPingKey
        var kTouTiaoJiLiKey: String = ADConstants.kTouTiaoJiLiKey
        var kTouTiaoSeniorKey: String = ADConstants.kTouTiaoSeniorKey
        var kGDTMobSDKAppKey: String = ADConstants.kGDTMobSDKAppKey
        var kGDTMobSDKChaPingKey: String = ADConstants.kGDTMobSDKChaPingKey
        var kGDTMobSDKKaiPingKey: String = ADConstants.kGDTMobSDKKaiPingKey
        var kGDTMobSDKBannerKey: String = ADConstants.kGDTMobSDKBannerKey
        var kGDTMobSDKNativeKey: String = ADConstants.kGDTMobSDKNativeKey
        var kGDTMobSDKJiLiKey: String = ADConstants.kGDTMobSDKJiLiKey

    }
}
