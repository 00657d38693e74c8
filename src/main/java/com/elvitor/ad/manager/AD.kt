package com.elvitor.ad.manager

import android.app.Activity
import android.view.ViewGroup

/**
 * Ad SDK names used by the ads config, and the ad forms a page can show.
 */
object AD {
    /** What GDT_AD and TT_AD both offer. */
    interface Sdk {
        fun setActivity(activity: Activity)
        fun load(type: AdType, id: String, container: ViewGroup?, shown: () -> Unit, end: () -> Unit)
        fun destroy(type: AdType)
    }

    const val GDT = "gdt"
    const val TT = "tt"

    enum class AdType {
        SPLASH, INSERT, NATIVE, BANNER
    }
}
