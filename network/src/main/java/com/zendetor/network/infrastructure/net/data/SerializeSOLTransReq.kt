/*
 * Sender, receiver and lamport amount for a SOL transfer.
 */
package com.zendetor.network.infrastructure.net.data

data class SerializeSOLTransReq(
    val sender: String,
    val receiver: String,
    val lamports: Long,
)
