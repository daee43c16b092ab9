/*
 * Error payload that pairs a numeric code with its message text.
 */
package com.zendetor.network.service.model

import androidx.annotation.Keep

@Keep
data class ErrorInfo(
    val code: Int,
    val message: String
)
