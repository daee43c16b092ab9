/*
 * Opens http and https links in a browser, preferring a Custom Tab shown at partial height.
 * loadAuthURI chooses a strategy from the login package setting: a plain browser intent, automatic
 * choice among custom tab browsers, or a named package with that automatic choice as fallback.
 * Auth tabs launch through the caller's ActivityResultLauncher, and plain-browser fallbacks use
 * startActivityForResult with request code 1. loadURI launches without waiting for a result.
 * Exceptions are printed and swallowed, so callers never see an error.
 */
package com.zendetor.browser.utils.auth

import android.app.Activity
import android.content.Intent
import android.net.Uri

import androidx.activity.result.ActivityResultLauncher
import androidx.annotation.Keep
import androidx.browser.customtabs.CustomTabsIntent

import com.blankj.utilcode.R
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.zendetor.browser.ParticleNetworkAuthTiramisu
import com.zendetor.network.getCustomTabsPackages
import com.zendetor.network.getDefaultBrowserPkg
import com.zendetor.network.service.LoginBrowserPackage

@Keep
internal object BrowserUtils {

    /**
     * Builds a partial-height tab. setInitialActivityHeightPx sets its starting height in pixels,
     * the close button sits at the start edge, and the tab slides in from and out to the bottom.
     * The 0 resource IDs mean no animation for the other activity.
     */
    private fun createCustomTab(activity: Activity, height: Int): CustomTabsIntent {
        return CustomTabsIntent.Builder()
            .setInitialActivityHeightPx(height)
            .setCloseButtonPosition(CustomTabsIntent.CLOSE_BUTTON_POSITION_START)
            .setStartAnimations(activity, R.anim.abc_slide_in_bottom, 0)
            .setExitAnimations(activity, 0 , R.anim.abc_slide_out_bottom)
            .build()
    }

    private fun loadUrlNoCustomTab(activity: Activity, uri: Uri) {
        try {
            // Any scheme other than http or https, including a null scheme, returns without
            // opening anything.
            if (uri.scheme != "http" && uri.scheme != "https") {
                return
            }
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // With request code 1, any result reaches the activity's onActivityResult rather than
            // a launcher.
            activity.startActivityForResult(intent, 1)
        }catch (e:Exception) {
            e.printStackTrace()
        }
    }

    private fun loadUrlUnSet(activity: Activity, launcherResult: ActivityResultLauncher<Intent>, uri: Uri) {
        try {
            if (uri.scheme != "http" && uri.scheme != "https") {
                return
            }
            // The tab goes to the default browser if it is in the custom tab list, otherwise to
            // the list's first entry. If the list is empty, a plain ACTION_VIEW intent is used.
            val browserPkgName = activity.getDefaultBrowserPkg()
            val browsers = activity.getCustomTabsPackages()

            // 1800 px is used when the screen height is not positive. Otherwise, for example, 2400
            // px at 0.9 gives 2160, truncated by toInt.
            var height = 1800
            val screenHeight = ScreenUtils.getScreenHeight()
            if (screenHeight > 0) {
                height = (screenHeight * ParticleNetworkAuthTiramisu.percent).toInt()
            }
            if (browsers.contains(browserPkgName)) {
                val customTabsIntent = createCustomTab(activity, height)
                customTabsIntent.intent.setPackage(browserPkgName)
                customTabsIntent.intent.setData(uri)
                // Launching through launcherResult sends the tab's result to the caller's
                // registered callback.
                launcherResult.launch(customTabsIntent.intent)
            } else if (browsers.isNotEmpty()) {
                val customTabsIntent = createCustomTab(activity, height)
                customTabsIntent.intent.setPackage(browsers[0])
                customTabsIntent.intent.setData(uri)
                launcherResult.launch(customTabsIntent.intent)
            } else {
                val intent = Intent(Intent.ACTION_VIEW, uri)
                activity.startActivityForResult(intent, 1)
            }
        }catch (e:Exception) {
            e.printStackTrace()
        }
    }

    private fun loadUrlCustomTabPkg(activity: Activity, launcherResult: ActivityResultLauncher<Intent>, uri: Uri, loginPkg: String) {
        // Declared outside the try so the launch step can use it. The return in the catch keeps it
        // definitely assigned.
        val height: Int
        try {
            if (uri.scheme != "http" && uri.scheme != "https") {
                return
            }

            var layoutHeight = 1800
            val screenHeight = ScreenUtils.getScreenHeight()
            if (screenHeight > 0) {
                layoutHeight = (screenHeight * ParticleNetworkAuthTiramisu.percent).toInt()
            }
            height = layoutHeight
        }catch (e:Exception) {
            e.printStackTrace()
            return
        }

        // The requested package is tried directly first, and any launch exception falls through to
        // the catch.
        try {
            val customTabsIntent = createCustomTab(activity, height)
            customTabsIntent.intent.setPackage(loginPkg)
            customTabsIntent.intent.setData(uri)
            launcherResult.launch(customTabsIntent.intent)
        }catch (e1: Exception) {
            // The requested package could not be launched; fall back to another custom tab browser
            try {
                val browsers = activity.getCustomTabsPackages()
                // If loginPkg is a custom tab browser it is tried once more. Otherwise the same
                // first-entry and plain-intent fallbacks as loadUrlUnSet apply.
                if (browsers.contains(loginPkg)) {
                    val customTabsIntent = createCustomTab(activity, height)
                    customTabsIntent.intent.setPackage(loginPkg)
                    customTabsIntent.intent.setData(uri)
                    launcherResult.launch(customTabsIntent.intent)
                } else if (browsers.isNotEmpty()) {
                    val customTabsIntent = createCustomTab(activity, height)
                    customTabsIntent.intent.setPackage(browsers[0])
                    customTabsIntent.intent.setData(uri)
                    launcherResult.launch(customTabsIntent.intent)
                } else {
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    activity.startActivityForResult(intent, 1)
                }
            }catch (e1: Exception) {
                e1.printStackTrace()
            }
        }
    }


    /**
     * The UNSET and NO_CUSTOM_TAB values select their own paths, and any other string is treated
     * as a browser package name.
     */
    fun loadAuthURI(activity: Activity, launcherResult: ActivityResultLauncher<Intent>, uri: Uri, loginPkg: String) {
        if (loginPkg == LoginBrowserPackage.UNSET.value) {
            loadUrlUnSet(activity, launcherResult, uri)
        } else if (loginPkg == LoginBrowserPackage.NO_CUSTOM_TAB.value) {
            loadUrlNoCustomTab(activity, uri)
        } else {
            loadUrlCustomTabPkg(activity, launcherResult,uri, loginPkg)
        }
    }

    /**
     * Opens a link without waiting for a result, using a fixed 1000 px initial height instead of
     * the configured share.
     */
    fun loadURI(uri: Uri, activity: Activity) {
        try {
            if (uri.scheme != "http" && uri.scheme != "https") {
                return
            }
            val browserPkgName = activity.getDefaultBrowserPkg()
            val browsers = activity.getCustomTabsPackages()

            LogUtils.d("Browsers", browserPkgName, browsers)
            val height = 1000
            if (browsers.contains(browserPkgName)) {
                val customTabsIntent = createCustomTab(activity, height)
                customTabsIntent.intent.setPackage(browserPkgName)
                customTabsIntent.launchUrl(activity, uri)
            } else if (browsers.isNotEmpty()) {
                val customTabsIntent = createCustomTab(activity, height)
                customTabsIntent.intent.setPackage(browsers[0])
                customTabsIntent.launchUrl(activity, uri)
            } else {
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // Unlike the auth paths, this uses startActivity in a new task, so no result is
                // returned.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(intent)
            }
        }catch (e:Exception) {
            e.printStackTrace()
        }
    }
}
