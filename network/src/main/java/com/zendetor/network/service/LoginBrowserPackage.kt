/*
 * String markers used where no real browser package is stored.
 */
package com.zendetor.network.service

enum class LoginBrowserPackage(val value: String) {
    UNSET("unset"),
    NO_CUSTOM_TAB("no_customTab")
}
