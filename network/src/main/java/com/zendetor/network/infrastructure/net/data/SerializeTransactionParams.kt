/*
 * Transfer kinds, each mapped through value to a hyphenated string.
 */
package com.zendetor.network.infrastructure.net.data

enum class SerializeTransactionParams(val value: String) {
    transferSol("transfer-sol"),
    transferToken("transfer-token")
}
