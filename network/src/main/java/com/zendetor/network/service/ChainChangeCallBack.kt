/*
 * Callback that reports whether a chain change succeeded or failed.
 */
package com.zendetor.network.service

import androidx.annotation.Keep

@Keep
interface ChainChangeCallBack {
    fun success()
    fun failure()
}
