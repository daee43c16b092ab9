package com.zendetor.network

import androidx.annotation.Keep

/**
 * One event of a download flow of T: its value is the T itself, an [HttpProgress] or an
 * [HttpError].
 */
@Keep
class HttpResult<out T>(val value: Any?) {

    @Keep
    class HttpError(val error: Throwable)

    @Keep
    class HttpProgress(val downloaded: Long, val total: Long, val progress: Float)
}
