/*
 * Base response fields shared by subclasses such as WalletCreate: redirect type and optional
 * error.
 */
package com.zendetor.network.service.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
open class WebOutput {
    @SerializedName("redirect_type")
    var redirectType: String = ""

    var error: ErrorInfo? = null
}
