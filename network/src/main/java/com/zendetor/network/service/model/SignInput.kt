/*
 * Parcelable signing request that carries a method name and the message to sign; Parcelize
 * generates the parcel code.
 */
package com.zendetor.network.service.model

import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class SignInput(
    val method: String,
    val message: String
) : Parcelable {

    /**
     * Maps each constant to its wire method string, so ethSendTransaction gives
     * eth_sendTransaction; SignInput.method is a plain String that this enum does not check.
     */
    enum class Method(val value: String) {
        signTransaction("signTransaction"),
        signAndSendTransaction("signAndSendTransaction"),
        signMessage("signMessage"),
        signAllTransactions("signAllTransactions"),
        ethSendTransaction("eth_sendTransaction"),
        personalSign("personal_sign"),
        signTypedData("eth_signTypedData"),
        signTypedDataV1("eth_signTypedData_v1"),
        signTypedDataV3("eth_signTypedData_v3"),
        signTypedDataV4("eth_signTypedData_v4"),
        personalSignUnique("personal_sign_uniq")
    }

}
