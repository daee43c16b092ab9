package com.zendetor.base

import androidx.annotation.Keep
import java.util.Locale

/**
 * The pages' theme; SYSTEM follows the device's night mode.
 */
@Keep
enum class ThemeEnum(val value: String) {
    SYSTEM("system"),
    LIGHT("light"),
    DARK("dark")
}

@Keep
enum class LanguageEnum(val locale: Locale?) {
    EN(Locale.ENGLISH),
    ZH_HANS(Locale.SIMPLIFIED_CHINESE),
    ZH_HANT(Locale.TRADITIONAL_CHINESE),
    JA(Locale.JAPANESE),
    KO(Locale.KOREAN)
}

/**
 * The fiat currency the pages show amounts in; its name is sent as fiat_coin.
 */
@Keep
enum class CurrencyEnum {
    USD,
    CNY,
    JPY,
    HKD,
    INR,
    KRW
}
