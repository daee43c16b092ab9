/*
 * Pairs an address string with its list of Currency entries in one immutable value.
 */
package com.zendetor.network.infrastructure.net.data.resp

data class RateResult(
    val address: String,
    val currencies: List<Currency>
)
