package com.zendetor.network

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zendetor.base.ChainInfo
import com.zendetor.base.ParticleNetwork
import com.zendetor.base.SolanaChain
import com.zendetor.base.utils.NetworkUtil
import com.zendetor.browser.ParticleNetworkAuthTiramisu
import com.zendetor.network.controller.WebActivity
import com.zendetor.network.service.ChainChangeCallBack
import com.zendetor.network.service.FastLogoutCallBack
import com.zendetor.network.service.WebServiceCallback
import com.zendetor.network.service.model.ErrorInfo
import com.zendetor.network.service.model.WebOutput
import com.zendetor.network.service.model.WebServiceError
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

const val PROJECT_ID = "project-7f3a"
const val CLIENT_KEY = "client-91bc"
const val APP_ID = "app-55d0"
const val AES = "AES/ECB/PKCS7PADDING"
const val EVM_ADDRESS = "0x5b38da6a701c568545dcfcb03fcb875f56beddc4"
const val SOLANA_ADDRESS = "8opHzTAnfzRpPEx21XtnrVTX28YQuCpAjcn1PczScKh"

/**
 * Plays the app (its manifest ids, its start) and the vendor's auth page: reads the request from the
 * URI that WebActivity opens and answers as the page would.
 */
object Pages {

    val app: Application get() = RuntimeEnvironment.getApplication()

    const val CHROME = "com.android.chrome"

    /**
     * The app's start: its three ids in the manifest meta-data, then ParticleNetwork.init; the
     * device has a browser with Custom Tabs unless [browser] is false.
     */
    fun start(chainInfo: ChainInfo = SolanaChain(), browser: Boolean = true): Application {
        if (browser) installBrowser(CHROME, customTabs = true)
        val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!
        info.metaData = Bundle().apply {
            putString(ParticleNetwork.META_PROJECT_ID, PROJECT_ID)
            putString(ParticleNetwork.META_PROJECT_CLIENT_KEY, CLIENT_KEY)
            putString(ParticleNetwork.META_PROJECT_APP_UUID, APP_ID)
        }
        ParticleNetworkAuthTiramisu.setBrowserHeightPercent(0.9f)
        ParticleNetworkAuth.securityAccountConfig = com.zendetor.network.service.model.SecurityAccountConfig()
        ParticleNetworkAuth.run { ParticleNetwork.setDisplayWallet(false) }
        ParticleNetwork.setBiconomyService(null)
        ParticleNetwork.init(app, chainInfo)
        return app
    }

    /**
     * A browser whose VIEW handler takes https; with customTabs it also offers the Custom Tabs
     * service. The default browser is the one of highest priority.
     */
    fun installBrowser(pkg: String, customTabs: Boolean, priority: Int = 0) {
        val pm = shadowOf(app.packageManager)
        val activity = ComponentName(pkg, "$pkg.Browser")
        pm.addActivityIfNotPresent(activity)
        pm.addIntentFilterForActivity(activity, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addCategory(Intent.CATEGORY_BROWSABLE)
            addDataScheme("https")
            this.priority = priority
        })
        if (customTabs) {
            val service = ComponentName(pkg, "$pkg.CustomTabs")
            pm.addServiceIfNotPresent(service)
            pm.addIntentFilterForService(service, IntentFilter("android.support.customtabs.action.CustomTabsService"))
        }
    }

    /** The state of an app that has not called ParticleNetwork.init. */
    fun uninit() {
        ParticleNetwork::class.java.getDeclaredField("context").apply { isAccessible = true }.set(ParticleNetwork, null)
    }

    /** Stores the user of a login answer, as a finished login does. */
    fun logIn(email: String = "ana@mail.example", evm: String? = EVM_ADDRESS) {
        check(ParticleNetworkAuth.run { ParticleNetwork.setUserInfo(GsonUtils.toJson(loginAnswer(email, evm))) })
    }

    /** Runs [block] with the API setting pointing at a MockWebServer that gives [bodies] in turn. */
    fun <T> withApi(vararg bodies: String, block: (MockWebServer) -> T): T {
        val server = MockWebServer()
        bodies.forEach { server.enqueue(MockResponse().setBody(it)) }
        server.start()
        System.setProperty(NetworkUtil.API_URL_PROPERTY, server.url("/").toString())
        try {
            return block(server)
        } finally {
            System.clearProperty(NetworkUtil.API_URL_PROPERTY)
            server.shutdown()
        }
    }

    fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    /** Builds WebActivity from the intent that a public call started, and returns it with the page it opened. */
    fun openWeb(): Pair<ActivityController<WebActivity>, Intent> {
        val started = nextStarted()!!
        assertEquals(WebActivity::class.java.name, started.component!!.className)
        val controller = Robolectric.buildActivity(WebActivity::class.java, started).setup()
        idle()
        return controller to nextStarted()!!
    }

    /** The request that the page reads: the params decrypted with the key at their end. */
    fun request(page: Uri): JsonObject {
        val params = page.getQueryParameter("params")!!
        val key = params.takeLast(32)
        val json = EncryptUtils.decryptBase64AES(params.dropLast(32).toByteArray(), key.toByteArray(), AES, null)
        return JsonParser.parseString(String(json)).asJsonObject
    }

    fun key(page: Uri): String = page.getQueryParameter("params")!!.takeLast(32)

    /** The page's redirect: pn<app id>://callback#<hex of the AES of the answer>. */
    fun redirect(page: Uri, answer: Any): Uri {
        val hex = EncryptUtils.encryptAES2HexString(GsonUtils.toJson(answer).toByteArray(), key(page).toByteArray(), AES, null)
        return Uri.parse("pn$APP_ID://callback#$hex")
    }

    /** The page answers to the running WebActivity. */
    fun answer(controller: ActivityController<WebActivity>, page: Uri, answer: Any) {
        controller.newIntent(Intent(Intent.ACTION_VIEW, redirect(page, answer)))
        idle()
    }

    fun errorAnswer(message: String, code: Int) = WebOutput().apply { error = ErrorInfo(code, message) }

    fun wallet(chain: String, address: String) = mapOf("chain_name" to chain, "public_address" to address, "uuid" to "w-$address")

    /** A login answer for the user with this email and these wallets (null: none of that family). */
    fun loginAnswer(email: String, evm: String? = EVM_ADDRESS, solana: String? = SOLANA_ADDRESS) = mapOf(
        "redirect_type" to "login",
        "uuid" to "u-1",
        "token" to "token-$email",
        "id" to 7,
        "email" to email,
        "wallets" to listOfNotNull(evm?.let { wallet("evm_chain", it) }, solana?.let { wallet("solana", it) })
    )
}

/** Records a plain success or failure (a chain switch, a fast logout). */
class Outcome : ChainChangeCallBack, FastLogoutCallBack {
    var result: Boolean? = null

    override fun success() {
        result = true
    }

    override fun failure() {
        result = false
    }
}

class Recorder<T : WebOutput> : WebServiceCallback<T> {
    var output: T? = null
    var error: WebServiceError? = null

    override fun success(output: T) {
        this.output = output
    }

    override fun failure(errMsg: WebServiceError) {
        error = errMsg
    }
}

/** Waits for work that runs off the main thread (the API calls) to reach the main looper. */
fun <T : Any> await(what: () -> T?): T {
    val end = System.currentTimeMillis() + 5000
    while (true) {
        Pages.idle()
        what()?.let { return it }
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}
