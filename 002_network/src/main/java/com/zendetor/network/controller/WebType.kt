package com.zendetor.network.controller

import androidx.annotation.Keep

/**
 * signAndSend, signTransaction and singMessage share one path that requires signInput.
 */
@Keep
enum class WebType {
    login,
    logout,
    signAndSend,
    signTransaction,
    singMessage,
    wallet,
    security
}
