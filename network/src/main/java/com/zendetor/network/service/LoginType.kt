package com.zendetor.network.service

import androidx.annotation.Keep

/**
 * 登录方式
 */
@Keep
enum class LoginType {
    EMAIL,      //邮箱
    PHONE,      //电话
    TWITTER,    //推特
    GOOGLE,     //谷歌
    FACEBOOK,   //fb
    APPLE,
    DISCORD,
    GITHUB,     //github
    TWITCH,
    MICROSOFT,  //微软
    LINKEDIN,   //linkedin
    JWT,        //jwt
    ;

    override fun toString(): String {
        return super.toString().lowercase()
    }
}
