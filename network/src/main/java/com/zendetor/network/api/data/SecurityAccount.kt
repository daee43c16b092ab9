/*
 * Account email, phone and flags for set payment and master passwords.
 */
package com.zendetor.network.api.data

import androidx.annotation.Keep

@Keep
data class SecurityAccount(
    val email: String?,
    val has_set_payment_password: Boolean,
    val has_set_master_password: Boolean,
    val phone: String?,
)
