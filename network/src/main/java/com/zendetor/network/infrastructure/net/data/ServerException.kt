/*
 * IOException built from an Error, with its code and message placed in the exception text.
 */
package com.zendetor.network.infrastructure.net.data

import java.io.IOException

class ServerException(val error: Error)
    : IOException("Server Error, code: ${error.code}, message: ${error.message}")
