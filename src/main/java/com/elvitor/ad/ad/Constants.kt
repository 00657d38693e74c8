/*
 * Holds fixed strings in one object (keys for ad timing settings and timestamps, GDT and BD ad
 * identifiers, and page names) so callers share one spelling instead of repeating literals.
 */
package com.elvitor.ad.ad

object Constants {

    const val AD_SPREAD_PERIOD = "ad_spread_period"

    /**
     * The stored text reads change period, not show period, so any lookup by literal must match
     * this text rather than the constant name.
     */
    const val AD_INSERT_SHOW_PERIOD = "ad_insert_change_period"

    const val AD_NATIVE_PERIOD = "ad_native_period"

    const val GDT_NATIVE_AD = "YOUR_GDT_APP_ID"

    const val GDT_APP_KEY = "YOUR_GDT_APP_ID"

    const val BD_KEY = "YOUR_BD_APP_KEY"

    const val GDT_BANNER_ID = "YOUR_GDT_PLACEMENT_ID"

    const val GDT_INSERT_ID = "YOUR_GDT_INSERT_ID"

    const val GDT_SPLASH_ID = "YOUR_GDT_PLACEMENT_ID"

    const val AD_APP_LOAD_TIME = "ad_app_load_time"

    const val AD_APP_BACKGROUND_TIME = "ad_app_background_time"

    const val AD_SPLASH_STATUS="ad_splash_status"


    const val BD_BANNER_ID = "YOUR_BD_BANNER_ID"

    const val BD_SPLASH_ID = "YOUR_BD_SPLASH_ID"

    const val BD_INSERT_ID = "YOUR_BD_INSERT_ID"

    const val AD_BANNER_LAST_CHANGE = "AD_BANNER_LAST_CHANGE"

    const val AD_INSERT_LAST_SHOW = "ad_insert_last_origin"

    const val START_PAGE = "start_page"

    const val EXIT_PAGE = "exit_page"

    const val HOME_PAGE = "home_page"
}
