/*
 * Generic JSON-RPC response envelope that carries chainId, jsonrpc and id, with a payload of type
 * T in result.
 */
package com.zendetor.network.infrastructure.net.data

import com.google.gson.annotations.SerializedName

data class SolanaRpcOutput<T>(
    @SerializedName("chainId")
    val chainId: Int,

    @SerializedName("jsonrpc")
    val jsonrpc: String,

    @SerializedName("id")
    val id: String,

    @SerializedName("result")
    val result: T
)
