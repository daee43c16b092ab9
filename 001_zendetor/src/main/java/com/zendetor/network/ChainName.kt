package com.zendetor.network

import androidx.annotation.Keep

@Keep
enum class ChainName(val symbol: String) {
    Solana("SOL"),
    Ethereum("ETH"),
    Bsc("BNB"),
    Polygon("MATIC"),
    Avalanche("AVAX");

    /**
     * Lowercases the constant name, so Bsc prints as "bsc"; ParticleNetwork stores this string as
     * chainName.
     */
    override fun toString(): String {
        return super.toString().lowercase()
    }
}
