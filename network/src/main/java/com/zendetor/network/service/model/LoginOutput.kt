/*
 * Holds the login response as one immutable Gson model: uuid, token and numeric id, optional
 * profile fields, linked account ids and emails for several providers, an optional security
 * account, a wallet list and optional third-party user info.
 */
package com.zendetor.network.service.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Keep stops the shrinker from renaming or removing these properties, because Gson matches JSON
 * keys to them by reflection. It uses the SerializedName key where one is given and the property
 * name otherwise, so createdAt is read from a key spelled createdAt while updatedAt comes from
 * updated_at.
 */
@Keep
data class LoginOutput(
    val uuid:String,
    val token:String,
    val id:Int,
    val name:String?,
    val phone:String?,
    val email:String?,
    @SerializedName("updated_at")
    val updatedAt:String?,
    @SerializedName("apple_email")
    val appleEmail:String?,
    @SerializedName("apple_id")
    val appleId:String?,
    val avatar:String?,
    val createdAt:String?,
    @SerializedName("facebook_email")
    val facebookEmail:String?,
    @SerializedName("facebook_id")
    val facebookId:String?,
    @SerializedName("google_id")
    val googleId:String?,
    @SerializedName("google_email")
    val googleEmail:String?,
    @SerializedName("discord_id")
    val discordId:String?,
    @SerializedName("discord_email")
    val discordEmail:String?,
    @SerializedName("github_id")
    val githubId:String?,
    @SerializedName("github_email")
    val githubEmail:String?,
    @SerializedName("linkedin_id")
    val linkedinId:String?,
    @SerializedName("linkedin_email")
    val linkedinEmail:String?,
    @SerializedName("microsoft_id")
    val microsoftId:String?,
    @SerializedName("microsoft_email")
    val microsoftEmail:String?,
    @SerializedName("twitch_id")
    val twitchId:String?,
    @SerializedName("twitch_email")
    val twitchEmail:String?,
    @SerializedName("twitter_id")
    val twitterId:String?,
    @SerializedName("twitter_email")
    val twitterEmail:String?,
    @SerializedName("security_account")
    val securityAccount:SecurityAccount?,
    val wallets:List<Wallet>,
    @SerializedName("thirdparty_user_info")
    val thirdpartyUserInfo: ThirdpartyUserInfo?
):WebOutput()
