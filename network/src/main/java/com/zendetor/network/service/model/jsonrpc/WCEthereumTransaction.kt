package com.zendetor.network.service.model.jsonrpc

import androidx.annotation.Keep

/**
 * The transaction object of an eth_sendTransaction request; absent fields stay null and Gson leaves
 * them out when it writes the object again.
 */
@Keep
data class WCEthereumTransaction(
    val from: String,
    val to: String?,
    val nonce: String?,
    val gasPrice: String?,
    val maxFeePerGas: String?,
    val maxPriorityFeePerGas: String?,
    val gas: String?,
    val gasLimit: String?,
    val value: String?,
    val data: String?,
    val type: String?,
    var chainId: String?,
)
