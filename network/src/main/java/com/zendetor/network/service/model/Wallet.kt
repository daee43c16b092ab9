/*
 * One user wallet with chain name, public address and identifier, read by Gson.
 */
package com.zendetor.network.service.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Wallet(
    val chain_name: String,
    @SerializedName("public_address")
    val publicAddress: String,
    val uuid: String
)
