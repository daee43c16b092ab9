/*
 * IOException subtype that carries only the caller-supplied message for empty data.
 */
package com.zendetor.network.infrastructure.net.data

import java.io.IOException

class EmptyDataException(fullMessage: String) : IOException(fullMessage)
