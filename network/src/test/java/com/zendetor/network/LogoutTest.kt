/*
 * Tests the two logout paths. logout opens the /logout page with the user's token, and the login
 * is cleared when the page answers. fastLogout posts the token to /fast_logout with basic auth
 * built from the project id and client key, and logs out only when the server returns success
 * true. logout throws when the SDK is not initialized, and fastLogout succeeds without any request
 * when nobody is logged in.
 */
package com.zendetor.network

import com.zendetor.base.ParticleNetwork
import com.zendetor.network.ParticleNetworkAuth.fastLogout
import com.zendetor.network.ParticleNetworkAuth.isLogin
import com.zendetor.network.ParticleNetworkAuth.logout
import com.zendetor.network.service.model.WebOutput
import okhttp3.Credentials
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LogoutTest {

    @Test
    fun logoutThroughThePageClearsTheUser() {
        Pages.start()
        Pages.logIn()
        val callback = Recorder<WebOutput>()
        ParticleNetwork.logout(callback)
        val (controller, opened) = Pages.openWeb()
        val page = opened.data!!
        assertEquals("/logout", page.fragment)
        assertEquals("token-ana@mail.example", Pages.request(page)["token"].asString)

        // An answer with only redirect_type logout is enough to reach the callback and clear the
        // user.
        Pages.answer(controller, page, mapOf("redirect_type" to "logout"))
        assertEquals("logout", callback.output!!.redirectType)
        assertFalse(ParticleNetwork.isLogin())
    }

    @Test(expected = RuntimeException::class)
    fun logoutNeedsInit() {
        // After uninit, logout is expected to throw a RuntimeException.
        Pages.uninit()
        ParticleNetwork.logout(Recorder())
    }

    @Test
    fun fastLogoutPostsTheTokenAndLogsOut() = Pages.withApi("""{"success":true}""") { server ->
        Pages.start()
        Pages.logIn()
        val callBack = Outcome()
        ParticleNetwork.fastLogout(callBack)
        assertTrue(await { callBack.result })
        val posted = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("/fast_logout", posted.path)
        assertEquals(Credentials.basic(PROJECT_ID, CLIENT_KEY), posted.getHeader("Authorization"))
        // The body is exactly a JSON object holding the token.
        assertEquals("""{"token":"token-ana@mail.example"}""", posted.body.readUtf8())
        assertFalse(ParticleNetwork.isLogin())
    }

    @Test
    fun fastLogoutReportsTheServersRefusal() = Pages.withApi("""{"success":false}""") {
        Pages.start()
        Pages.logIn()
        val refused = Outcome()
        ParticleNetwork.fastLogout(refused)
        assertFalse(await { refused.result })
        // A success value of false reports false and leaves the user logged in.
        assertTrue(ParticleNetwork.isLogin())
    }

    @Test
    fun fastLogoutSucceedsAtOnceWhenNobodyIsLoggedIn() = Pages.withApi { server ->
        Pages.start()
        val callBack = Outcome()
        ParticleNetwork.fastLogout(callBack)
        // The result is set before the call returns, so no await is needed, and the server saw no
        // request.
        assertEquals(true, callBack.result)
        assertEquals(0, server.requestCount)
    }
}
