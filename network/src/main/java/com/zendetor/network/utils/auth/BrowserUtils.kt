/*
 * Opens http or https URIs in a Custom Tab and picks the browser package in a fixed order: the
 * device default browser if it appears among the packages that support Custom Tabs, then the first
 * such package, then a plain ACTION_VIEW intent with no package set. The auth variant launches
 * through an ActivityResultLauncher so the caller gets a result when the tab closes, and it shows
 * the tab as a partial-height sheet with slide animations. The two loadURI overloads only start
 * the browser and expect no result. Each method returns silently for other schemes and prints and
 * swallows any exception.
 */
package com.zendetor.network.utils.auth

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsIntent.CLOSE_BUTTON_POSITION_START
import androidx.core.app.ActivityOptionsCompat
import com.blankj.utilcode.R
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.zendetor.base.ParticleNetwork
import com.zendetor.browser.ParticleNetworkAuthTiramisu
import com.zendetor.network.getCustomTabsPackages
import com.zendetor.network.getDefaultBrowserPkg

/**
 * Keeps the object and its members from being removed or renamed when the code is shrunk.
 */
@Keep
object BrowserUtils {

    /**
     * Opens the URI as a bottom sheet with the close button at the start, and sends it through
     * launcherResult so the calling activity is told when the user leaves the browser.
     */
    fun loadAuthURI(
        context: AppCompatActivity,
        launcherResult: ActivityResultLauncher<Intent>,
        uri: Uri
    ) {
        try {
            val schema = uri.scheme
            // Any other scheme, including a null one, returns before a browser is queried.
            if (schema != "http" && schema != "https") {
                return
            }

            val defaultPackageName = context.getDefaultBrowserPkg()
            val browserList = context.getCustomTabsPackages()
            val heightPx = ScreenUtils.getScreenHeight()
            // The height is only computed when a Custom Tabs branch reads it, and toInt truncates
            // it. If percent were 0.75, a 2400 px screen would give 1800.
            val customTabHeight by lazy {
                if (heightPx > 0) {
                    heightPx * ParticleNetworkAuthTiramisu.percent
                } else {
                    // This 1800 px fallback is used when the screen height is reported as zero or
                    // less.
                    1800
                }
            }

            LogUtils.d("Browsers", heightPx, defaultPackageName, browserList)

            // The default browser is used only if it can host Custom Tabs. A null or unlisted
            // default falls through to the list.
            if (browserList.contains(defaultPackageName)) {
                val builder = CustomTabsIntent.Builder()
                    .setInitialActivityHeightPx(customTabHeight.toInt())
                    .setCloseButtonPosition(CLOSE_BUTTON_POSITION_START)
                    .setStartAnimations(context, R.anim.abc_slide_in_bottom, 0)
                    .setExitAnimations(
                        context,
                        0, R.anim.abc_slide_out_bottom
                    )

                val customTabsIntent = builder.build()
                // Setting the package sends the intent straight to that browser instead of showing
                // a chooser.
                customTabsIntent.intent.setPackage(defaultPackageName)
                customTabsIntent.intent.data = uri
                // The start animation is passed again as launch options, and those options are
                // built from the application context.
                launcherResult.launch(
                    customTabsIntent.intent,
                    ActivityOptionsCompat.makeCustomAnimation(
                        ParticleNetwork.getContext(),
                        R.anim.abc_slide_in_bottom, 0
                    )
                )
            } else {
                if (browserList.isNotEmpty()) {
                    val builder = CustomTabsIntent.Builder()
                        .setInitialActivityHeightPx(customTabHeight.toInt())
                        .setCloseButtonPosition(CLOSE_BUTTON_POSITION_START)
                        .setStartAnimations(context, R.anim.abc_slide_in_bottom, 0)
                        .setExitAnimations(
                            context,
                            0, R.anim.abc_slide_out_bottom
                        )

                    val customTabsIntent = builder.build()
                    // The first package is taken in the order the list was returned.
                    customTabsIntent.intent.setPackage(browserList[0])
                    customTabsIntent.intent.data = uri
                    launcherResult.launch(
                        customTabsIntent.intent,
                        ActivityOptionsCompat.makeCustomAnimation(
                            ParticleNetwork.getContext(),
                            R.anim.abc_slide_in_bottom, 0
                        )
                    )

                } else {
                    // With no Custom Tabs browser, request code 1 is used, so the result arrives
                    // in onActivityResult and not in launcherResult.
                    context.startActivityForResult(Intent(Intent.ACTION_VIEW, uri), 1)
                }
            }
        } catch (e: Exception) {
            // A failure such as no app handling the view intent is only printed, and the caller is
            // never told.
            e.printStackTrace()
        }
    }

    /**
     * Uses the default Custom Tab look with no height, animation or result callback, and follows
     * the same browser order as loadAuthURI.
     */
    fun loadURI(context: Context, uri: Uri) {
        try {
            val schema = uri.scheme
            if (schema != "http" && schema != "https") {
                return
            }

            val defaultPackageName = context.getDefaultBrowserPkg()
            val browserList = context.getCustomTabsPackages()

            LogUtils.d("Browsers", defaultPackageName, browserList)


            if (browserList.contains(defaultPackageName)) {
                val builder = CustomTabsIntent.Builder()
                val customTabsIntent = builder.build()
                customTabsIntent.intent.setPackage(defaultPackageName)
                customTabsIntent.launchUrl(context, uri)
            } else {
                if (browserList.isNotEmpty()) {
                    val builder = CustomTabsIntent.Builder()
                    val customTabsIntent = builder.build()
                    customTabsIntent.intent.setPackage(browserList[0])
                    customTabsIntent.launchUrl(context, uri)
                } else {
                    context.startActivity(Intent(Intent.ACTION_VIEW, uri))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Uses the context from ParticleNetwork.getContext() instead of a caller's context, so every
     * launch path adds FLAG_ACTIVITY_NEW_TASK.
     */
    fun loadURI(uri: Uri) {
        try {
            val schema = uri.scheme
            if (schema != "http" && schema != "https") {
                return
            }

            val context = ParticleNetwork.getContext()
            val defaultPackageName = context.getDefaultBrowserPkg()
            val browserList = context.getCustomTabsPackages()

            LogUtils.d("Browsers", defaultPackageName, browserList)


            if (browserList.contains(defaultPackageName)) {
                val builder = CustomTabsIntent.Builder()
                val customTabsIntent = builder.build()
                customTabsIntent.intent.setPackage(defaultPackageName)
                // Android requires this flag when an activity is started from a context that is
                // not an activity.
                customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                customTabsIntent.launchUrl(context, uri)
            } else {
                if (browserList.isNotEmpty()) {
                    val builder = CustomTabsIntent.Builder()
                    val customTabsIntent = builder.build()
                    customTabsIntent.intent.setPackage(browserList[0])
                    customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    customTabsIntent.launchUrl(context, uri)
                } else {
                    // The plain view intent needs the same flag as the Custom Tabs paths.
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
