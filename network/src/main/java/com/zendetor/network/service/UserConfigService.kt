/*
 * Keeps the current user, the login result and the preferred browser package in PrefUtils
 * settings, either as JSON or as plain strings, and reads them back. Writes go through
 * setUserInfo, setLoginOutput and setLoginBrowserPackage, while logout clears the cached user and
 * then calls PrefUtils.clearAll.
 */
package com.zendetor.network.service

import com.blankj.utilcode.util.GsonUtils
import com.zendetor.base.ParticleNetwork
import com.zendetor.base.utils.DeviceUtils
import com.zendetor.base.utils.PrefUtils
import com.zendetor.network.getDefaultBrowserPkg
import com.zendetor.network.service.model.LoginOutput
import com.zendetor.network.service.model.UserInfo

object UserConfigService {

    val deviceId: String
        get() = DeviceUtils.getDeviceId()

    private var userInfo: UserInfo? = null

    /**
     * Reads from preferences each time rather than from the cached field, and returns null when
     * the entry is missing or empty or its JSON fails to parse.
     */
    fun getUserInfo(): UserInfo? {
        val content = PrefUtils.getSettingString("user_info", "")
        if (content.isNullOrEmpty()) {
            return null
        }
        return try {
            GsonUtils.fromJson(content, UserInfo::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun setUserInfo(userInfo: UserInfo) {
        this.userInfo = userInfo
        PrefUtils.setSettingString("user_info", GsonUtils.toJson(userInfo))
    }

    fun setLoginOutput(loginOutput: LoginOutput) {
        PrefUtils.setSettingString("login_output", GsonUtils.toJson(loginOutput))
    }

    fun logout() {
        userInfo = null
        PrefUtils.clearAll()
    }

    fun setLoginBrowserPackage() {
        val defaultBrowserPkg = ParticleNetwork.getContext().getDefaultBrowserPkg()
        PrefUtils.setSettingString("browser_package", defaultBrowserPkg)
    }

    fun getLoginBrowserPackage(): String {
        // Falls back to "unset" before setLoginBrowserPackage has run; the !! relies on that
        // non-null default.
        return PrefUtils.getSettingString("browser_package", LoginBrowserPackage.UNSET.value)!!
    }
}
