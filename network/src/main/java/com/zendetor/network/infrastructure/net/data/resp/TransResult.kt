/*
 * Holds one transaction record as an immutable value, pairing its top-level fields with a nested
 * TransResultData.
 */
package com.zendetor.network.infrastructure.net.data.resp

data class TransResult(
    val blockTime: Long,
    val data: TransResultData,
    val lamportsChange: Long,
    val lamportsFee: Long,
    val signature: String,
    val status: String,
    val type: String
)
