/*
 * Holds one item's metadata, nesting an Attribute list and a Properties value; collection and
 * external_url are typed Any, so their shape is not checked here.
 */
package com.zendetor.network.infrastructure.net.data.resp

data class NFTData(
    val animation_url: String,
    val attributes: List<Attribute>,
    val collection: Any,
    val description: String,
    val external_url: Any,
    val family: String,
    val image: String,
    val name: String,
    val properties: Properties,
    val seller_fee_basis_points: Int,
    val symbol: String,
    val tokenID: Int,
    val update_authority: String
)
