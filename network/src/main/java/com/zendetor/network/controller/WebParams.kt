/*
 * Carries the web request kind, login type, signing input and extra string parameters as one
 * Parcelable value.
 */
package com.zendetor.network.controller

import android.os.Parcelable
import androidx.annotation.Keep
import com.zendetor.network.service.LoginType
import com.zendetor.network.service.model.SignInput
import kotlinx.parcelize.Parcelize

/**
 * extParams defaults to an empty map but may be null, and webType and signInput can be reassigned.
 */
@Keep
@Parcelize
data class WebParams(
    var webType: WebType,
    val loginType: LoginType?,
    var signInput: SignInput?,
    val extParams: Map<String, String>? = HashMap()
) : Parcelable
