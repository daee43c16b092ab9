/*
 * Lists the kinds of web flow a WebParams can request; @Keep stops shrinking from removing or
 * renaming the constants.
 */
package com.zendetor.network.controller

import androidx.annotation.Keep

@Keep
enum class WebType {
    login,
    logout,
    signAndSend,
    signTransaction,
    singMessage,
    wallet,
}
