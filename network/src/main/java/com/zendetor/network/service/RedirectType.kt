/*
 * Redirect kinds, each carrying its own lowercase name as a string value.
 */
package com.zendetor.network.service

import androidx.annotation.Keep

@Keep
enum class RedirectType(val value: String) {
    login("login"), logout("logout")
}
