package com.elvitor.ad.bean

import com.elvitor.ad.manager.AD

/**
 * One page's ad setting from the ads config.
 */
class TypeBean {
    // 1: the page shows ads
    var status: Int = 0

    // AD.GDT or AD.TT
    var origin: String? = null

    // ad shown in the page's container
    var type: AD.AdType? = null

    // 1: a banner in the page's banner container as well
    var banner: Int = 0

    // seconds before the page shows its insert or native ad again
    var period: Int = 0
}
