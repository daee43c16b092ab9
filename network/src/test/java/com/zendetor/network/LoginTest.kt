/*
 * Drives the login flow. ParticleNetwork.login and AuthLauncher.login turn their arguments into
 * request fields and start a page intent. A page answer, given to the running WebActivity or to a
 * new launch of it, fills the callback and stores the login output and browser package in
 * preferences. Also covered: bad accounts that fail before anything starts, error answers (code
 * 10005 also logs the user out), returning with no answer, long params uploaded to /auth-sessions,
 * and which browser package the page intent targets.
 */
package com.zendetor.network

import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.ScreenUtils
import com.google.gson.JsonParser
import com.zendetor.base.ParticleNetwork
import com.zendetor.base.utils.PrefUtils
import com.zendetor.browser.ParticleNetworkAuthTiramisu
import com.zendetor.network.ParticleNetworkAuth.getAddress
import com.zendetor.network.ParticleNetworkAuth.getUserInfo
import com.zendetor.network.ParticleNetworkAuth.isLogin
import com.zendetor.network.ParticleNetworkAuth.login
import com.zendetor.network.controller.WebActivity
import com.zendetor.network.service.LoginPrompt
import com.zendetor.network.service.LoginType
import com.zendetor.network.service.SupportAuthType
import com.zendetor.network.service.model.LoginAuthorization
import com.zendetor.network.service.model.LoginOutput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    /**
     * JUnit creates a new instance for each test method, so this recorder starts empty in each
     * test.
     */
    private val callback = Recorder<LoginOutput>()

    /**
     * Returns the WebActivity controller together with the URI that the page intent carried.
     */
    private fun loginPage(): Pair<org.robolectric.android.controller.ActivityController<WebActivity>, Uri> {
        val (controller, opened) = Pages.openWeb()
        return controller to opened.data!!
    }

    @Test
    fun pageAnswerLogsTheUserIn() {
        Pages.start()
        ParticleNetwork.login(LoginType.GOOGLE, loginCallback = callback)
        val (controller, page) = loginPage()
        Pages.answer(controller, page, Pages.loginAnswer("ana@mail.example"))

        assertEquals("ana@mail.example", callback.output!!.email)
        assertTrue(ParticleNetwork.isLogin())
        assertEquals("token-ana@mail.example", ParticleNetwork.getUserInfo()!!.token)
        assertEquals(SOLANA_ADDRESS, ParticleNetwork.getAddress())
        // The login output, token included, is saved in preferences under login_output.
        assertTrue(PrefUtils.getSettingString("login_output", "")!!.contains("token-ana@mail.example"))
        // The browser package that opened the page is stored under browser_package.
        assertEquals(Pages.CHROME, PrefUtils.getSettingString("browser_package", ""))
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun authLauncherLoginAnswersItsOwnCallback() {
        Pages.start()
        // The account and the single GOOGLE bit arrive in the request as account and "google".
        AuthLauncher.login(LoginType.EMAIL, "old.lena@post.example", SupportAuthType.GOOGLE.value, callback)
        val (controller, page) = loginPage()
        val request = Pages.request(page)
        assertEquals("old.lena@post.example", request["account"].asString)
        assertEquals("google", request["support_auth_types"].asString)
        Pages.answer(controller, page, Pages.loginAnswer("old.lena@post.example"))

        assertEquals("token-old.lena@post.example", callback.output!!.token)
        assertTrue(ParticleNetwork.isLogin())
    }

    @Test
    fun aNewLaunchHoldingTheRedirectDeliversTheAnswer() {
        Pages.start()
        ParticleNetwork.login(LoginType.EMAIL, loginCallback = callback)
        val page = loginPage().second
        // A fresh WebActivity launched with the redirect as ACTION_VIEW data also completes the
        // pending callback.
        val launch = Intent(Intent.ACTION_VIEW, Pages.redirect(page, Pages.loginAnswer("ana@mail.example")))
        Robolectric.buildActivity(WebActivity::class.java, launch).setup()
        assertEquals("token-ana@mail.example", callback.output!!.token)
    }

    @Test
    fun eachOverloadSendsWhatItWasGiven() {
        Pages.start()
        // The three OR-ed bits reach the page as the names apple, google and email joined by
        // commas.
        val mask = SupportAuthType.EMAIL.value or SupportAuthType.GOOGLE.value or SupportAuthType.APPLE.value
        ParticleNetwork.login(LoginType.EMAIL, mask, true, LoginPrompt.SelectAccount, callback, LoginAuthorization("sign in", true))
        var request = Pages.request(loginPage().second)
        assertEquals("apple,google,email", request["support_auth_types"].asString)
        assertTrue(request["login_form_mode"].asBoolean)
        assertEquals("select_account", request["prompt"].asString)
        assertEquals("sign in", request["authorization"].asJsonObject["message"].asString)
        assertTrue(request["authorization"].asJsonObject["uniq"].asBoolean)
        // No account was given, so the account key is left out of the request.
        assertFalse(request.has("account"))

        // The list overload joins its names with commas and sends login_form_mode as false.
        ParticleNetwork.login(LoginType.PHONE, listOf("phone", "twitter"), loginCallback = callback)
        request = Pages.request(loginPage().second)
        assertEquals("phone,twitter", request["support_auth_types"].asString)
        assertEquals("phone", request["login_type"].asString)
        assertFalse(request["login_form_mode"].asBoolean)

        // The account overload sends account and omits support_auth_types.
        ParticleNetwork.login(LoginType.PHONE, "+8613800138000", loginCallback = callback)
        request = Pages.request(loginPage().second)
        assertEquals("+8613800138000", request["account"].asString)
        assertFalse(request.has("support_auth_types"))
    }

    @Test
    fun badAccountFailsAndStartsNothing() {
        Pages.start()
        // An invalid phone fails with 100000 and an invalid email with 100001, both synchronously
        // and without starting a page.
        ParticleNetwork.login(LoginType.PHONE, "12345", loginCallback = callback)
        assertEquals(100000, callback.error!!.code)
        ParticleNetwork.login(LoginType.EMAIL, "ana@", loginCallback = callback)
        assertEquals(100001, callback.error!!.code)
        assertNull(Pages.nextStarted())
    }

    @Test
    fun errorAnswerFailsAlsoWhenLoggedOutAndSessionErrorsClearTheLogin() {
        Pages.start()
        ParticleNetwork.login(LoginType.EMAIL, loginCallback = callback)
        var (controller, page) = loginPage()
        // An error answer fails the callback with its message and code even when nobody is logged
        // in.
        Pages.answer(controller, page, Pages.errorAnswer("user rejected", 4001))
        assertEquals("user rejected", callback.error!!.message)
        assertEquals(4001, callback.error!!.code)

        Pages.logIn("bo@mail.example")
        val again = Recorder<LoginOutput>()
        ParticleNetwork.login(LoginType.EMAIL, loginCallback = again)
        loginPage().let { controller = it.first; page = it.second }
        // With a user logged in, an error answer with code 10005 also ends the login.
        Pages.answer(controller, page, Pages.errorAnswer("token expired", 10005))
        assertEquals(10005, again.error!!.code)
        assertFalse(ParticleNetwork.isLogin())
    }

    @Test
    fun returningWithoutAnAnswerOrDataFails() {
        Pages.start()
        ParticleNetwork.login(LoginType.EMAIL, loginCallback = callback)
        val (controller, _) = loginPage()
        // Leaving the page and coming back with no redirect, then advancing the main looper by 300
        // ms, fails the callback with 2100 and finishes the activity.
        controller.pause().stop().restart().start().resume()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(2100, callback.error!!.code)
        assertTrue(controller.get().isFinishing)

        val bare = Recorder<LoginOutput>()
        ParticleNetwork.login(LoginType.EMAIL, loginCallback = bare)
        // The intent started by login is discarded, and a WebActivity launched with no data fails
        // with 2200.
        Pages.nextStarted()
        Robolectric.buildActivity(WebActivity::class.java, Intent(Pages.app, WebActivity::class.java)).setup()
        assertEquals(2200, bare.error!!.code)

        val uninitialized = Recorder<LoginOutput>()
        ParticleNetwork.login(LoginType.EMAIL, loginCallback = uninitialized)
        val started = Pages.nextStarted()!!
        // Uninitializing between the start and the launch makes the activity finish without
        // reporting an error or starting another page.
        Pages.uninit()
        val activity = Robolectric.buildActivity(WebActivity::class.java, started).setup().get()
        Pages.idle()
        assertTrue(activity.isFinishing)
        assertNull(uninitialized.error)
        assertNull(Pages.nextStarted())
    }

    @Test
    fun longParamsGoThroughAuthSessions() = Pages.withApi("""{"key":"session-1"}""") { server ->
        Pages.start()
        // With 9000 characters of authorization, the params are left out of the page URI and
        // posted to /auth-sessions instead.
        ParticleNetwork.login(LoginType.EMAIL, loginCallback = callback, authorization = LoginAuthorization("x".repeat(9000)))
        Robolectric.buildActivity(WebActivity::class.java, Pages.nextStarted()).setup()
        // The page intent is awaited, because it starts only after the upload.
        val page = await { Pages.nextStarted() }.data!!
        val posted = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("/auth-sessions", posted.path)
        assertEquals(okhttp3.Credentials.basic(PROJECT_ID, CLIENT_KEY), posted.getHeader("Authorization"))
        assertNull(page.getQueryParameter("params"))
        // The key is the server's session key followed by 32 characters, and those 32 are the AES
        // key for the posted data, which is decrypted here with the test's AES transformation and
        // no IV.
        val sessionKey = page.getQueryParameter("auth_session_key")!!
        assertEquals("session-1", sessionKey.dropLast(32))
        val data = JsonParser.parseString(posted.body.readUtf8()).asJsonObject["data"].asString
        val request = String(EncryptUtils.decryptBase64AES(data.toByteArray(), sessionKey.takeLast(32).toByteArray(), AES, null))
        assertTrue(request.contains("x".repeat(9000)))
    }

    @Test
    fun failedAuthSessionsUploadFailsTheLogin() = Pages.withApi { server ->
        server.enqueue(okhttp3.mockwebserver.MockResponse().setSocketPolicy(okhttp3.mockwebserver.SocketPolicy.DISCONNECT_AT_START))
        Pages.start()
        ParticleNetwork.login(LoginType.EMAIL, loginCallback = callback, authorization = LoginAuthorization("x".repeat(9000)))
        Robolectric.buildActivity(WebActivity::class.java, Pages.nextStarted()).setup()
        assertEquals(10000, await { callback.error }.code)
        assertNull(Pages.nextStarted())
    }

    /**
     * Stores the browser package first when one is given, then starts a login and returns the page
     * intent.
     */
    private fun openedBy(storedPackage: String?): Intent {
        storedPackage?.let { PrefUtils.setSettingString("browser_package", it) }
        ParticleNetwork.login(LoginType.EMAIL, loginCallback = callback)
        return Pages.openWeb().second
    }

    @Test
    fun pageOpensInTheBrowserThatLoadAuthUriPicks() {
        Pages.start(browser = false)
        Pages.installBrowser("org.example.plain", customTabs = false, priority = 1)
        // the default browser has no Custom Tabs: the first browser that has them
        Pages.installBrowser("org.mozilla.firefox", customTabs = true)
        // Half the screen height goes out as the initial Custom Tabs height in pixels.
        ParticleNetworkAuthTiramisu.setBrowserHeightPercent(0.5f)
        var opened = openedBy(null)
        assertEquals("org.mozilla.firefox", opened.`package`)
        assertEquals((ScreenUtils.getScreenHeight() * 0.5f).toInt(), opened.getIntExtra(CustomTabsIntent.EXTRA_INITIAL_ACTIVITY_HEIGHT_PX, 0))

        // A stored package is used even though that browser lacks Custom Tabs, and the intent
        // still carries a session extra.
        opened = openedBy("org.example.plain")
        assertEquals("org.example.plain", opened.`package`)
        assertTrue(opened.hasExtra(CustomTabsIntent.EXTRA_SESSION))

        // The stored value no_customTab gives a plain intent with no package and no session that
        // still points at /login.
        opened = openedBy("no_customTab")
        assertNull(opened.`package`)
        assertFalse(opened.hasExtra(CustomTabsIntent.EXTRA_SESSION))
        assertEquals("/login", opened.data!!.fragment)
    }

    @Test
    fun unsetPrefersTheDefaultBrowserWithCustomTabs() {
        Pages.start(browser = false)
        Pages.installBrowser(Pages.CHROME, customTabs = true)
        // The default browser with Custom Tabs is chosen over the other one.
        Pages.installBrowser("org.mozilla.firefox", customTabs = true, priority = 1)
        assertEquals("org.mozilla.firefox", openedBy(null).`package`)
    }

    @Test
    fun unsetWithoutCustomTabsOpensAPlainView() {
        Pages.start(browser = false)
        Pages.installBrowser("org.example.plain", customTabs = false)
        // With no Custom Tabs browser installed, the page opens as a plain ACTION_VIEW with no
        // package and no session.
        val opened = openedBy(null)
        assertNull(opened.`package`)
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertFalse(opened.hasExtra(CustomTabsIntent.EXTRA_SESSION))
    }
}
