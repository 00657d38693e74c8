/*
 * Adds an AdPage as data on top of the BaseNetBean fields; data stays null until set.
 */
package com.elvitor.ad.bean

class AdsConfig : BaseNetBean() {

    var data: AdPage? = null


}
