/*
 * Ethereum JSON-RPC method names, each constant keeping its exact wire string in value.
 */
package com.zendetor.network.service.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class WCMethod(val value: String) {
    ETH_PERSONAL_SIGN("personal_sign"),
    ETH_SIGN_TYPE_DATA("eth_signTypedData"),
    ETH_SIGN_TYPE_DATA_V1("eth_signTypedData_v1"),
    ETH_SIGN_TYPE_DATA_V3("eth_signTypedData_v3"),
    ETH_SIGN_TYPE_DATA_V4("eth_signTypedData_v4"),
    ETH_SEND_TRANSACTION("eth_sendTransaction"),
    ETH_CHAINID("eth_chainId"),
    /**
     * Only these two constants carry SerializedName, so Gson maps them by wire string and maps the
     * rest by constant name.
     */
    @SerializedName("eth_accounts")
    ETH_ACCOUNTS("eth_accounts"),
    @SerializedName("eth_requestAccounts")
    ETH_REQUESTACCOUNTS("eth_requestAccounts"),
}
