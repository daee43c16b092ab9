/*
 * Wraps PNApi in a singleton whose HTTP client adds basic auth built from the project UUID and
 * client ID.
 */
package com.zendetor.network.api

import com.zendetor.base.ParticleNetwork
import com.zendetor.base.interceptor.BasicAuthInterceptor
import com.zendetor.base.utils.NetworkUtil
import com.zendetor.network.api.data.SecurityAccountResp
import com.zendetor.network.ParticleNetworkAuth.getUserInfo

internal object PNApiService {

    private val pnApi: PNApi

    init {
        // The project ids are read once, on first access to this object.
        val okHttpClient = NetworkUtil.getOkHttpClient().newBuilder()
            .addInterceptor(BasicAuthInterceptor(ParticleNetwork.getProjectUUID(), ParticleNetwork.getProjectClientID()))
            .build()
        pnApi = NetworkUtil.getRetrofit("https://api.wallet-service.example", okHttpClient).create(PNApi::class.java)
    }

    suspend fun securityAccountInfo(): SecurityAccountResp? {
        // The `!!` throws NullPointerException when no user info is stored.
        return pnApi.securityAccountInfo(ParticleNetwork.getProjectAppUUID(), ParticleNetwork.getUserInfo()!!.token)
    }
}
