/*
 * Tests KCHttpV2.download against a local MockWebServer, and tests UrlBank.getQueryUrl across
 * chains. download reports through three callbacks: an error, progress triples of bytes read,
 * total bytes and fraction, and the finished file in the temporary folder. The file name is the
 * MD5 of the URL plus the URL's extension. A second call for the same URL returns the same file
 * with no progress events and no new request. A dropped connection or an error status leaves no
 * file behind, so a later call for that URL fetches again.
 */
package com.zendetor.network

import com.blankj.utilcode.util.EncryptUtils
import com.zendetor.base.ChainName
import com.zendetor.base.EvmChain
import com.zendetor.base.ParticleNetwork
import com.zendetor.base.SolanaChain
import com.zendetor.network.infrastructure.net.QueryType
import com.zendetor.network.infrastructure.net.UrlBank
import com.zendetor.network.infrastructure.net.download.KCHttpV2
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import okio.Buffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Collects what the three callbacks report during one download call.
     */
    private class Events {
        var file: File? = null
        var error: Throwable? = null
        val progress = mutableListOf<Triple<Long, Long, Float>>()
    }

    /**
     * runBlocking makes the suspending download finish before the events are read.
     */
    private fun download(url: String): Events = Events().also { events ->
        runBlocking {
            KCHttpV2.download(url, folder.root.path, { events.error = it }, { d, t, p -> events.progress += Triple(d, t, p) }, { events.file = it })
        }
    }

    @Test
    fun downloadsWithProgressAndServesTheSecondCallFromTheFile() {
        // 20000 bytes cycling through 0 to 250, so the content check compares every position and
        // the last progress event must be Triple(20000, 20000, 1f).
        val body = ByteArray(20000) { (it % 251).toByte() }
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody(Buffer().write(body)))
        server.start()
        try {
            val url = server.url("/fonts/inter.ttf").toString()
            val first = download(url)
            assertNull(first.error)
            assertEquals(EncryptUtils.encryptMD5ToString(url) + ".ttf", first.file!!.name)
            assertArrayEquals(body, first.file!!.readBytes())
            // More than one progress event shows that progress is reported as chunks arrive, not
            // only at the end.
            assertTrue(first.progress.size > 1)
            assertEquals(Triple(20000L, 20000L, 1f), first.progress.last())

            val second = download(url)
            assertEquals(first.file, second.file)
            assertTrue(second.progress.isEmpty())
            // Two calls made only one request to the server.
            assertEquals(1, server.requestCount)
        } finally {
            server.shutdown()
        }
    }

    @Test
    fun aFailingServerReachesOnError() {
        val server = MockWebServer()
        // The three queued responses are served in order: a disconnect for the first path, then
        // the 404 and the good body for the two calls on the second path.
        server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START))
        server.enqueue(MockResponse().setResponseCode(404).setBody("not found"))
        server.enqueue(MockResponse().setBody("font"))
        server.start()
        try {
            val events = download(server.url("/fonts/inter.ttf").toString())
            assertTrue(events.error is java.io.IOException)
            assertNull(events.file)
            // an error status is no file: nothing is kept, so the next call fetches again
            val url = server.url("/fonts/bold.ttf").toString()
            // A 404 status also reaches onError as an IOException.
            assertTrue(download(url).error is java.io.IOException)
            assertEquals("font", download(url).file!!.readText())
        } finally {
            server.shutdown()
        }
    }

    @Test
    fun queryUrlFollowsTheChain() {
        Pages.start()
        // The account URL has no cluster parameter here.
        assertEquals("https://solscan.io/account/abc", UrlBank.getQueryUrl(QueryType.Account, "abc"))
        ParticleNetwork.setChainInfo(SolanaChain(102))
        // Chain id 102 adds cluster=testnet and 103 adds cluster=devnet, while an EVM chain gets
        // the tx URL with no cluster.
        assertEquals("https://solscan.io/tx/sig?cluster=testnet", UrlBank.getQueryUrl(QueryType.Tx, "sig"))
        ParticleNetwork.setChainInfo(SolanaChain(103))
        assertEquals("https://solscan.io/tx/sig?cluster=devnet", UrlBank.getQueryUrl(QueryType.Tx, "sig"))
        ParticleNetwork.setChainInfo(EvmChain(ChainName.Ethereum, 1))
        assertEquals("https://solscan.io/tx/sig", UrlBank.getQueryUrl(QueryType.Tx, "sig"))
    }
}
