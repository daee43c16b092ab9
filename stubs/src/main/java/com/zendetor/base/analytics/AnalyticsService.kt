/*
 * Stand-in for the SDK's analytics service, whose server can't be had here: each event is only
 * logged (tag "Analytics").
 */
package com.zendetor.base.analytics

import android.util.Log

enum class AnalyticsAction {
    LOGIN,
    SIGN,
    OPEN_WALLET
}

object AnalyticsService {

    private const val TAG = "Analytics"

    fun pageLoginButtonClick() {
        Log.d(TAG, "page_login_button_click")
    }

    fun pageLoginSuccessBack() {
        Log.d(TAG, "page_login_success_back")
    }

    fun pageSignSuccessBack() {
        Log.d(TAG, "page_sign_success_back")
    }

    fun logWithParticle(action: AnalyticsAction) {
        Log.d(TAG, action.name)
    }
}
