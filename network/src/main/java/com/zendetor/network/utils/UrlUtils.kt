/*
 * Builds the URI of a hosted buy page, filling unset options from the active chain and account.
 * getBuyUrl appends query parameters in a fixed order and takes the wallet address and chain label
 * from shared SDK state when the caller passes none; getNetwork supplies that label.
 */
package com.zendetor.network.utils

import android.net.Uri
import com.zendetor.base.ArbitrumChainId
import com.zendetor.base.ChainName
import com.zendetor.base.ParticleNetwork
import com.zendetor.network.ParticleNetworkAuth.getAddress

internal object UrlUtils {

    /**
     * Maps the active chain to the label the page expects; Arbitrum maps only when its chain id is
     * One, and any chain not listed gives null.
     */
    private fun getNetwork(): String? {
        return if (ParticleNetwork.chainInfo.chainName == ChainName.Solana) {
            "Solana";
        } else if (ParticleNetwork.chainInfo.chainName == ChainName.Ethereum) {
            "Ethereum";
        } else if (ParticleNetwork.chainInfo.chainName == ChainName.BSC) {
            "Binance Smart Chain"
        } else if (ParticleNetwork.chainInfo.chainName == ChainName.Arbitrum && ParticleNetwork.chainInfo.chainId == ArbitrumChainId.One) {
            "Arbitrum One"
        } else if (ParticleNetwork.chainInfo.chainName == ChainName.Polygon) {
            "Polygon"
        } else if (ParticleNetwork.chainInfo.chainName == ChainName.Tron) {
            "Tron"
        } else if (ParticleNetwork.chainInfo.chainName == ChainName.Optimism) {
            "Optimism"
        } else {
            null
        }
    }

    fun getBuyUrl(
        walletAddress: String? = null,
        fiatCoin: String? = null,
        cryptoCoin: String? = null,
        amount: Int? = null,
        fixFiatCoin: Boolean = false,
        fixFiatAmt: Boolean = false,
        fixCryptoCoin: Boolean = false,
        theme: String = "light",
        language: String = "en-us",
        chainName: String? = null
    ): Uri {
        val uriBuilder = Uri.parse("https://ramp.particle.network").buildUpon()
            .appendQueryParameter(
                "walletAddress",
                walletAddress ?: ParticleNetwork.getAddress().toTronBase58()
            )
            .appendQueryParameter("fiatCoin", fiatCoin ?: "usd")
            .appendQueryParameter("cryptoCoin", cryptoCoin ?: "eth")
        // An explicit chainName wins; otherwise the derived label is used, and an unlisted chain
        // leaves the parameter out.
        if (chainName != null) {
            uriBuilder.appendQueryParameter("chainName", chainName)
        } else {
            val network = getNetwork()
            if (network != null) {
                uriBuilder
                    .appendQueryParameter("chainName", network)
            }
        }
        if (amount != null) {
            uriBuilder.appendQueryParameter("amount", amount.toString())
        }
        // The three flags are always sent, as "true" or "false", even at their defaults.
        uriBuilder.appendQueryParameter("fixFiatCoin", fixFiatCoin.toString())
            .appendQueryParameter("fixFiatAmt", fixFiatAmt.toString())
            .appendQueryParameter("fixCryptoCoin", fixCryptoCoin.toString())
            .appendQueryParameter("theme", theme)
            .appendQueryParameter("language", language)
        return uriBuilder.build();
    }
}
