/*
 * Builds the web wallet address and hands it to ParticleNetwork.loadURI. Project, chain and user
 * details are serialized to JSON and encrypted with a fresh AES key on each call. The address then
 * carries them along with the display theme, the language and an optional custom style as query
 * parameters.
 */
package com.zendetor.network.service

import android.net.Uri
import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.GsonUtils
import com.zendetor.base.ParticleNetwork
import com.zendetor.network.ParticleNetworkAuth.getUserInfo
import com.zendetor.network.ParticleNetworkAuth.loadURI
import com.zendetor.network.utils.PNDeviceUtil
import java.util.UUID

object WebWalletService {

    var customStyleJson: String? = null

    private fun buildWebWalletURI(): Uri {
        // A logged-in user is required, because if getUserInfo returns null the !! below throws
        // NullPointerException.
        val userInfo = ParticleNetwork.getUserInfo()
        val commonParams = mutableMapOf(
            "projectId" to ParticleNetwork.getProjectUUID(),
            "clientKey" to ParticleNetwork.getProjectClientID(),
            "appId" to ParticleNetwork.getProjectAppUUID(),
            "chainName" to ParticleNetwork.getChainName(),
            "chainId" to ParticleNetwork.getChainId(),
            "authUserInfo" to userInfo!!
        )
        val json = GsonUtils.toJson(commonParams)

        // the random key is appended to the encrypted params so the wallet page can decrypt them
        val aesKey = UUID.randomUUID().toString().replace("-", "").uppercase()
        // The result is the Base64 ciphertext followed by the 32-character key, which is a UUID's
        // 36 characters minus its four dashes, uppercased.
        val params = String(
            EncryptUtils.encryptAES2Base64(
                json.toByteArray(),
                aesKey.toByteArray(),
                "AES/ECB/PKCS7PADDING",
                null
            ), Charsets.UTF_8
        ) + aesKey
        val theme = if (PNDeviceUtil.isNightMode()) "dark" else "light"
        val language = ParticleNetwork.getAppliedLanguage().locale!!.toString()
        val builder = Uri.parse("https://wallet.example").buildUpon()
            .appendQueryParameter("params", params)
            .appendQueryParameter("encoding", "base64")
            .appendQueryParameter("theme", theme)
            .appendQueryParameter("language", language)
        // The style JSON is Base64 encoded so that it travels as a single query value.
        if (customStyleJson != null) {
            builder.appendQueryParameter(
                "customStyle", String(EncodeUtils.base64Encode(customStyleJson), Charsets.UTF_8)
            )
        }

        return builder.build()
    }

    fun openWallet(customStyleJson: String? = null) {
        // The field is set before building because buildWebWalletURI reads it, and passing null
        // clears a style left over from an earlier call.
        this.customStyleJson = customStyleJson
        ParticleNetwork.loadURI(buildWebWalletURI())
    }
}
