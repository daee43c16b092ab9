/*
 * Response holding a possibly null signature, typed as a WebOutput.
 */
package com.zendetor.network.service.model

import androidx.annotation.Keep

@Keep
data class SignOutput(
    val signature: String?
) : WebOutput()
