/*
 * Keys for the Pangle and GDT SDKs. TTAdManagerHolder passes kTouTiaoAppKey to TTAdSdk.init, while
 * the per-type ad ids that AdController uses come from the ads config.
 */
package com.lorvetro

object ADConstants {
    const val kTouTiaoAppKey = "YOUR_TOUTIAO_APP_KEY"
    const val kTouTiaoKaiPing = "YOUR_TOUTIAO_SPLASH_KEY"
    const val kTouTiaoBannerKey = "YOUR_TOUTIAO_BANNER_KEY"
    const val kTouTiaoChaPingKey = "YOUR_TOUTIAO_INTERSTITIAL_KEY"
    const val kTouTiaoJiLiKey = "YOUR_TOUTIAO_REWARD_KEY"
    const val kTouTiaoSeniorKey = "YOUR_TOUTIAO_NATIVE_KEY"
    const val kGDTMobSDKAppKey = "YOUR_GDT_APP_KEY"
    const val kGDTMobSDKChaPingKey = "YOUR_GDT_INTERSTITIAL_KEY"
    const val kGDTMobSDKKaiPingKey = "YOUR_GDT_SPLASH_KEY"
    const val kGDTMobSDKBannerKey = "YOUR_GDT_BANNER_KEY"
    const val kGDTMobSDKNativeKey = "YOUR_GDT_NATIVE_KEY"
    const val kGDTMobSDKJiLiKey = "YOUR_GDT_REWARD_KEY"
}
