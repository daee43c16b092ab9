/*
 * Signing response model, extending WebOutput, with an optional signature, token and uuid plus a
 * list of wallets.
 */
package com.zendetor.network.service.model

import androidx.annotation.Keep

@Keep
data class SignOutput (
    val signature: String?,
    val token: String?,
    val uuid: String?,
    val wallets: List<Wallet>
) : WebOutput()
