/*
 * Third-party login data: a provider name plus user details read from the user_info key.
 */
package com.zendetor.network.service.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ThirdpartyUserInfo(
    val provider: String, // 登录方式
    @SerializedName("user_info")
    val userInfo: InnerThirdpartyUserInfo, // 用户信息
)
