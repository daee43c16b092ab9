/*
 * Drives the signing calls through WebActivity and checks, for each chain family, which route and
 * sign method a call sends, what the request carries, and how answers and errors reach the
 * callback. Each test calls Pages.start and Pages.logIn first, because calls without a stored user
 * throw. After a call, signPage or Pages.openWeb builds WebActivity and reads back the decrypted
 * request. The Biconomy tests swap in a recording service to show when a transaction goes to the
 * service rather than to a page, and which signer the service receives.
 */
package com.zendetor.network

import com.google.gson.JsonObject
import com.zendetor.base.ChainName
import com.zendetor.base.EvmChain
import com.zendetor.base.ParticleNetwork
import com.zendetor.base.TronChain
import com.zendetor.base.ibiconomy.FeeMode
import com.zendetor.base.ibiconomy.FeeModeAuto
import com.zendetor.base.ibiconomy.IBiconomyService
import com.zendetor.base.ibiconomy.MessageSigner
import com.zendetor.base.model.SmartAccountInfo
import com.zendetor.network.ParticleNetworkAuth.getSmartAccount
import com.zendetor.network.ParticleNetworkAuth.signAllTransactions
import com.zendetor.network.ParticleNetworkAuth.signAndSendTransaction
import com.zendetor.network.ParticleNetworkAuth.signMessage
import com.zendetor.network.ParticleNetworkAuth.signMessageUnique
import com.zendetor.network.ParticleNetworkAuth.signTransaction
import com.zendetor.network.ParticleNetworkAuth.signTypedData
import com.zendetor.network.service.WebServiceCallback
import com.zendetor.network.service.model.SignOutput
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Ethereum with chain id 1, also used by the page tests in this package.
 */
val ETHEREUM = EvmChain(ChainName.Ethereum, 1)

@RunWith(RobolectricTestRunner::class)
class SignTest {

    // JUnit creates a new instance for each test, so each test gets a fresh recorder, and every
    // call in that test reuses it.
    private val callback = Recorder<SignOutput>()

    /** The sign page that the last call opened: its path and its request. */
    private fun signPage(): Pair<String, JsonObject> {
        // Takes both queued intents, the WebActivity one and the page it opened, so the next call
        // starts from an empty queue.
        val page = Pages.openWeb().second.data!!
        return page.fragment!! to Pages.request(page)
    }

    // Checks only that a from key is present or absent, not its value.
    private fun assertSigns(method: String, message: String, from: Boolean, call: () -> Unit) {
        call()
        val request = signPage().second
        assertEquals(method, request["method"].asString)
        assertEquals(message, request["message"].asString)
        assertEquals(from, request.has("from"))
    }

    @Test
    fun signMessageOpensTheSignPageAndReturnsTheSignature() {
        Pages.start(ETHEREUM)
        Pages.logIn()
        ParticleNetwork.signMessage("0x68656c6c6f", callback)
        val (controller, opened) = Pages.openWeb()
        val page = opened.data!!
        // EVM signing routes to /evm-chain/sign, and the request carries the stored user's token,
        // the chain id and the EVM wallet as from.
        assertEquals("/evm-chain/sign", page.fragment)
        val request = Pages.request(page)
        assertEquals("personal_sign", request["method"].asString)
        assertEquals("0x68656c6c6f", request["message"].asString)
        assertEquals("token-ana@mail.example", request["token"].asString)
        assertEquals(1, request["chain_id"].asInt)
        assertEquals(EVM_ADDRESS, request["from"].asString)

        // The signature in the encrypted answer is passed to the callback unchanged.
        Pages.answer(controller, page, mapOf("signature" to "0xsigned"))
        assertEquals("0xsigned", callback.output!!.signature)
    }

    @Test
    fun solanaCallsSendTheirMethods() {
        // start() with no arguments uses SolanaChain, so every call here routes to /solana/sign
        // with chain id 101, and none of these methods adds a from key.
        Pages.start()
        Pages.logIn()
        ParticleNetwork.signAndSendTransaction("tx1", callback)
        val (path, request) = signPage()
        assertEquals("/solana/sign", path)
        assertEquals("signAndSendTransaction", request["method"].asString)
        assertEquals(101, request["chain_id"].asInt)
        assertSigns("signTransaction", "tx2", false) { ParticleNetwork.signTransaction("tx2", callback) }
        // A list of transactions is sent in message as one JSON array string.
        assertSigns("signAllTransactions", """["tx3","tx4"]""", false) { ParticleNetwork.signAllTransactions(listOf("tx3", "tx4"), callback) }
        assertSigns("signMessage", "hello", false) { ParticleNetwork.signMessage("hello", callback) }
    }

    @Test
    fun evmCallsSendTheirMethods() {
        Pages.start(ETHEREUM)
        Pages.logIn()
        // On EVM, sending a transaction and the unique personal sign leave out from, while every
        // typed-data version includes it, like the plain personal_sign above; V4Unique maps to the
        // _uniq method.
        assertSigns("eth_sendTransaction", "0x7b7d", false) { ParticleNetwork.signAndSendTransaction("0x7b7d", callback) }
        assertSigns("personal_sign_uniq", "0x01", false) { ParticleNetwork.signMessageUnique("0x01", callback) }
        for ((version, method) in listOf(
            SignTypedDataVersion.V1 to "eth_signTypedData_v1",
            SignTypedDataVersion.V3 to "eth_signTypedData_v3",
            SignTypedDataVersion.V4 to "eth_signTypedData_v4",
            SignTypedDataVersion.V4Unique to "eth_signTypedData_v4_uniq"
        )) {
            assertSigns(method, "0x7b7d", true) { ParticleNetwork.signTypedData("0x7b7d", version, callback) }
        }
    }

    @Test
    fun errorAnswerFails() {
        Pages.start()
        Pages.logIn()
        ParticleNetwork.signTransaction("tx", callback)
        val (controller, opened) = Pages.openWeb()
        // The error code in the answer reaches the callback's error unchanged, and no output is
        // set.
        Pages.answer(controller, opened.data!!, Pages.errorAnswer("user rejected", 4001))
        assertEquals(4001, callback.error!!.code)
        assertNull(callback.output)
    }

    @Test
    fun callsNeedALoginAndTheirChainFamily() {
        // Before login, both the plain call and the fee-mode call throw. After login on Solana the
        // EVM-only calls are refused, and after switching to Ethereum the Solana-only calls are
        // refused, with no page opened by any of them.
        Pages.start()
        assertThrows(RuntimeException::class.java) { ParticleNetwork.signMessage("m", callback) }
        assertThrows(RuntimeException::class.java) { ParticleNetwork.signAndSendTransaction("t", callback, FeeModeAuto()) }
        Pages.logIn()
        assertThrows(UnsupportedOperationException::class.java) { ParticleNetwork.signMessageUnique("m", callback) }
        assertThrows(UnsupportedOperationException::class.java) { ParticleNetwork.signTypedData("d", SignTypedDataVersion.V4, callback) }
        ParticleNetwork.setChainInfo(ETHEREUM)
        assertThrows(UnsupportedOperationException::class.java) { ParticleNetwork.signTransaction("t", callback) }
        assertThrows(UnsupportedOperationException::class.java) { ParticleNetwork.signAllTransactions(listOf("t"), callback) }
        assertNull(Pages.nextStarted())
    }

    /** The app's Biconomy service, recording what it is asked. */
    private class Biconomy(override val isBiconomyModeEnable: Boolean) : IBiconomyService {
        /**
         * Records its arguments and never calls the callback; it returns 0xsmart as the smart
         * account for whatever address it is asked about.
         */
        var sent: Triple<String, FeeMode, MessageSigner>? = null
        var asked: String? = null

        override suspend fun quickSendTransaction(transaction: String, feeMode: FeeMode, messageSigner: MessageSigner, callback: WebServiceCallback<SignOutput>) {
            sent = Triple(transaction, feeMode, messageSigner)
        }

        override suspend fun getSmartAccount(eoaAddress: String): SmartAccountInfo {
            asked = eoaAddress
            return SmartAccountInfo(eoaAddress, "0xsmart")
        }
    }

    @Test
    fun biconomySendsThroughTheServiceWithTheUsersSigner() {
        Pages.start(ETHEREUM)
        Pages.logIn()
        val service = Biconomy(true)
        ParticleNetwork.setBiconomyService(service)
        val feeMode = FeeModeAuto()
        // With an enabled service on EVM, a fee-mode send goes to the service off the main thread,
        // so await polls the main looper until sent is set. No page opens, and the same fee mode
        // instance arrives at the service.
        ParticleNetwork.signAndSendTransaction("0x7b7d", callback, feeMode)
        val (transaction, mode, signer) = await { service.sent }
        assertEquals("0x7b7d", transaction)
        assertTrue(mode === feeMode)
        assertNull(Pages.nextStarted())

        // The signer acts for the stored user: its address is the EVM wallet, and its signing
        // calls open the usual sign page with from.
        assertEquals(EVM_ADDRESS, signer.eoaAddress())
        assertSigns("eth_signTypedData_v4", "0xtyped", true) { signer.signTypedData("0xtyped", callback) }
        assertSigns("personal_sign", "0xmessage", true) { signer.signMessage("0xmessage", callback) }
    }

    @Test
    fun biconomyIsHeldBackWhereItCannotSend() {
        Pages.start(TronChain(728126428))
        Pages.logIn()
        ParticleNetwork.setBiconomyService(Biconomy(true))
        // Tron refuses a fee-mode send while an enabled service is set; with a disabled service
        // the call falls back to the page, using eth_sendTransaction, and the service is never
        // called.
        assertThrows(UnsupportedOperationException::class.java) { ParticleNetwork.signAndSendTransaction("t", callback, FeeModeAuto()) }

        val disabled = Biconomy(false)
        ParticleNetwork.setBiconomyService(disabled)
        assertSigns("eth_sendTransaction", "0x7b7d", false) { ParticleNetwork.signAndSendTransaction("0x7b7d", callback, FeeModeAuto()) }
        assertNull(disabled.sent)
    }

    @Test
    fun smartAccountFollowsTheChain() = runBlocking {
        Pages.start()
        Pages.logIn()
        val service = Biconomy(true)
        ParticleNetwork.setBiconomyService(service)
        // getSmartAccount asks the service only on an EVM chain: on the default Solana chain it
        // returns null without calling it, and on Ethereum it returns the service's answer for the
        // EVM wallet.
        assertNull(ParticleNetwork.getSmartAccount())
        assertFalse(service.asked != null)

        ParticleNetwork.setChainInfo(ETHEREUM)
        assertEquals(SmartAccountInfo(EVM_ADDRESS, "0xsmart"), ParticleNetwork.getSmartAccount())
        assertEquals(EVM_ADDRESS, service.asked)
    }
}
