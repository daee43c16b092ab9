/*
 * Holds a lamport balance as a Long together with lists of Nft and Token values, as one immutable
 * data class.
 */
package com.zendetor.network.infrastructure.net.data.resp

data class TokenResult(
    val lamports: Long,
    val nfts: List<Nft>,
    val tokens: List<Token>
)
