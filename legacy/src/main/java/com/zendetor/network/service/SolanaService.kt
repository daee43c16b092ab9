/*
 * Wraps Solana network calls as suspend functions that return the API's nullable results
 * unchanged. All methods except getTokenList build a ReqBody from ParticleNetwork's current chain
 * id, a new random UUID string, the fixed "2.0", a method name and a positional argument list,
 * then pass it to a SolanaApi call. getTokenList instead asks CommonApi using a URL from UrlBank.
 * The class holds only the two injected APIs, so calls are independent and need no order.
 */
package com.zendetor.network.service

import androidx.annotation.Keep

import com.zendetor.network.ParticleNetwork
import com.zendetor.network.CommonApi
import com.zendetor.network.SolanaApi
import com.zendetor.network.infrastructure.net.UrlBank
import com.zendetor.network.infrastructure.net.data.ReqBody
import com.zendetor.network.infrastructure.net.data.ReqBodyMethod
import com.zendetor.network.infrastructure.net.data.SerializeSOLTransReq
import com.zendetor.network.infrastructure.net.data.SerializeTokenTransReq
import com.zendetor.network.infrastructure.net.data.SerializeTransactionParams
import com.zendetor.network.infrastructure.net.data.SolanaRpcOutput
import com.zendetor.network.infrastructure.net.data.TransOptBody
import com.zendetor.network.infrastructure.net.data.resp.RateResult
import com.zendetor.network.infrastructure.net.data.resp.SerializeTransResult
import com.zendetor.network.infrastructure.net.data.resp.SplTokenList
import com.zendetor.network.infrastructure.net.data.resp.TokenResult
import com.zendetor.network.infrastructure.net.data.resp.TransResult

import java.util.UUID

import okhttp3.ResponseBody

/**
 * Both APIs come in through the constructor, so callers choose the implementations, for example
 * fakes in tests.
 */
@Keep
class SolanaService(
    private val solanaApi: SolanaApi,
    private val commonApi: CommonApi
) {

    /**
     * Goes through CommonApi with a URL from UrlBank, so no chain id or request id is sent.
     */
    suspend fun getTokenList(): SplTokenList? {
        return commonApi.getTokenList(UrlBank.getTokenListUrl())
    }

    /**
     * Generic call: the given method name and params are passed as they are, and a null params
     * stays null in the body; the raw ResponseBody is left for the caller to parse.
     */
    suspend fun rpc(method: String, params: List<Any>? = null): ResponseBody? {
        return solanaApi.rpc(
            ReqBody(ParticleNetwork.getChainId(), UUID.randomUUID().toString(), "2.0", method, params)
        )
    }

    /**
     * Arguments are positional, so the address list must stay first and the currency list second.
     */
    suspend fun enhancedGetPrice(addresses: List<String>, currencies: List<String>): SolanaRpcOutput<List<RateResult>>? {
        return solanaApi.enhancedGetPrice(
            ReqBody(
                ParticleNetwork.getChainId(),
                UUID.randomUUID().toString(),
                "2.0",
                ReqBodyMethod.enhancedGetPrice.value,
                arrayListOf(
                    addresses,
                    currencies
                )
            )
        )
    }

    /**
     * Shares one API call with the token overload below; the leading transferSol value is what
     * sets a SOL transfer apart.
     */
    suspend fun enhancedSerializeTransaction(solTransReq: SerializeSOLTransReq): SolanaRpcOutput<SerializeTransResult>? {
        return solanaApi.enhancedSerializeTransaction(
            ReqBody(
                ParticleNetwork.getChainId(),
                UUID.randomUUID().toString(),
                "2.0",
                ReqBodyMethod.enhancedSerializeTransaction.value,
                arrayListOf(
                    SerializeTransactionParams.transferSol.value,
                    solTransReq
                )
            )
        )
    }

    /**
     * Same request as the SOL overload except for the leading transferToken value, and Kotlin
     * picks the overload by the request type.
     */
    suspend fun enhancedSerializeTransaction(tokenTransReq: SerializeTokenTransReq): SolanaRpcOutput<SerializeTransResult>? {
        return solanaApi.enhancedSerializeTransaction(
            ReqBody(
                ParticleNetwork.getChainId(),
                UUID.randomUUID().toString(),
                "2.0",
                ReqBodyMethod.enhancedSerializeTransaction.value,
                arrayListOf(
                    SerializeTransactionParams.transferToken.value,
                    tokenTransReq
                )
            )
        )
    }

    /**
     * Sends the address first and the options body second as positional parameters.
     */
    suspend fun enhanceGetTransactionsByAddress(address: String, body: TransOptBody): SolanaRpcOutput<List<TransResult>>? {
        return solanaApi.enhanceGetTransactionsByAddress(
            ReqBody(
                ParticleNetwork.getChainId(),
                UUID.randomUUID().toString(),
                "2.0",
                ReqBodyMethod.enhanceGetTransactionsByAddress.toString(),
                arrayListOf(
                    address,
                    body
                )
            )
        )
    }

    /**
     * The address is the only positional parameter.
     */
    suspend fun enhancedGetTokensAndNfts(address: String): SolanaRpcOutput<TokenResult>? {
        return solanaApi.enhancedGetTokensAndNfts(
            ReqBody(
                ParticleNetwork.getChainId(),
                UUID.randomUUID().toString(),
                "2.0",
                ReqBodyMethod.enhancedGetTokensAndNfts.toString(),
                arrayListOf(
                    address
                )
            )
        )
    }
}
