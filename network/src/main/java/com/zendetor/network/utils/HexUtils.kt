package com.zendetor.network.utils

import org.apache.commons.codec.binary.Hex

internal object HexUtils {

    fun decode(data: String): ByteArray {
        return Hex.decodeHex(data)
    }

    fun encode(bytes: ByteArray, prefix: String = ""): String {
        return prefix + String(Hex.encodeHex(bytes))
    }

    fun encodeWithPrefix(bytes: ByteArray): String =
        encode(bytes, "0x")

    /**
     * A 0x-prefixed input is taken as hex already; any other is hex-encoded with the prefix.
     */
    fun encodeWithPrefixIfNeed(input: String): String =
        if (input.startsWith("0x")) input else encodeWithPrefix(input.toByteArray())

    fun removePrefix(input: String, prefix: String = "0x"): String {
        if (input.startsWith(prefix)) {
            // startsWith guarantees the first match sits at index 0, so only the leading prefix is
            // removed.
            return input.replaceFirst(prefix, "") // Remove the prefix if it exists
        }
        return input
    }
}
