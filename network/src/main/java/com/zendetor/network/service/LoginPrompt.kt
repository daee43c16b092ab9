/*
 * Three prompt modes, each mapped to its snake_case string value.
 */
package com.zendetor.network.service

import androidx.annotation.Keep

@Keep
enum class LoginPrompt(val value: String) {
    None("none"),
    ConSent("consent"),
    SelectAccount("select_account")
}
