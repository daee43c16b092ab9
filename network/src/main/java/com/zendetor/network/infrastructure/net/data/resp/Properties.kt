/*
 * Groups a category, creator and file lists, and a maxSupply typed Any, so any value type can sit
 * in that field.
 */
package com.zendetor.network.infrastructure.net.data.resp

data class Properties(
    val category: String,
    val creators: List<Creator>,
    val files: List<File>,
    val maxSupply: Any
)
