/*
 * IOException whose message is the raw body string, which is also kept in body.
 */
package com.zendetor.network.infrastructure.net.data

import java.io.IOException

class NetworkException(
    val body: String
) : IOException(body)
