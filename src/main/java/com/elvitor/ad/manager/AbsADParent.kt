/*
 * Base for ad views that holds the host activity, containers, logo and page, and stores per-page
 * timestamps of interstitial and native displays; subclasses show and destroy ads by type.
 */
package com.elvitor.ad.manager

import android.app.Activity
import android.util.Log
import android.widget.FrameLayout
import android.widget.ImageView
import com.lorvetro.module.util.SPUtil

/**
 * 广告视图父类
 *
 */
abstract class AbsADParent {

    var activity: Activity? = null

    // 父容器
    var container: FrameLayout? = null

    // 页面来源
    var page: String? = null

    var bannerContainer: FrameLayout? = null

    var logo: ImageView? = null

    var isRepetitionRequest: Boolean = false

    protected fun saveInsertShowTime() {
        // The key is the page name plus a suffix, so each page keeps its own time; a null page
        // becomes the prefix "null".
        SPUtil.getInstance().putLong(page + "ad_insert_last_origin", System.currentTimeMillis())
        Log.i(TAG, "页面:$page" + "插屏广告，保存这次显示广告时间:" + System.currentTimeMillis())
    }

    protected fun saveNativeShowTime() {
        SPUtil.getInstance().putLong(page + "ad_native_last_origin", System.currentTimeMillis())
        Log.i(TAG, "页面:$page" + "原生广告，保存这次显示广告时间:" + System.currentTimeMillis())
    }

    var loading: Boolean = false

    abstract fun destroy(type: AD.AdType)

    abstract fun showAdView(type: AD.AdType)

    companion object {
        const val TAG = "AD_CONTROLLER"
    }

}
