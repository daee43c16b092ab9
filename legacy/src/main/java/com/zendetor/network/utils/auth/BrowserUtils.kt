/*
 * Opens a URI in a Custom Tab in the default browser if that browser supports Custom Tabs,
 * otherwise in the first Custom Tabs browser CustomTabsHelper returns, and otherwise with a plain
 * view intent.
 */
package com.zendetor.network.utils.auth

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.annotation.Keep
import androidx.browser.customtabs.CustomTabsIntent
import com.blankj.utilcode.util.LogUtils
import com.zendetor.network.CustomTabsHelper

// @Keep 不会被混淆
@Keep
object BrowserUtils {
    fun loadURI(context: Context, url: Uri) {
        // 获取默认浏览器的包名
        // Get the package name of the default browser
        var packageName: String? = null
        // Resolving a view intent for a fixed https address with MATCH_DEFAULT_ONLY gives the
        // activity the system would pick, whose package is taken as the default browser.
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://default-browser.example/"))
        val resolveInfo =
            context.packageManager.resolveActivity(
                browserIntent,
                PackageManager.MATCH_DEFAULT_ONLY
            )
        // If nothing resolves, packageName stays null and the contains check below is false.
        if (resolveInfo?.activityInfo != null) {
            packageName = resolveInfo.activityInfo.packageName
        }
        // 获取支持启动自定义标签页的浏览器包名列表
        // Get the list of browsers supporting launching custom tabs
        val customTabsPackages = CustomTabsHelper.getCustomTabsPackages(context)
        LogUtils.d("Browsers", packageName, customTabsPackages)
        if (customTabsPackages.contains(packageName)) {
            val customTabsIntent = CustomTabsIntent.Builder().build()
            // Setting the package pins the tab to that browser instead of letting the system
            // choose.
            customTabsIntent.intent.setPackage(packageName)
            customTabsIntent.launchUrl(context, url)
        } else {
            if (customTabsPackages.isNotEmpty()) {
                val customTabIntent = CustomTabsIntent.Builder().build()
                // Index 0 is reachable only after the emptiness check, so which browser opens
                // follows the helper's list order.
                customTabIntent.intent.setPackage(customTabsPackages[0])
                customTabIntent.launchUrl(context, url)
            } else {
                //系统没有自定义标签页浏览器
                //There is no custom tab page browser in the system. 
                context.startActivity(Intent(Intent.ACTION_VIEW, url))
            }
        }
    }
}
