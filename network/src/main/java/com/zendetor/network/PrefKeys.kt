/*
 * Maps integer preference ids to their string key names.
 */
package com.zendetor.network

object PrefKeys {
    const val DEVICE_ID = 1

    const val USER_INFO = 2

    @JvmStatic
    fun keyName(which: Int): String =
        when (which) {
            DEVICE_ID -> "DEVICE_ID"
            USER_INFO -> "USER_INFO"
            else -> {
                // Any unknown id throws NullPointerException.
                throw NullPointerException()
            }
        }

    @JvmStatic
    fun lowerKeyName(which: Int) = keyName(which).lowercase()
}
