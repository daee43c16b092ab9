/*
 * Sender, receiver, token mint and amount for a token transfer.
 */
package com.zendetor.network.infrastructure.net.data

data class SerializeTokenTransReq(
    val sender: String,
    val receiver: String,
    val mint: String,
    val amount: Long,
)
