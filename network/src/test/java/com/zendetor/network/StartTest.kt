/*
 * Checks that a login after Pages.start opens the /login page through WebActivity, with the three
 * manifest ids, the login type and the account in its decrypted request.
 */
package com.zendetor.network

import com.zendetor.base.ParticleNetwork
import com.zendetor.network.ParticleNetworkAuth.login
import com.zendetor.network.service.LoginType
import com.zendetor.network.service.model.LoginOutput
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun loginAfterInitOpensTheAuthPageWithTheProjectIds() {
        Pages.start()
        ParticleNetwork.login(LoginType.EMAIL, "ana@mail.example", loginCallback = Recorder<LoginOutput>())

        val (_, opened) = Pages.openWeb()
        val page = opened.data!!
        assertEquals("/login", page.fragment)
        val request = Pages.request(page)
        // The ids are the manifest meta-data that Pages.start writes, sent under the request's own
        // key names.
        assertEquals(PROJECT_ID, request["project_uuid"].asString)
        assertEquals(CLIENT_KEY, request["project_client_key"].asString)
        assertEquals(APP_ID, request["project_app_uuid"].asString)
        assertEquals("email", request["login_type"].asString)
        assertEquals("ana@mail.example", request["account"].asString)
    }
}
