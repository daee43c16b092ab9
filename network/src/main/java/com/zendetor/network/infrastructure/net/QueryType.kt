/*
 * Supplies the path segment that UrlBank.getQueryUrl puts between the explorer host and the
 * address.
 */
package com.zendetor.network.infrastructure.net

import androidx.annotation.Keep

@Keep
enum class QueryType(val value: String) {
    Account("account"),
    Tx("tx"),
}
