package com.elvitor.ad.bean

/**
 * Envelope of the app's API answers; msg is "OK" on success.
 */
open class BaseNetBean {

    var msg: String? = null
}
