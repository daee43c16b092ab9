/*
 * Options body in which limit defaults to 1000 and before, until and commitment default to null.
 */
package com.zendetor.network.infrastructure.net.data

data class TransOptBody(
    val limit: Int? = 1000,

    val before: String? = null,

    val until: String? = null,

    val commitment: String? = null,
)
