/*
 * Result callback for web service calls; because it is contravariant in T, a
 * WebServiceCallback<WebOutput> can stand in for any narrower output type.
 */
package com.zendetor.network.service

import androidx.annotation.Keep

import com.zendetor.network.service.model.WebOutput
import com.zendetor.network.service.model.WebServiceError

@Keep
interface WebServiceCallback<in T : WebOutput> {
    fun success(output: T)
    fun failure(errMsg: WebServiceError)
}
