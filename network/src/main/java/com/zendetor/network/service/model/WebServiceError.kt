package com.zendetor.network.service.model

/**
 * Pairs a message with a numeric code; as a data class, equality compares both.
 */
data class WebServiceError(
    /**
     * Error message
     */
    val message: String,

    /**
     * Error code
     */
    val code: Int,
)
