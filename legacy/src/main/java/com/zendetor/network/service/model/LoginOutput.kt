/*
 * Gson maps the login response into this model, which extends WebOutput; SerializedName ties
 * snake_case JSON keys such as updated_at to camelCase properties.
 */
package com.zendetor.network.service.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * Keep stops code shrinking from removing or renaming this class, so Gson can still match its
 * field names.
 */
@Keep
data class LoginOutput(
    val id: Int,
    val name: String?,
    val phone: String?,
    @SerializedName("updated_at") val updatedAt: String?,
    val token: String,
    val uuid: String,
    @SerializedName("apple_email") val appleEmail: String?,
    @SerializedName("apple_id") val appleId: String?,
    val avatar: String?,
    val createdAt: String?,
    @SerializedName("facebook_email") val facebookEmail: String,
    @SerializedName("facebook_id") val facebookId: String,
    @SerializedName("google_email") val googleEmail: String?,
    val wallets: List<Wallet>,
) : WebOutput()
