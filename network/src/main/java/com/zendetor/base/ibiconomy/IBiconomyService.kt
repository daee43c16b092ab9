package com.zendetor.base.ibiconomy

import androidx.annotation.Keep
import com.zendetor.base.model.SmartAccountInfo
import com.zendetor.network.service.WebServiceCallback
import com.zendetor.network.service.model.SignOutput

/**
 * How a Biconomy transaction pays its gas.
 */
@Keep
interface FeeMode

/**
 * The service picks the fee itself.
 */
@Keep
class FeeModeAuto : FeeMode

/**
 * What the Biconomy service signs with: the logged-in user's wallet.
 */
@Keep
interface MessageSigner {
    fun signTypedData(message: String, callback: WebServiceCallback<SignOutput>)

    fun signMessage(message: String, callback: WebServiceCallback<SignOutput>)

    fun eoaAddress(): String
}

/**
 * The Biconomy (ERC-4337) service, handed in by the app through ParticleNetwork.setBiconomyService.
 */
@Keep
interface IBiconomyService {
    val isBiconomyModeEnable: Boolean

    suspend fun quickSendTransaction(
        transaction: String,
        feeMode: FeeMode,
        messageSigner: MessageSigner,
        callback: WebServiceCallback<SignOutput>
    )

    suspend fun getSmartAccount(eoaAddress: String): SmartAccountInfo?
}
