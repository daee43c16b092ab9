/*
 * WebOutput result holding the returned list of account strings.
 */
package com.zendetor.network.service.model

import androidx.annotation.Keep

@Keep
data class EthAccounts(val accounts: List<String>) : WebOutput()
