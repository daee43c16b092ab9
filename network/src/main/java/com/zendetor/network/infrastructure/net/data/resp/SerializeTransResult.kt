/*
 * Wraps a single string field, the encoded serialized transaction message, in a data class.
 */
package com.zendetor.network.infrastructure.net.data.resp

data class SerializeTransResult(
    val encodedTransactionSerializeMessage: String
)
