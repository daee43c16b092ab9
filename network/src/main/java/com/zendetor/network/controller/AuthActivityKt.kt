package com.zendetor.network.controller

import androidx.annotation.Keep

/**
 * This is the shared key for the activity extra and the fragment argument.
 */
@Keep
internal const val AUTH_URI = "auth_uri"
