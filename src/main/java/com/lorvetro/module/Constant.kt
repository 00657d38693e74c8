/*
 * Holds two package-name sets, each built on first access and then reused: launcher and
 * home-screen packages from various device makers, and system or service packages that also
 * include this app's own package.
 */
package com.lorvetro.module

import com.lorvetro.BaseConstant

/**
 * 常量
 */
object Constant {
    /**
     * 系统桌面 包名
     */
    val SYSTEM_DESKTOP_PACKAGENAME by lazy<Set<String>> {
        // setOf drops repeated entries, so "com.android.launcher3", listed several times, is
        // stored once and the set is smaller than the list.
        setOf("com.google.android.googlequicksearchbox",
                "com.miui.home",
                "com.oppo.launcher",
                "com.huawei.android.launcher",//华为 荣耀
                "com.vivo.weather.provider",
                "com.sec.android.app.launcher",
                "com.meizu.flyme.launcher",

                "com.gionee.amisystem",
                "com.smartisanos.tracker",
                "com.zui.launcher",
                "net.oneplus.launcher",
                "com.sonyericsson.home",
                "com.android.launcher3",
                "cn.nubia.launcher",
                "com.android.launcher3",
                "com.android.launcher3",
                "com.yulong.android.launcher3",
                "com.asus.launcher3",
                "com.lge.appbox.client",
                "com.lge.launcher3",
                "com.hmct.vision",
                "com.android.launcher3",
                "com.tpv.launcher3",
                "com.android.launcher3")
    }

    val SYSTEM_SERVICE_PACKAGENAME by lazy {
        // BaseConstant.packageName is read once, when this set is first built.
        setOf("android",
                "com.google.android.gms",
                "com.android.smspush",
                BaseConstant.packageName)
    }
}
