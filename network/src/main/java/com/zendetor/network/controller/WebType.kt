package com.zendetor.network.controller

import androidx.annotation.Keep

/**
 * signAndSend, signTransaction, singMessage and singMessageUnique share one path that requires
 * signInput.
 */
@Keep
enum class WebType {
    login,
    logout,
    signAndSend,
    signTransaction,
    singMessage,
    singMessageUnique,
    wallet,
    security
}
