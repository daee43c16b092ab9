/*
 * Checks how AuthProvider handles wallet JSON-RPC requests while logged in on chain id 137.
 * Signing methods open the web page, which receives a method name and a hex-encoded message, while
 * the chain and account queries answer the callback without any page. The @Before step sets the
 * chain and logs in before each test. The signed helper sends one request, then reads back the
 * method and message from the data URI of the page that was started.
 */
package com.zendetor.network

import com.google.gson.JsonParser
import com.zendetor.base.ChainName
import com.zendetor.base.EvmChain
import com.zendetor.network.service.model.EthAccounts
import com.zendetor.network.service.model.EthChainId
import com.zendetor.network.service.model.SignOutput
import com.zendetor.network.service.model.WebOutput
import com.zendetor.network.utils.HexUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthProviderTest {

    private val callback = Recorder<WebOutput>()

    @Before
    fun logInOnPolygon() {
        Pages.start(EvmChain(ChainName.Polygon, 137))
        Pages.logIn()
    }

    /**
     * Encodes the UTF-8 bytes as 0x-prefixed hex, so hex("hello") is 0x68656c6c6f, the literal
     * used in the last personal_sign check; text reverses this.
     */
    private fun hex(text: String) = HexUtils.encodeWithPrefix(text.toByteArray())

    private fun text(hex: String) = String(HexUtils.decode(HexUtils.removePrefix(hex)))

    /** Runs the request and returns the method and message that reached the sign page. */
    private fun signed(method: String, params: String): Pair<String, String> {
        AuthProvider.request(method, params, callback)
        // The request fields travel in the data URI of the started intent, and Pages.request
        // returns them as a JSON object.
        val request = Pages.request(Pages.openWeb().second.data!!)
        return request["method"].asString to request["message"].asString
    }

    @Test
    fun personalSignReachesThePageAndItsAnswerTheCallback() {
        AuthProvider.request("personal_sign", """["hello", "$EVM_ADDRESS"]""", callback)
        val (controller, opened) = Pages.openWeb()
        val request = Pages.request(opened.data!!)
        assertEquals("personal_sign", request["method"].asString)
        assertEquals(hex("hello"), request["message"].asString)

        Pages.answer(controller, opened.data!!, mapOf("signature" to "0xsigned"))
        assertEquals("0xsigned", (callback.output as SignOutput).signature)

        // A message that is already 0x-prefixed hex is passed on unchanged, not encoded a second
        // time.
        assertEquals("personal_sign" to "0x68656c6c6f", signed("personal_sign", """["0x68656c6c6f", "$EVM_ADDRESS"]"""))
    }

    @Test
    fun typedDataGoesInItsVersion() {
        val typed = """{"types":{},"primaryType":"Mail","message":{"to":"bo"}}"""
        // The v1 and v3 methods keep their names, and the hex holds the raw text of their second
        // param.
        assertEquals("eth_signTypedData_v1" to hex("[1]"), signed("eth_signTypedData_v1", """["$EVM_ADDRESS", "[1]"]"""))
        assertEquals("eth_signTypedData_v3" to hex("[3]"), signed("eth_signTypedData_v3", """["$EVM_ADDRESS", "[3]"]"""))
        // as a JSON object and as a JSON string
        assertEquals("eth_signTypedData_v4" to hex(typed), signed("eth_signTypedData_v4", """["$EVM_ADDRESS", $typed]"""))
        // Gson turns typed into a quoted JSON string, so the plain eth_signTypedData request
        // carries the data as a string, yet it goes out as v4 with the same hex as the object
        // form.
        val asString = com.google.gson.Gson().toJson(typed)
        assertEquals("eth_signTypedData_v4" to hex(typed), signed("eth_signTypedData", """["$EVM_ADDRESS", $asString]"""))
        // An array-shaped payload sent under v4 stays v4 and is hex-encoded as written.
        val v1Form = """[{"type":"string","name":"a","value":"x"},{"type":"uint32","name":"b","value":"1"}]"""
        assertEquals("eth_signTypedData_v4" to hex(v1Form), signed("eth_signTypedData_v4", """["$EVM_ADDRESS", $v1Form]"""))
    }

    @Test
    fun sendTransactionFillsAMissingChainId() {
        var (method, message) = signed("eth_sendTransaction", """[{"from":"$EVM_ADDRESS","to":"0xbob","value":"0x1"}]""")
        assertEquals("eth_sendTransaction", method)
        var transaction = JsonParser.parseString(text(message)).asJsonObject
        // 137 is 0x89 in hex (8*16+9), the Polygon chain set in @Before, filled in because the
        // transaction had no chainId.
        assertEquals("0x89", transaction["chainId"].asString)
        assertEquals("0xbob", transaction["to"].asString)

        // A chainId already present in the transaction wins over the current chain.
        message = signed("eth_sendTransaction", """[{"from":"$EVM_ADDRESS","chainId":"0x1"}]""").second
        transaction = JsonParser.parseString(text(message)).asJsonObject
        assertEquals("0x1", transaction["chainId"].asString)
    }

    @Test
    fun chainIdAndAccountsAnswerAtOnce() {
        AuthProvider.request("eth_chainId", "[]", callback)
        assertEquals(EthChainId("0x89"), callback.output)
        AuthProvider.request("eth_accounts", "[]", callback)
        assertEquals(EthAccounts(listOf(EVM_ADDRESS)), callback.output)
        // Clearing the output first proves that eth_requestAccounts writes its own answer instead
        // of leaving the previous one.
        callback.output = null
        AuthProvider.request("eth_requestAccounts", "[]", callback)
        assertEquals(EthAccounts(listOf(EVM_ADDRESS)), callback.output)
        // None of the three queries started a page.
        assertNull(Pages.nextStarted())
    }
}
