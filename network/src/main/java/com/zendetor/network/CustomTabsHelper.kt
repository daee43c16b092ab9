package com.zendetor.network

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri

// Returns a list of installed Browser packages that support the Custom Tabs API.
fun Context.getCustomTabsPackages(): List<String> {
    val customTabsPackages = mutableListOf<String>()

    // This is the action Custom Tabs providers declare for their service, so every matching
    // installed package is listed.
    val intent = Intent("android.support.customtabs.action.CustomTabsService")
    val resolvedPackages = packageManager.queryIntentServices(intent, 0)
    for (info: ResolveInfo in resolvedPackages) {
        val packageName: String = info.serviceInfo.packageName
        customTabsPackages.add(packageName)
    }
    // Packages whose name contains "chrome" sort first. sortedWith is stable, so the others keep
    // their query order.
    return customTabsPackages.sortedWith { l, r -> compareChromeFirst(l, r) }
}

// Returns the package of the default browser: the handler that an https VIEW intent resolves to,
// or null when nothing handles it.
fun Context.getDefaultBrowserPkg(): String? {
    val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://default-browser.example/"))
    return packageManager.resolveActivity(browserIntent, PackageManager.MATCH_DEFAULT_ONLY)
        ?.activityInfo?.packageName
}

fun compareChromeFirst(l: String, r: String): Int {
    val chromeFlags = arrayOf(
        l.contains("chrome"),
        r.contains("chrome")
    )
    // Compares the string form of both flags. ("com.android.chrome", "org.mozilla.firefox") gives
    // "[true, false]", which returns -1.
    return when (chromeFlags.contentToString()) {
        "[true, false]", "[true, true]" -> {
            -1
        }
        "[false, true]" -> {
            1
        }
        else -> {
            0
        }
    }
}
