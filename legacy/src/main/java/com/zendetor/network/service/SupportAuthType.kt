/*
 * Lists the supported auth providers, each holding a distinct single-bit value (1, 2, 4, 8);
 * toString returns the lowercase name.
 */
package com.zendetor.network.service

import androidx.annotation.Keep

@Keep
enum class SupportAuthType(val value: Int) {
    NONE(0b0000_0001),
    APPLE(0b0000_0010),
    GOOGLE(0b0000_0100),
    FACEBOOK(0b0000_1000);

    override fun toString(): String {
        return super.toString().lowercase()
    }
}
