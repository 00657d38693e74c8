package com.elvitor.ad.manager

import android.content.Context
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.lorvetro.ADConstants

/**
 * Initialises the Pangle SDK; the callback tells how the start went.
 */
object TTAdManagerHolder {

    fun init(context: Context, callback: TTAdSdk.Callback) {
        TTAdSdk.init(context, ADConstants.kTouTiaoAppKey, callback)
    }
}
