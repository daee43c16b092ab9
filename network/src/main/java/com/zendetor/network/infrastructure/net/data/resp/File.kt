/*
 * Immutable pair of a type string and a uri string.
 */
package com.zendetor.network.infrastructure.net.data.resp

data class File(
    val type: String,
    val uri: String
)
