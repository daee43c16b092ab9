/*
 * Response listing wallets, also carrying WebOutput's redirect type and error fields.
 */
package com.zendetor.network.service.model

import androidx.annotation.Keep

@Keep
data class WalletCreate(
    val wallets: List<Wallet>
) : WebOutput()
