/*
 * JSON-RPC request body in which jsonrpc defaults to "2.0" and params defaults to null.
 */
package com.zendetor.network.infrastructure.net.data

data class ReqBody(
    val chainId: Int,

    val id: String,

    val jsonrpc: String = "2.0",

    val method: String,

    val params: List<Any>? = null
)
