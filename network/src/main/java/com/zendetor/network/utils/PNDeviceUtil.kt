/*
 * Reports whether the app context's current configuration has the night UI mode set, masking out
 * the other uiMode flags.
 */
package com.zendetor.network.utils

import android.content.res.Configuration
import com.zendetor.base.ParticleNetwork

internal object PNDeviceUtil {
    fun isNightMode(): Boolean {
        val currentNightMode =
            ParticleNetwork.getContext().resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        return currentNightMode == Configuration.UI_MODE_NIGHT_YES
    }
}
