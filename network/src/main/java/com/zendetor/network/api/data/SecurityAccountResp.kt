/*
 * Wraps one nullable SecurityAccount under the key security_account.
 */
package com.zendetor.network.api.data

import androidx.annotation.Keep

@Keep
data class SecurityAccountResp(
    val security_account: SecurityAccount?,
)
