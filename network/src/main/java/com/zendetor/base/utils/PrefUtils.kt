/*
 * Reads and writes the SDK's string settings in one private SharedPreferences file, fetched
 * through ParticleNetwork.getContext() on each access, so every call throws before init.
 */
package com.zendetor.base.utils

import android.content.Context
import android.content.SharedPreferences
import com.zendetor.base.ParticleNetwork

/**
 * The SDK's stored settings, in the app's SharedPreferences.
 */
object PrefUtils {

    private const val PREF_NAME = "zendetor_network"

    private val prefs: SharedPreferences
        get() = ParticleNetwork.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    fun getSettingString(key: String, default: String?): String? = prefs.getString(key, default)

    fun setSettingString(key: String, value: String?) {
        prefs.edit().putString(key, value).apply()
    }

    fun clearAll() {
        // This removes every key in the file, including stored user info.
        prefs.edit().clear().apply()
    }
}
