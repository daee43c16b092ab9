/*
 * Describes one token entry by a Long amount, decimals, image, mint, name and symbol.
 */
package com.zendetor.network.infrastructure.net.data.resp

data class Token(
    val amount: Long,
    val decimals: Int,
    val image: String,
    val mint: String,
    val name: String,
    val symbol: String
)
