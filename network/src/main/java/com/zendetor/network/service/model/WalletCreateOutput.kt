/*
 * Response holding a non-null wallet list, typed as a WebOutput.
 */
package com.zendetor.network.service.model

import androidx.annotation.Keep

@Keep
data class WalletCreateOutput(
    val wallets: List<Wallet>
) : WebOutput()
