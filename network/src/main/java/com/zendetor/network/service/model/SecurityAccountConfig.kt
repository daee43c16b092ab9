/*
 * Prompt switches stored as 1/0 ints; defaults prompt on sign, not on login.
 */
package com.zendetor.network.service.model

import androidx.annotation.Keep

@Keep
data class SecurityAccountConfig(
    val promptSettingWhenSign: Int = 1, // 签名时是否提示用户设置密码， 1：是，0：否
    val promptMasterPasswordSettingWhenLogin: Int = 0, // 登录时是否提示用户设置主密码， 1：是，0：否
)
