/*
 * Wrapper whose error field is nullable, so a parsed body may have no error.
 */
package com.zendetor.network.infrastructure.net.data

data class ServerError(
    val error: Error?
)
