/*
 * Holds the signed-in account as Gson reads it from JSON, with @SerializedName mapping snake_case
 * keys onto camelCase properties. A UserInfo is built from a LoginOutput by fromLoginOutput.
 * Callers look up wallets by chain through getWallet or getWallets, which compare each wallet's
 * chain_name with a WalletChain value. patchWallets returns a new instance that differs only in
 * its wallet list.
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
    val email: String?,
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
    @SerializedName("google_id")
    val googleId: String?,
    @SerializedName("google_email")
    val googleEmail: String?,
    @SerializedName("discord_id")
    val discordId: String?,
    @SerializedName("discord_email")
    val discordEmail: String?,
    @SerializedName("github_id")
    val githubId: String?,
    @SerializedName("github_email")
    val githubEmail: String?,
    @SerializedName("linkedin_id")
    val linkedinId: String?,
    @SerializedName("linkedin_email")
    val linkedinEmail: String?,
    @SerializedName("microsoft_id")
    val microsoftId: String?,
    @SerializedName("microsoft_email")
    val microsoftEmail: String?,
    @SerializedName("twitch_id")
    val twitchId: String?,
    @SerializedName("twitch_email")
    val twitchEmail: String?,
    @SerializedName("twitter_id")
    val twitterId: String?,
    @SerializedName("twitter_email")
    val twitterEmail: String?,
    @SerializedName("security_account")
    var securityAccount: SecurityAccount?,
    val wallets: List<Wallet>,
    @SerializedName("thirdparty_user_info")
    val thirdpartyUserInfo: ThirdpartyUserInfo?,
) {

    companion object {

        /**
         * Copies every LoginOutput field across one to one, so the result keeps the same token, id
         * and wallets as the login response.
         */
        fun fromLoginOutput(output: LoginOutput): UserInfo {
            // Arguments are positional and must follow the constructor order; swapping two
            // adjacent String? fields, such as googleId and googleEmail, would still compile but
            // store each value in the wrong property.
            return UserInfo(
                output.uuid,
                output.token,
                output.id,
                output.name,
                output.phone,
                output.email,
                output.updatedAt,
                output.appleEmail,
                output.appleId,
                output.avatar,
                output.createdAt,
                output.facebookEmail,
                output.facebookId,
                output.googleId,
                output.googleEmail,
                output.discordId,
                output.discordEmail,
                output.githubId,
                output.githubEmail,
                output.linkedinId,
                output.linkedinEmail,
                output.microsoftId,
                output.microsoftEmail,
                output.twitchId,
                output.twitchEmail,
                output.twitterId,
                output.twitterEmail,
                output.securityAccount,
                output.wallets,
                output.thirdpartyUserInfo
            )
        }
    }

    // Enum names differ from the strings compared against chain_name: evm matches "evm_chain", not
    // "evm".
    enum class WalletChain(val value: String){
        solana("solana"),
        evm("evm_chain")
    }

    // Returns the first matching wallet in list order, or null when none match or wallets is
    // empty.
    fun getWallet(chain: WalletChain): Wallet? {
        for (w in wallets) {
            if (w.chain_name == chain.value) return w
        }
        return null
    }

    // Unlike getWallet, this keeps every match in the original order and returns an empty list
    // rather than null.
    fun getWallets(chain: WalletChain): List<Wallet> {
        val res = mutableListOf<Wallet>()
        for (w in wallets) {
            if (w.chain_name == chain.value) res.add(w)
        }
        return res
    }

    // The parameter shadows the wallets property, so wallets = wallets below uses the new list.
    // Every other field, including the securityAccount reference, is carried over unchanged.
    fun patchWallets(wallets: List<Wallet>): UserInfo {
        return UserInfo(
            uuid = uuid,
            token = token,
            id = id,
            name = name,
            phone = phone,
            email = email,
            updatedAt = updatedAt,
            appleEmail = appleEmail,
            appleId = appleId,
            avatar = avatar,
            createdAt = createdAt,
            facebookEmail = facebookEmail,
            facebookId = facebookId,
            googleId = googleId,
            googleEmail = googleEmail,
            discordId = discordId,
            discordEmail = discordEmail,
            githubId = githubId,
            githubEmail = githubEmail,
            linkedinId = linkedinId,
            linkedinEmail = linkedinEmail,
            microsoftId = microsoftId,
            microsoftEmail = microsoftEmail,
            twitchId = twitchId,
            twitchEmail = twitchEmail,
            twitterId = twitterId,
            twitterEmail = twitterEmail,
            securityAccount = securityAccount,
            wallets = wallets,
            thirdpartyUserInfo = thirdpartyUserInfo
        )
    }

}
