package com.zendetor.base.utils

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object NetworkUtil {

    /**
     * The one setting that points the SDK's API calls at another server (scheme, host and port,
     * e.g. a server on this machine); unset, the URLs in the code stand.
     */
    const val API_URL_PROPERTY = "zendetor.api.url"

    /**
     * One client for the SDK's API calls, so they share its connection pool and threads.
     */
    private val sharedClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request = chain.request()
                val apiUrl = System.getProperty(API_URL_PROPERTY)
                if (apiUrl.isNullOrEmpty()) {
                    chain.proceed(request)
                } else {
                    val target = apiUrl.toHttpUrl()
                    val url = request.url.newBuilder().scheme(target.scheme).host(target.host).port(target.port).build()
                    chain.proceed(request.newBuilder().url(url).build())
                }
            }
            .build()
    }

    fun getOkHttpClient(): OkHttpClient = sharedClient

    fun getRetrofit(baseUrl: String, client: OkHttpClient): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
}
