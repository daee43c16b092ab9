/*
 * Immutable data holder for an address, an integer share and a verified flag.
 */
package com.zendetor.network.infrastructure.net.data.resp

data class Creator(
    val address: String,
    val share: Int,
    val verified: Boolean
)
