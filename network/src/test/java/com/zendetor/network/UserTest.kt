/*
 * Checks how the stored user is set and read, and how two calls to the user-info API treat the
 * security account: isLoginAsync writes it into the stored user, while getSecurityAccount only
 * returns it. Pages.withApi points the API at a MockWebServer that serves the given bodies in
 * order.
 */
package com.zendetor.network

import com.blankj.utilcode.util.GsonUtils
import com.zendetor.base.ParticleNetwork
import com.zendetor.network.ParticleNetworkAuth.getSecurityAccount
import com.zendetor.network.ParticleNetworkAuth.getUserInfo
import com.zendetor.network.ParticleNetworkAuth.isLogin
import com.zendetor.network.ParticleNetworkAuth.isLoginAsync
import com.zendetor.network.ParticleNetworkAuth.setUserInfo
import com.zendetor.network.service.model.SecurityAccount
import kotlinx.coroutines.runBlocking
import okhttp3.Credentials
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserTest {

    private val account = """{"security_account":{"email":"ana@mail.example","phone":"+8613800138000",""" +
        """"has_set_payment_password":true,"has_set_master_password":false}}"""

    @Test
    fun setUserInfoStoresTheUserOfALoginOutput() {
        Pages.start()
        assertFalse(ParticleNetwork.isLogin())
        assertTrue(ParticleNetwork.setUserInfo(GsonUtils.toJson(Pages.loginAnswer("ana@mail.example"))))
        assertTrue(ParticleNetwork.isLogin())
        assertEquals("ana@mail.example", ParticleNetwork.getUserInfo()!!.email)

        // Input that is not a JSON object, whether broken JSON or an array, returns false and
        // keeps the user already stored.
        assertFalse(ParticleNetwork.setUserInfo("{not json"))
        assertFalse(ParticleNetwork.setUserInfo("[]"))
        assertEquals("ana@mail.example", ParticleNetwork.getUserInfo()!!.email)
    }

    @Test
    fun isLoginAsyncCopiesTheSecurityAccount() = Pages.withApi(account) { server ->
        Pages.start()
        Pages.logIn()
        val user = runBlocking { ParticleNetwork.isLoginAsync() }!!
        val expected = SecurityAccount("ana@mail.example", "+8613800138000", true, false)
        assertEquals(expected, user.securityAccount)
        assertEquals(expected, ParticleNetwork.getUserInfo()!!.securityAccount)

        val request = server.takeRequest()
        // The token goes in the query with the @ percent-encoded, and the project id and client
        // key go as Basic credentials.
        assertEquals("/apps/$APP_ID/user-simple-info?token=token-ana%40mail.example", request.path)
        assertEquals(Credentials.basic(PROJECT_ID, CLIENT_KEY), request.getHeader("Authorization"))
    }

    @Test
    fun isLoginAsyncIsNullWithoutAnAccountOrOnANetworkError() = Pages.withApi("""{"security_account":null}""") { server ->
        Pages.start()
        Pages.logIn()
        // A null security_account and a dropped connection both give null rather than throwing,
        // and the stored user stays without a security account.
        assertNull(runBlocking { ParticleNetwork.isLoginAsync() })
        server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START))
        assertNull(runBlocking { ParticleNetwork.isLoginAsync() })
        assertNull(ParticleNetwork.getUserInfo()!!.securityAccount)
    }

    @Test
    fun getSecurityAccountStoresNothing() = Pages.withApi(account, """{"security_account":null}""") {
        Pages.start()
        Pages.logIn()
        // The first body gives an account that is returned but not written into the stored user;
        // the second, with a null account, gives null.
        val securityAccount = runBlocking { ParticleNetwork.getSecurityAccount() }!!
        assertEquals("+8613800138000", securityAccount.phone)
        assertTrue(securityAccount.has_set_payment_password)
        assertNull(ParticleNetwork.getUserInfo()!!.securityAccount)
        assertNull(runBlocking { ParticleNetwork.getSecurityAccount() })
    }
}
