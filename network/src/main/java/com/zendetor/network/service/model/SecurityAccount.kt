/*
 * Account security state parsed from JSON: nullable email and phone, and flags for whether payment
 * and master passwords are set.
 */
package com.zendetor.network.service.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SecurityAccount(
    @SerializedName("email") // 用户邮箱
    val email: String?,
    @SerializedName("phone") // 用户手机号
    val phone: String?,
    @SerializedName("has_set_payment_password") // 是否设置了支付密码
    val hasSetPaymentPassword: Boolean,
    @SerializedName("has_set_master_password") // 是否设置了主密码
    val hasSetMasterPassword: Boolean,
)
