/*
 * Stores the share of screen height used for auth custom tabs and lets callers set it, directly or
 * through a ParticleNetwork extension, rejecting values outside (0,1].
 */
package com.zendetor.browser

import androidx.annotation.Keep

import com.blankj.utilcode.util.LogUtils
import com.zendetor.base.ParticleNetwork

import kotlin.jvm.JvmStatic

@Keep
object ParticleNetworkAuthTiramisu {

    // Share of the screen height used for the custom tab, in (0,1]
    internal var percent = 0.9f

    @JvmStatic
    fun ParticleNetwork.setBrowserHeightPercent(percent: Float) {
        // The extension delegates to the plain setter, so logging and range checks live in one
        // place.
        ParticleNetworkAuthTiramisu.setBrowserHeightPercent(percent)
    }

    @JvmStatic
    fun setBrowserHeightPercent(percent: Float) {
        LogUtils.d("setBrowserHeightPercent", "percent = $percent")
        require(percent > 0f && percent <= 1f) {
            "percent must be in (0,1]"
        }
        // BrowserUtils reads this value whenever it sizes an auth tab.
        this.percent = percent
    }

}
