/*
 * Gives each login type its own bit, so several types combine into one Int with or and are tested
 * with and; toString yields the lowercase name.
 */
package com.zendetor.network.service

import androidx.annotation.Keep

// 支持的登录类型
@Keep
enum class SupportAuthType(val value: Int) {
    NONE(1 shl 0),

    APPLE(1 shl 1),
    GOOGLE(1 shl 2),
    FACEBOOK(1 shl 3),
    TWITTER(1 shl 4),
    DISCORD(1 shl 5),
    GITHUB(1 shl 6),
    TWITCH(1 shl 7),
    MICROSOFT(1 shl 8),
    LINKEDIN(1 shl 9),
    EMAIL(1 shl 10),
    PHONE(1 shl 11),
    /**
     * Every flag ored together sets bits 0 through 11, giving 4095.
     */
    ALL(
        NONE.value or APPLE.value or GOOGLE.value or FACEBOOK.value or TWITTER.value or
                DISCORD.value or GITHUB.value or TWITCH.value or MICROSOFT.value or
                LINKEDIN.value or EMAIL.value or PHONE.value
    );

    override fun toString(): String {
        return super.toString().lowercase()
    }
}
