/*
 * Collects SOLToken entries under a list-level name, logo URI and timestamp string.
 */
package com.zendetor.network.infrastructure.net.data.resp

data class SplTokenList(
    val logoURI: String,
    val name: String,
    val timestamp: String,
    val tokens: List<SOLToken>
)
