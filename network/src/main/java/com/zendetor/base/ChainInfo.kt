package com.zendetor.base

import androidx.annotation.Keep
import com.zendetor.network.ChainId

/**
 * A chain the SDK works on: its name, its numeric id and its family ([chain]), which decides the
 * wallet that is used on it ("evm_chain" or "solana", as the wallets' chain_name).
 */
@Keep
abstract class ChainInfo(val chainName: ChainName, val chainId: Int, val chain: String)

@Keep
open class EvmChain(chainName: ChainName, chainId: Int) : ChainInfo(chainName, chainId, "evm_chain")

/**
 * Tron uses the EVM wallet; its addresses are shown in base58 (toTronBase58).
 */
@Keep
class TronChain(chainId: Int) : EvmChain(ChainName.Tron, chainId)

@Keep
class SolanaChain(chainId: Int = ChainId.SolanaMainnet.num) : ChainInfo(ChainName.Solana, chainId, "solana")

@Keep
object ArbitrumChainId {
    const val One = 42161
}

/**
 * ERC-4337 smart accounts exist on the EVM chains, Tron aside.
 */
fun ChainInfo.isSupportedERC4337(): Boolean = this is EvmChain && this !is TronChain
