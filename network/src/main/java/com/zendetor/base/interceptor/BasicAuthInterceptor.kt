package com.zendetor.base.interceptor

import okhttp3.Credentials
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds basic auth of the given user and password to every request.
 */
class BasicAuthInterceptor(user: String, password: String) : Interceptor {

    private val credentials = Credentials.basic(user, password)

    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("Authorization", credentials).build())
}
