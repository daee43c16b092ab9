package com.zendetor.base.model

import androidx.annotation.Keep

/**
 * The smart account that the Biconomy service keeps for an EOA address.
 */
@Keep
data class SmartAccountInfo(
    val eoaAddress: String,
    val smartAccountAddress: String
)
