/*
 * Third-party user profile; only id is non-null, the other fields are optional.
 */
package com.zendetor.network.service.model

import androidx.annotation.Keep

@Keep
data class InnerThirdpartyUserInfo(val id: String, val name: String?, val email: String?, val picture: String?)
