/*
 * RPC method names, where each constant's value string matches the constant's own name.
 */
package com.zendetor.network.infrastructure.net.data

/**
 * value is a var, so reassigning it changes that constant for every user.
 */
enum class ReqBodyMethod(var value: String) {
    enhancedGetTokensAndNfts("enhancedGetTokensAndNfts"),
    enhancedGetPrice("enhancedGetPrice"),
    enhanceGetTransactionsByAddress("enhanceGetTransactionsByAddress"),
    enhancedSerializeTransaction("enhancedSerializeTransaction"),
}
