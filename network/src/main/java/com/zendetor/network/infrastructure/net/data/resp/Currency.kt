/*
 * Holds price, volume and market figures; the names starting with a digit need backticks to be
 * legal Kotlin identifiers.
 */
package com.zendetor.network.infrastructure.net.data.resp

data class Currency(
    val `24hChange`: Double,
    val `24hVol`: Double,
    val lastUpdatedAt: Int,
    val marketCap: Double,
    val price: Double,
    val type: String
)
