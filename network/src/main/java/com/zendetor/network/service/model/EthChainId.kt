/*
 * WebOutput result holding a chain id, kept as a string.
 */
package com.zendetor.network.service.model

import androidx.annotation.Keep

@Keep
data class EthChainId(val chainId: String) : WebOutput()
