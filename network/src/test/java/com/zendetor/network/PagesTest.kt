/*
 * Checks the pages that ParticleNetwork opens and what they carry: https links through loadURI in
 * Custom Tabs or a plain VIEW, the web wallet and buy pages read straight from the started intent,
 * and the pages that go through WebActivity. Each test calls Pages.start first, which writes the
 * project ids and installs Chrome with Custom Tabs unless browser is false, so tests that choose
 * among browsers install their own. Started intents come from a queue, so each opened() takes the
 * next one, and a null from Pages.nextStarted shows that nothing else was started.
 */
package com.zendetor.network

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Base64
import androidx.browser.customtabs.CustomTabsIntent
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.ScreenUtils
import com.google.gson.JsonParser
import com.zendetor.base.ArbitrumChainId
import com.zendetor.base.ChainName
import com.zendetor.base.EvmChain
import com.zendetor.base.ParticleNetwork
import com.zendetor.base.TronChain
import com.zendetor.browser.ParticleNetworkAuthTiramisu
import com.zendetor.browser.ParticleNetworkAuthTiramisu.setBrowserHeightPercent
import com.zendetor.network.ParticleNetworkAuth.loadURI
import com.zendetor.network.ParticleNetworkAuth.login
import com.zendetor.network.ParticleNetworkAuth.openAccountAndSecurity
import com.zendetor.network.ParticleNetworkAuth.openBuy
import com.zendetor.network.ParticleNetworkAuth.openWebWallet
import com.zendetor.network.ParticleNetworkAuth.setDisplayWallet
import com.zendetor.network.ParticleNetworkAuth.setSecurityAccountConfig
import com.zendetor.network.service.LoginType
import com.zendetor.network.service.model.LoginOutput
import com.zendetor.network.service.model.SecurityAccountConfig
import com.zendetor.network.service.model.WebOutput
import com.zendetor.network.utils.toTronBase58
import com.zendetor.network.utils.toTronHex
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PagesTest {

    /**
     * Takes the next started intent from the shadow application's queue, and throws a
     * NullPointerException if the last call started nothing.
     */
    private fun opened(): Intent = Pages.nextStarted()!!

    /**
     * The plain browser has the higher priority but no Custom Tabs service, yet the page goes to
     * the only browser that offers Custom Tabs, and the session extra marks a Custom Tabs intent.
     */
    @Test
    fun loadUriOpensHttpPagesInACustomTab() {
        Pages.start(browser = false)
        Pages.installBrowser("org.example.plain", customTabs = false, priority = 1)
        Pages.installBrowser("org.mozilla.firefox", customTabs = true)
        val uri = Uri.parse("https://docs.example/start")
        ParticleNetwork.loadURI(uri)
        var intent = opened()
        assertEquals(uri, intent.data)
        assertEquals("org.mozilla.firefox", intent.`package`)
        assertTrue(intent.hasExtra(CustomTabsIntent.EXTRA_SESSION))

        // The overload that takes an Activity picks the same browser as the one that uses the
        // application context.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ParticleNetwork.loadURI(activity, uri)
        intent = opened()
        assertEquals("org.mozilla.firefox", intent.`package`)

        // A mailto and an ftp URI start nothing; opened() has already emptied the queue, so the
        // null below covers both calls.
        ParticleNetwork.loadURI(activity, Uri.parse("mailto:ana@mail.example"))
        ParticleNetwork.loadURI(Uri.parse("ftp://docs.example/file"))
        assertNull(Pages.nextStarted())
    }

    /**
     * With no Custom Tabs provider installed, the intent is a plain VIEW with no package and no
     * session, so the system resolves it.
     */
    @Test
    fun loadUriPrefersTheDefaultAndFallsBackToAPlainView() {
        Pages.start(browser = false)
        Pages.installBrowser("org.example.plain", customTabs = false)
        ParticleNetwork.loadURI(Uri.parse("https://docs.example"))
        var intent = opened()
        assertNull(intent.`package`)
        assertFalse(intent.hasExtra(CustomTabsIntent.EXTRA_SESSION))

        // Once two browsers offer Custom Tabs, the one of higher priority wins, Firefox at 2 over
        // Chrome at 0.
        Pages.installBrowser(Pages.CHROME, customTabs = true)
        Pages.installBrowser("org.mozilla.firefox", customTabs = true, priority = 2)
        ParticleNetwork.loadURI(Uri.parse("https://docs.example"))
        intent = opened()
        assertEquals("org.mozilla.firefox", intent.`package`)
    }

    /**
     * The wallet needs a stored user: before Pages.logIn the call throws, and after it the request
     * carries the project ids, the chain and the user's token.
     */
    @Test
    fun openWebWalletCarriesTheUserAndLogsTheEvent() {
        Pages.start(ETHEREUM)
        assertThrows(RuntimeException::class.java) { ParticleNetwork.openWebWallet() }
        Pages.logIn()
        ParticleNetwork.openWebWallet("""{"supportChains":[]}""")
        val page = opened().data!!
        val params = page.getQueryParameter("params")!!
        // Decrypts the way Pages.request does: the last 32 characters of params are the AES key
        // and the rest is the Base64 ciphertext.
        val json = EncryptUtils.decryptBase64AES(params.dropLast(32).toByteArray(), params.takeLast(32).toByteArray(), AES, null)
        val request = JsonParser.parseString(String(json)).asJsonObject
        assertEquals(PROJECT_ID, request["projectId"].asString)
        assertEquals(CLIENT_KEY, request["clientKey"].asString)
        assertEquals(APP_ID, request["appId"].asString)
        // The wallet request takes the lower-case chain name, while the buy page below expects a
        // capitalised display name.
        assertEquals("ethereum", request["chainName"].asString)
        assertEquals(1, request["chainId"].asInt)
        // Pages.loginAnswer builds the token as token- followed by the email, which ties this
        // request to the stored user.
        assertEquals("token-ana@mail.example", request["authUserInfo"].asJsonObject["token"].asString)
        assertEquals("light", page.getQueryParameter("theme"))
        assertEquals("en", page.getQueryParameter("language"))
        // The customStyle argument is sent Base64-encoded and decodes back to the same text.
        assertEquals("""{"supportChains":[]}""", String(Base64.decode(page.getQueryParameter("customStyle"), Base64.DEFAULT)))
        assertTrue(ShadowLog.getLogsForTag("Analytics").any { it.msg == "OPEN_WALLET" })
    }

    /**
     * With no arguments, the buy page uses the stored user's EVM address, usd to eth, the chain's
     * display name, no amount and en-us, where the wallet used en.
     */
    @Test
    fun openBuyOpensTheBuyPage() {
        Pages.start(ETHEREUM)
        Pages.logIn()
        ParticleNetwork.openBuy()
        var page = opened().data!!
        assertEquals(EVM_ADDRESS, page.getQueryParameter("walletAddress"))
        assertEquals("usd", page.getQueryParameter("fiatCoin"))
        assertEquals("eth", page.getQueryParameter("cryptoCoin"))
        assertEquals("Ethereum", page.getQueryParameter("chainName"))
        assertNull(page.getQueryParameter("amount"))
        assertEquals("false", page.getQueryParameter("fixFiatCoin"))
        assertEquals("light", page.getQueryParameter("theme"))
        assertEquals("en-us", page.getQueryParameter("language"))

        ParticleNetwork.openBuy("0xwallet", 100, "eur", "usdt", true, true, true, "dark", "ja", "Polygon")
        page = opened().data!!
        assertEquals("0xwallet", page.getQueryParameter("walletAddress"))
        assertEquals("100", page.getQueryParameter("amount"))
        assertEquals("eur", page.getQueryParameter("fiatCoin"))
        assertEquals("Polygon", page.getQueryParameter("chainName"))
        assertEquals("true", page.getQueryParameter("fixCryptoCoin"))
        assertEquals("dark", page.getQueryParameter("theme"))

        // The display name follows the current chain: Arbitrum One maps to a name, but id 421614
        // under the same ChainName leaves out the chainName parameter.
        ParticleNetwork.setChainInfo(EvmChain(ChainName.Arbitrum, ArbitrumChainId.One))
        ParticleNetwork.openBuy()
        assertEquals("Arbitrum One", opened().data!!.getQueryParameter("chainName"))
        ParticleNetwork.setChainInfo(EvmChain(ChainName.Arbitrum, 421614))
        ParticleNetwork.openBuy()
        assertNull(opened().data!!.getQueryParameter("chainName"))
    }

    @Test
    fun tronAddressesAreBase58() {
        Pages.start(TronChain(728126428))
        Pages.logIn()
        ParticleNetwork.openBuy()
        val page = opened().data!!
        assertEquals("Tron", page.getQueryParameter("chainName"))
        val base58 = page.getQueryParameter("walletAddress")!!
        assertEquals(EVM_ADDRESS.toTronBase58(), base58)
        assertTrue(base58.startsWith("T") && base58.length == 34)
        assertEquals(EVM_ADDRESS, base58.toTronHex()!!.lowercase())
        // Replaces the last character with A, or with B when it already is A, so the string always
        // changes; toTronHex then rejects it with null.
        val corrupted = base58.dropLast(1) + if (base58.last() == 'A') 'B' else 'A'
        assertNull(corrupted.toTronHex())
    }

    /**
     * Pages.openWeb builds WebActivity from the started intent and returns the browser intent it
     * opened, whose fragment routes to the security page; the encrypted answer reaches the
     * callback as its redirectType.
     */
    @Test
    fun accountAndSecurityPageAnswersTheCallback() {
        Pages.start()
        Pages.logIn()
        val callback = Recorder<WebOutput>()
        ParticleNetwork.openAccountAndSecurity(callback)
        val (controller, intent) = Pages.openWeb()
        val page = intent.data!!
        assertEquals("/account/security", page.fragment)
        assertEquals("token-ana@mail.example", Pages.request(page)["token"].asString)
        Pages.answer(controller, page, mapOf("redirect_type" to "security"))
        assertEquals("security", callback.output!!.redirectType)
    }

    /**
     * Settings made after Pages.start replace its defaults (wallet hidden, default security
     * config, 0.9 height) and shape the next login page.
     */
    @Test
    fun displayFlagsAndHeightShapeTheNextAuthPage() {
        Pages.start()
        ParticleNetwork.setDisplayWallet(true)
        ParticleNetwork.setSecurityAccountConfig(SecurityAccountConfig(0, 1))
        ParticleNetwork.setBrowserHeightPercent(0.6f)
        // Heights of 1.5 and 0 throw and leave the earlier 0.6 in place, as the extra checked at
        // the end shows.
        assertThrows(IllegalArgumentException::class.java) { ParticleNetwork.setBrowserHeightPercent(1.5f) }
        assertThrows(IllegalArgumentException::class.java) { ParticleNetworkAuthTiramisu.setBrowserHeightPercent(0f) }
        ParticleNetwork.login(LoginType.EMAIL, loginCallback = Recorder<LoginOutput>())
        val intent = Pages.openWeb().second
        val page = intent.data!!
        assertEquals("true", page.getQueryParameter("display_wallet"))
        assertEquals("""{"promptSettingWhenSign":0,"promptMasterPasswordSettingWhenLogin":1}""", page.getQueryParameter("security_account"))
        // The height extra is the screen height times the percent, truncated: on a 1920-pixel
        // screen, 1920 × 0.6 = 1152.
        assertEquals((ScreenUtils.getScreenHeight() * 0.6f).toInt(), intent.getIntExtra(CustomTabsIntent.EXTRA_INITIAL_ACTIVITY_HEIGHT_PX, 0))
    }
}
