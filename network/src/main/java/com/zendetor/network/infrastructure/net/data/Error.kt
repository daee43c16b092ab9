/*
 * Gson-mapped error with a numeric code and a text message, read from the keys "code" and
 * "message".
 */
package com.zendetor.network.infrastructure.net.data

import com.google.gson.annotations.SerializedName

data class Error(
    @SerializedName("code")
    val code: Int,
    @SerializedName("message")
    val message: String
)
