package com.zendetor.base.utils

import com.zendetor.network.utils.HexUtils

/**
 * The string's UTF-8 bytes in hex, with the 0x prefix.
 */
fun String.str2HexStr(): String = HexUtils.encodeWithPrefix(toByteArray())
