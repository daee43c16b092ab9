package com.zendetor.base

import androidx.annotation.Keep

@Keep
enum class ChainName(val symbol: String) {
    Solana("SOL"),
    Ethereum("ETH"),
    BSC("BNB"),
    Polygon("MATIC"),
    Avalanche("AVAX"),
    Arbitrum("ETH"),
    Optimism("ETH"),
    Tron("TRX");

    /**
     * The chain's name on the auth page, which lowercases it.
     */
    val authChainName: String
        get() = name

    /**
     * Lowercases the constant name, so BSC prints as "bsc"; ParticleNetwork.getChainName() gives
     * this string.
     */
    override fun toString(): String {
        return super.toString().lowercase()
    }
}
