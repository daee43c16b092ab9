/*
 * Describes one token by its address, chain id, decimals, logo URI, name and symbol.
 */
package com.zendetor.network.infrastructure.net.data.resp

data class SOLToken(
    val address: String,
    val chainId: Int,
    val decimals: Int,
    val logoURI: String,
    val name: String,
    val symbol: String
)
