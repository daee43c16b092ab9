/*
 * Covers the in-app login screen used when no browser is present. The login intent targets
 * AuthActivity with the page URI in the AUTH_URI extra, and the activity loads that URI into a
 * WebView with JavaScript and DOM storage on. A result handed to its particleAuth bridge is sent
 * back to WebActivity through the app's pn scheme, and WebActivity delivers it to the login
 * callback. The second test checks that the activity refuses to start without that URI.
 */
package com.zendetor.network

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import com.zendetor.base.ParticleNetwork
import com.zendetor.network.ParticleNetworkAuth.isLogin
import com.zendetor.network.ParticleNetworkAuth.login
import com.zendetor.network.controller.AUTH_URI
import com.zendetor.network.controller.AuthActivity
import com.zendetor.network.controller.AuthWebViewFragment
import com.zendetor.network.controller.WebActivity
import com.zendetor.network.service.LoginType
import com.zendetor.network.service.model.LoginOutput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AuthScreenTest {

    @Test
    fun withoutABrowserThePageIsShownInTheAppAndItsResultReachesTheCallback() {
        Pages.start(browser = false)
        val callback = Recorder<LoginOutput>()
        ParticleNetwork.login(LoginType.EMAIL, loginCallback = callback)
        val (web, opened) = Pages.openWeb()
        assertEquals(AuthActivity::class.java.name, opened.component!!.className)
        val page = opened.getParcelableExtra<Uri>(AUTH_URI)!!
        assertEquals("/login", page.fragment)

        val screen = Robolectric.buildActivity(AuthActivity::class.java, opened).setup().get()
        val webView = screen.findViewById<WebView>(R.id.web_view)
        // The WebView loads exactly the URI passed in AUTH_URI.
        assertEquals(page.toString(), shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled && webView.settings.domStorageEnabled)
        assertTrue(webView.settings.userAgentString.endsWith(" Particle/auth_embed"))
        // The object registered as particleAuth is the fragment itself, so onResult can be called
        // on it directly.
        val script = shadowOf(webView).getJavascriptInterface("particleAuth") as AuthWebViewFragment

        // onResult takes only the fragment part of the redirect URI, which carries the answer.
        script.onResult(Pages.redirect(page, Pages.loginAnswer("ana@mail.example")).fragment!!)
        val back = Pages.nextStarted()!!
        assertEquals(WebActivity::class.java.name, back.component!!.className)
        assertEquals("pn$APP_ID", back.data!!.scheme)
        // The screen finishes once it has forwarded the result.
        assertTrue(screen.isFinishing)

        // The callback fills only after the running WebActivity gets the redirect as a new intent
        // and Pages.idle has run.
        web.newIntent(back)
        Pages.idle()
        assertEquals("ana@mail.example", callback.output!!.email)
        assertTrue(ParticleNetwork.isLogin())
    }

    @Test
    fun theScreenNeedsTheAuthUri() {
        Pages.start()
        // Building the activity without AUTH_URI throws IllegalArgumentException during setup.
        assertThrows(IllegalArgumentException::class.java) {
            Robolectric.buildActivity(AuthActivity::class.java, Intent(Pages.app, AuthActivity::class.java)).setup()
        }
    }
}
