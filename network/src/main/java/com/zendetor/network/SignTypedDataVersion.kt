/*
 * Names the four typed-data signing versions as enum constants.
 */
package com.zendetor.network

import androidx.annotation.Keep

/**
 * Keep stops code shrinking from removing or renaming these constants.
 */
@Keep
enum class SignTypedDataVersion { V1, V3, V4, V4Unique }
