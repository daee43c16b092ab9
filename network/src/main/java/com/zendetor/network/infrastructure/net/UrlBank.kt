/*
 * Holds the SDK's endpoint URLs and builds explorer page links for an account or a transaction on
 * the current Solana chain.
 */
package com.zendetor.network.infrastructure.net

import androidx.annotation.Keep

import com.zendetor.base.ParticleNetwork
import com.zendetor.network.ChainId

@Keep
object UrlBank {
    @JvmStatic
    val tokenListUrl = "https://static.sample-network.example/token-list/solana.json"
    var baseApiUrl = "https://api.sample-network.example/solana/rpc/"
        @JvmStatic get
    var baseWebUrl = "https://auth.sample-network.example"
    private const val queryUrl = "https://solscan.io"

    fun getQueryUrl(queryType: QueryType, address: String): String {
        var url = "$queryUrl/${queryType.value}/$address"

        // For example, Tx with address abc on chain 103 gives queryUrl plus
        // "/tx/abc?cluster=devnet"; mainnet and any other id add no query.
        when (ParticleNetwork.getChainId()) {
            ChainId.SolanaTestnet.num -> {
                url += ("?cluster=" + ChainId.SolanaTestnet.value)
            }

            ChainId.SolanaDevnet.num -> {
                url += ("?cluster=" + ChainId.SolanaDevnet.value)
            }

            else -> {}
        }

        return url
    }
}
