/*
 * Lists the login methods; toString returns the lowercase constant name, so GOOGLE gives "google".
 */
package com.zendetor.network.service

import androidx.annotation.Keep

@Keep
enum class LoginType {
    EMAIL,
    PHONE,
    GOOGLE,
    FACEBOOK,
    APPLE;

    override fun toString(): String {
        return super.toString().lowercase()
    }
}
