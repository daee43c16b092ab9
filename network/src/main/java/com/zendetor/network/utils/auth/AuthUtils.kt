/*
 * Turns a bitmask of supported sign-in types into a request parameter, and checks strings against
 * email and phone-number patterns. getSupportAuthParams tests each SupportAuthType value against
 * the mask in a fixed order. isPhone and isEmail use Pattern.matches, so the whole string must
 * match.
 */
package com.zendetor.network.utils.auth

import com.zendetor.network.service.SupportAuthType
import java.util.regex.Pattern

internal val emailPattern = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,64}"
/**
 * Needs a leading "+" or "00", then 6 to 14 digits only, so "+4915112345" matches while
 * "015112345" or "+49 151" fail.
 */
internal val phoneNumberPattern = "^((\\+)|(00))[0-9]{6,14}$"

// Collects every auth type whose bit is set in the mask into a comma-separated parameter.
fun getSupportAuthParams(supportAuthTypeValue: Int): Map<String, String> {
    val authParams = mutableMapOf<String, String>()

    // Entries follow the order of the checks below, not the bit order.
    val list = mutableListOf<String>()
    if ((supportAuthTypeValue and SupportAuthType.APPLE.value) != 0) {
        list.add(SupportAuthType.APPLE.toString())
    }
    if ((supportAuthTypeValue and SupportAuthType.GOOGLE.value) != 0) {
        list.add(SupportAuthType.GOOGLE.toString())
    }
    if ((supportAuthTypeValue and SupportAuthType.FACEBOOK.value) != 0) {
        list.add(SupportAuthType.FACEBOOK.toString())
    }
    if ((supportAuthTypeValue and SupportAuthType.TWITTER.value) != 0) {
        list.add(SupportAuthType.TWITTER.toString())
    }
    if ((supportAuthTypeValue and SupportAuthType.DISCORD.value) != 0) {
        list.add(SupportAuthType.DISCORD.toString())
    }
    if ((supportAuthTypeValue and SupportAuthType.GITHUB.value) != 0) {
        list.add(SupportAuthType.GITHUB.toString())
    }
    if ((supportAuthTypeValue and SupportAuthType.TWITCH.value) != 0) {
        list.add(SupportAuthType.TWITCH.toString())
    }
    if ((supportAuthTypeValue and SupportAuthType.MICROSOFT.value) != 0) {
        list.add(SupportAuthType.MICROSOFT.toString())
    }
    if ((supportAuthTypeValue and SupportAuthType.LINKEDIN.value) != 0) {
        list.add(SupportAuthType.LINKEDIN.toString())
    }
    if ((supportAuthTypeValue and SupportAuthType.PHONE.value) != 0) {
        list.add(SupportAuthType.PHONE.toString())
    }
    if ((supportAuthTypeValue and SupportAuthType.EMAIL.value) != 0) {
        list.add(SupportAuthType.EMAIL.toString())
    }

    // A mask with no matching bits leaves the map empty, so the key is omitted rather than sent
    // blank.
    if (list.size > 0) {
        authParams["support_auth_types"] = list.joinToString(",");
    }
    return authParams
}

internal fun String.isPhone(): Boolean {
    return Pattern.matches(phoneNumberPattern, this)
}

internal fun String.isEmail(): Boolean {
    return Pattern.matches(emailPattern, this)
}
