/*
 * Converts Tron addresses between Base58Check and 0x-prefixed hex, and decodes hex strings to
 * bytes. Both conversions return their input unchanged unless the active chain is Tron, and both
 * take the checksum as the first four bytes of a double SHA-256 over the prefixed address body.
 */
package com.zendetor.network.utils

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.EncryptUtils
import com.zendetor.base.ParticleNetwork
import com.zendetor.base.TronChain
import org.bitcoinj.core.Base58

fun String.toTronHex(): String? {
    if (ParticleNetwork.chainInfo !is TronChain) {
        return this
    }
    if (this.length > 4) {
        val fromBase58 = Base58.decode(this)
        val hexAddr = ConvertUtils.bytes2HexString(fromBase58)
        // The last 8 hex chars (4 bytes) are the checksum and the rest is the 41-prefixed body; if
        // the body's double hash does not start with them, null is returned.
        val hexAddrCheckSum = hexAddr.substring(hexAddr.length - 8)
        val hexAddrBody = hexAddr.substring(0, hexAddr.length - 8)
        val firstHash = EncryptUtils.encryptSHA256ToString(hexAddrBody.decodeHex())
        val secondHash = EncryptUtils.encryptSHA256ToString(firstHash.decodeHex())
        if (secondHash.subSequence(0, 8) != hexAddrCheckSum) {
            return null
        }
        val addrWithoutPrefix = hexAddrBody.substring(2)
        return "0x$addrWithoutPrefix"
    } else {
        throw RuntimeException("Invalid address provided")
    }
}

fun String.toTronBase58(): String {
    if (ParticleNetwork.chainInfo !is TronChain) {
        return this
    }
    var addr = this.uppercase()
    if (addr.startsWith("0X")) {
        addr = addr.substring(2, addr.length)
    }
    val address = "41$addr"
    val firstHash = EncryptUtils.encryptSHA256ToString(address.decodeHex())
    val secondHash = EncryptUtils.encryptSHA256ToString(firstHash.decodeHex())
    val checkSum = secondHash.substring(0, 8)
    return Base58.encode("$address$checkSum".decodeHex())
}

internal fun String.decodeHex(): ByteArray {
    // An odd length fails with IllegalStateException; "0aff" gives the bytes 10 and -1.
    check(length % 2 == 0) { "Must have an even length" }
    return chunked(2)
        .map { it.toInt(16).toByte() }
        .toByteArray()
}
