/*
 * Immutable data holder for one trait, whose value is typed Any, so readers must cast it.
 */
package com.zendetor.network.infrastructure.net.data.resp

data class Attribute(
    val display_type: String,
    val max_value: Int,
    val trait_name: String,
    val trait_type: String,
    val value: Any
)
