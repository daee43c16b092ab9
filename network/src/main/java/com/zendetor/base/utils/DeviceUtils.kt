package com.zendetor.base.utils

import com.zendetor.network.PrefKeys
import java.util.UUID

object DeviceUtils {

    /**
     * A random id made on first use and kept in the settings under PrefKeys.DEVICE_ID.
     */
    fun getDeviceId(): String {
        var deviceUuid =
            PrefUtils.getSettingString(PrefKeys.lowerKeyName(PrefKeys.DEVICE_ID), "")
        if (deviceUuid.isNullOrEmpty()) {
            deviceUuid = UUID.randomUUID().toString()
            PrefUtils.setSettingString(
                PrefKeys.lowerKeyName(PrefKeys.DEVICE_ID), deviceUuid
            )
        }
        return deviceUuid
    }
}
