/*
 * Holds an authorization message plus a uniq flag, false by default.
 */
package com.zendetor.network.service.model

import androidx.annotation.Keep

@Keep
data class LoginAuthorization(
    val message: String,
    val uniq: Boolean = false,
)
