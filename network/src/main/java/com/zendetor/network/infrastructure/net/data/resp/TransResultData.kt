/*
 * Holds a transaction's transfer details; every field is nullable, so any of them may be absent.
 */
package com.zendetor.network.infrastructure.net.data.resp

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class TransResultData(
    val amountTransfered: Long?,
    val decimals: Int?,
    val image: String?,
    val lamportsTransfered: Long?,
    val mint: String?,
    val name: String?,
    val receiver: String?,
    val receiverAssociatedTokenAddress: String?,
    val sender: String?,
    val senderAssociatedTokenAddress: String?,
    val symbol: String?
) : Parcelable
