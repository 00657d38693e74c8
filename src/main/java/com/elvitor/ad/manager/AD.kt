package com.elvitor.ad.manager

/**
 * Ad SDK names used by the ads config, and the ad forms a page can show.
 */
object AD {
    const val GDT = "gdt"
    const val TT = "tt"

    enum class AdType {
        SPLASH, INSERT, NATIVE, BANNER
    }
}
