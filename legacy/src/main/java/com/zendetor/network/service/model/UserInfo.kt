/*
 * Holds a user account as parsed by Gson: identity, session token, optional linked Apple, Facebook
 * and Google fields, and wallets, whose lookups compare chain_name with a WalletChain value.
 */
package com.zendetor.network.service.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class UserInfo(
    val uuid: String,
    val token: String,
    val id: Int,
    val name: String?,
    val phone: String?,
    @SerializedName("updated_at")
    val updatedAt: String?,
    @SerializedName("apple_email")
    val appleEmail: String?,
    @SerializedName("apple_id")
    val appleId: String?,
    val avatar: String?,
    val createdAt: String?,
    @SerializedName("facebook_email")
    val facebookEmail: String?,
    @SerializedName("facebook_id")
    val facebookId: String?,
    @SerializedName("google_email")
    val googleEmail: String?,
    val wallets: List<Wallet>
) {
    /**
     * Matching uses value, not the constant name, so evm finds wallets whose chain_name is
     * "evm_chain".
     */
    enum class WalletChain(val value: String) {
        solana("solana"),
        evm("evm_chain")
    }

    /**
     * Returns the first match in list order, or null if none matches.
     */
    fun getWallet(chain: WalletChain): Wallet? {
        return wallets.firstOrNull { it.chain_name == chain.value }
    }

    fun getWallets(chain: WalletChain): List<Wallet> {
        return wallets.filter { it.chain_name == chain.value }
    }
}
