/*
 * Lists each supported network with its numeric chain id and a network label. UrlBank compares the
 * current id with the Solana testnet and devnet entries and appends their label as the explorer
 * cluster.
 */
package com.zendetor.network

import androidx.annotation.Keep

@Keep
enum class ChainId(val num: Int, val value: String) {
    SolanaMainnet(101, "mainnet"),
    SolanaTestnet(102, "testnet"),
    SolanaDevnet(103, "devnet"),
    EthereumMainnet(1, "mainnet"),
    EthereumTestnetRopsten(3, "testnet(Ropsten)"),
    EthereumTestnetGorli(5, "testnet(Görli)"),
    EthereumTestnetSepolia(11155111, "testnet(Sepolia)"),
    BscMainnet(56, "mainnet"),
    BscTestnet(97, "testnet"),
    PolygonMainnet(137, "mainnet"),
    PolygonTestnet(80001, "testnet(mumbai)"),
    AvalancheMainnet(43114, "mainnet"),
    AvalancheTestnet(43113, "testnet(fuji)")
}
