/*
 * Two no-argument hooks reporting a fast logout's success or failure.
 */
package com.zendetor.network.service

import androidx.annotation.Keep

@Keep
interface FastLogoutCallBack {

    fun success()

    fun failure()
}
