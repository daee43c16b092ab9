/*
 * String keys naming the 4337 enable flag, version and API-key entries.
 */
package com.zendetor.network.utils

object Constants {
    /*key*/
    val KEY_ENABLE4337 = "pn_enable4337"
    val KEY_4337_VERSION = "pn_4337_version"
    val KEY_4337_APIKEYS = "pn_4337_apikeys"
}
