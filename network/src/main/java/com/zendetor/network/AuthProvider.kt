/*
 * Turns a wallet request, given as a method name and a JSON-array params string, into the matching
 * ParticleNetwork call. Signing branches extract the message, typed data or transaction and
 * hex-encode it. They pass the callback on, recast to the SignOutput type. Chain id and account
 * queries are answered at once from ParticleNetwork's current state. A method matching no branch
 * never calls the callback.
 */
package com.zendetor.network

import androidx.annotation.Keep
import com.blankj.utilcode.util.LogUtils
import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.zendetor.base.ParticleNetwork
import com.zendetor.base.utils.str2HexStr
import com.zendetor.network.ParticleNetworkAuth.getAddress
import com.zendetor.network.ParticleNetworkAuth.signAndSendTransaction
import com.zendetor.network.ParticleNetworkAuth.signMessage
import com.zendetor.network.ParticleNetworkAuth.signTypedData
import com.zendetor.network.service.WebServiceCallback
import com.zendetor.network.service.model.EthAccounts
import com.zendetor.network.service.model.EthChainId
import com.zendetor.network.service.model.SignOutput
import com.zendetor.network.service.model.WebOutput
import com.zendetor.network.service.model.WCMethod
import com.zendetor.network.service.model.jsonrpc.WCEthereumTransaction
import com.zendetor.network.utils.HexUtils

@Keep
object AuthProvider {
    val gson: Gson = GsonBuilder().disableHtmlEscaping().create()


    /**
     * Each callback cast below is unchecked because generic type arguments are erased at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    fun request(method: String, params: String, callback: WebServiceCallback<WebOutput>) {

        LogUtils.d("AuthProvider", "params:$params")
        if (method == WCMethod.ETH_PERSONAL_SIGN.value) {

            val list = gson.fromJson<List<String>>(params)
            ParticleNetwork.signMessage(HexUtils.encodeWithPrefixIfNeed(list[0]), callback as WebServiceCallback<SignOutput>)
        } else if (method == WCMethod.ETH_SIGN_TYPE_DATA_V1.value) {
            val list = gson.fromJson<List<String>>(params)
            // For typed data v1 and v3 the second params element holds the data. Its string bytes
            // are hex-encoded with a prefix, using Kotlin's default UTF-8.
            val s = HexUtils.encodeWithPrefix(list[1].toByteArray())
            ParticleNetwork.signTypedData(s, SignTypedDataVersion.V1, callback as WebServiceCallback<SignOutput>)
        } else if (method == WCMethod.ETH_SIGN_TYPE_DATA_V3.value) {
            val list = gson.fromJson<List<String>>(params)
            val s = HexUtils.encodeWithPrefix(list[1].toByteArray())
            ParticleNetwork.signTypedData(s, SignTypedDataVersion.V3, callback as WebServiceCallback<SignOutput>)
        } else if (method == WCMethod.ETH_SIGN_TYPE_DATA.value || method == WCMethod.ETH_SIGN_TYPE_DATA_V4.value) {
            val list = gson.fromJson<JsonArray>(params)
            val typeData = list.get(1)
            var typedDataString: String
            // Typed data may arrive as a JSON object or array, or as a JSON string. An object or
            // array is re-serialized with toString, and other forms are read with asString.
            typedDataString = if (typeData.isJsonArray) {
                typeData.toString()
            } else if (typeData.isJsonObject) {
                typeData.toString()
            } else {
                typeData.asString
            }
            LogUtils.d("AuthProvider", "typedDataString:${typedDataString}")
            val s = HexUtils.encodeWithPrefix(typedDataString.toByteArray())
            ParticleNetwork.signTypedData(s, SignTypedDataVersion.V4, callback as WebServiceCallback<SignOutput>)
        } else if (method == WCMethod.ETH_SEND_TRANSACTION.value) {
            val list = gson.fromJson<JsonArray>(params)
            val transObj = list.get(0)
            val transaction = gson.fromJson<WCEthereumTransaction>(transObj)
            // A transaction without a chainId gets the current chain filled in as lower-case hex,
            // so chain 137 becomes "0x89".
            if (transaction.chainId == null){
                transaction.chainId = "0x" + ParticleNetwork.getChainId().toString(16)
            }
            LogUtils.d("AuthProvider", "chainId:${transaction.chainId}")
            val transactionString = gson.toJson(transaction)
            LogUtils.d("AuthProvider", "transaction:$transactionString")
            // The transaction is serialized again and passed through str2HexStr before being
            // signed and sent.
            ParticleNetwork.signAndSendTransaction(gson.toJson(transaction).str2HexStr(), callback as WebServiceCallback<SignOutput>)
        } else if (method == WCMethod.ETH_CHAINID.value) {
            val chainIdHexStr = "0x" + ParticleNetwork.getChainId().toString(16)
            callback.success(EthChainId(chainIdHexStr))
        } else if (method == WCMethod.ETH_ACCOUNTS.value || method == WCMethod.ETH_REQUESTACCOUNTS.value) {
            callback.success(EthAccounts(listOf(ParticleNetwork.getAddress())))
        }
    }
}
