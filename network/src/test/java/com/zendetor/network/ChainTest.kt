/*
 * Tests changing the current chain with setChainInfo and adding wallets with createWallet. When
 * the logged-in user has no wallet for the target chain family, a /wallet page opens with the
 * chain name and the user's token. The chain changes only after a successful wallet answer, and an
 * error answer keeps the old chain. When logged out, or when a wallet for the family already
 * exists, the switch happens at once with no page. walletAnswer is the shared page reply, listing
 * one solana and one evm_chain wallet.
 */
package com.zendetor.network

import com.zendetor.base.ParticleNetwork
import com.zendetor.base.SolanaChain
import com.zendetor.network.ParticleNetworkAuth.createWallet
import com.zendetor.network.ParticleNetworkAuth.getAddress
import com.zendetor.network.ParticleNetworkAuth.getUserInfo
import com.zendetor.network.ParticleNetworkAuth.setChainInfo
import com.zendetor.network.service.model.UserInfo.WalletChain
import com.zendetor.network.service.model.WalletCreateOutput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChainTest {

    private val walletAnswer = mapOf(
        "redirect_type" to "wallet",
        "wallets" to listOf(Pages.wallet("solana", SOLANA_ADDRESS), Pages.wallet("evm_chain", "0xnew"))
    )

    @Test
    fun switchingToAFamilyWithoutAWalletCreatesItThroughThePage() {
        Pages.start()
        // After this login the current chain is Solana, and the page request shows that no EVM
        // wallet exists yet.
        Pages.logIn(evm = null)
        val switched = Outcome()
        ParticleNetwork.setChainInfo(ETHEREUM, switched)
        // While the page is open the chain is still Solana: setChainInfo does not switch ahead of
        // the answer.
        assertTrue(ParticleNetwork.chainInfo is SolanaChain)

        val (controller, opened) = Pages.openWeb()
        val page = opened.data!!
        assertEquals("/wallet", page.fragment)
        val request = Pages.request(page)
        assertEquals("ethereum", request["chain_name"].asString)
        assertEquals("token-ana@mail.example", request["token"].asString)

        Pages.answer(controller, page, walletAnswer)
        assertEquals(true, switched.result)
        // The very instance passed in becomes chainInfo, checked with ===.
        assertTrue(ParticleNetwork.chainInfo === ETHEREUM)
        // The wallets from the answer are merged into the user info, so getAddress now returns the
        // new EVM address.
        assertEquals("0xnew", ParticleNetwork.getUserInfo()!!.getWallet(WalletChain.evm)!!.publicAddress)
        assertEquals("0xnew", ParticleNetwork.getAddress())
    }

    @Test
    fun switchingNeedsNoPageWhenLoggedOutInTheFamilyOrWithTheWallet() {
        Pages.start()
        assertEquals("", ParticleNetwork.getAddress())
        val switched = Outcome()
        ParticleNetwork.setChainInfo(ETHEREUM, switched)
        // When logged out, the switch succeeds at once and reports true.
        assertTrue(switched.result == true && ParticleNetwork.chainInfo === ETHEREUM)

        Pages.logIn()
        val polygon = com.zendetor.base.EvmChain(com.zendetor.base.ChainName.Polygon, 137)
        ParticleNetwork.setChainInfo(polygon, Outcome())
        assertTrue(ParticleNetwork.chainInfo === polygon)
        assertEquals(EVM_ADDRESS, ParticleNetwork.getAddress())

        val solana = SolanaChain(103)
        ParticleNetwork.setChainInfo(solana, Outcome())
        assertTrue(ParticleNetwork.chainInfo === solana)
        // Switching between families that both have wallets changes which address getAddress
        // returns.
        assertEquals(SOLANA_ADDRESS, ParticleNetwork.getAddress())
        // None of the three switches started a page.
        assertNull(Pages.nextStarted())
    }

    @Test
    fun failedCreationKeepsTheChain() {
        Pages.start()
        Pages.logIn(evm = null)
        val switched = Outcome()
        ParticleNetwork.setChainInfo(ETHEREUM, switched)
        val (controller, opened) = Pages.openWeb()
        // Any error answer sets the outcome to false.
        Pages.answer(controller, opened.data!!, Pages.errorAnswer("no wallet", 5000))
        assertEquals(false, switched.result)
        assertTrue(ParticleNetwork.chainInfo is SolanaChain)
    }

    @Test
    fun createWalletAnswersWithTheWalletsAndKeepsTheChain() {
        Pages.start()
        Pages.logIn(evm = null)
        val created = Recorder<WalletCreateOutput>()
        // A Solana wallet already exists, so createWallet answers at once with the current wallet
        // list and opens no page.
        ParticleNetwork.createWallet(SolanaChain(), created)
        assertEquals(listOf(SOLANA_ADDRESS), created.output!!.wallets.map { it.publicAddress })
        assertNull(Pages.nextStarted())

        ParticleNetwork.createWallet(ETHEREUM, created)
        val (controller, opened) = Pages.openWeb()
        Pages.answer(controller, opened.data!!, walletAnswer)
        // The reply lists both wallets, and unlike setChainInfo, createWallet leaves the current
        // chain as it was.
        assertEquals(listOf(SOLANA_ADDRESS, "0xnew"), created.output!!.wallets.map { it.publicAddress })
        assertTrue(ParticleNetwork.chainInfo is SolanaChain)
    }
}
