/*
 * Shows a loading screen that reads WebParams from its launching intent and starts the matching
 * WebService flow, handing it this activity and a result launcher. The outcome goes back through
 * WebService: data on a returning intent is passed to setResultUri, while coming back via restart
 * or an activity result reports webClosed(2100). Lifecycle callbacks set three flags that onResume
 * reads together to decide whether to close.
 */
package com.zendetor.network.controller

import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.os.Parcelable
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.RomUtils
import com.gyf.immersionbar.ImmersionBar
import com.zendetor.base.ParticleNetwork
import com.zendetor.network.R
import com.zendetor.network.service.WebService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Keep
class WebActivity : AppCompatActivity() {

    /**
     * Assigned only once the intent carries the params extra, and read only after that point in
     * onCreate.
     */
    private lateinit var webParams: WebParams
    /**
     * Set by onNewIntent so the delayed check in onResume does not also report 2100.
     */
    private var isNewIntent: Boolean = false
    private var isRestart: Boolean = false
    private var isActivityResult: Boolean = false
    private var animationDrawable: AnimationDrawable? = null
    private lateinit var launcherResult: ActivityResultLauncher<Intent>

    private fun delayRun(action: () -> Unit) {
        lifecycleScope.launch {
            action.invoke()
        }
    }

    /**
     * Called from onCreate, before the activity starts, as activity result registration requires;
     * the callback flags a returned result for onResume.
     */
    private fun setObserver() {
        launcherResult =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                isActivityResult = true
                LogUtils.d("onActivityResult", it.resultCode, it.data)
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.pn_activity_web)
        ImmersionBar.with(this)
            .statusBarColor(android.R.color.transparent)
            .init()
        setObserver()

        LogUtils.d("onCreate", intent.extras, intent.data)

        animationDrawable =
            this.findViewById<ImageView>(R.id.ivLoading).drawable as AnimationDrawable
        animationDrawable?.start()

        try {
            // Without an initialized SDK the screen closes without reporting anything to
            // WebService.
            if (!ParticleNetwork.isSdkInitialized()) {
                finish()
                return
            }

            val mRlMain = findViewById<RelativeLayout>(R.id.rlMain)
            mRlMain.setOnClickListener {
                finish()
            }

            // No params extra means this launch is a return: a data URI is handed over as the
            // result, otherwise close code 2200 is reported.
            if (intent.extras == null || !intent.extras!!.containsKey(key)) {
                if (intent.data == null) {
                    WebService.webClosed(2200)
                } else {
                    WebService.setResultUri(intent.data)
                }
                finish()
                return
            }

            // Fades the content in over 500 ms after a 300 ms delay.
            mRlMain.alpha = 0f
            mRlMain.animate().alpha(1f).setDuration(500).setStartDelay(300).start()

            webParams = intent.getParcelableExtra<Parcelable>(key) as WebParams
            when (webParams.webType) {
                WebType.wallet -> {
                    delayRun {
                        WebService.walletCreateWeb(this, launcherResult)
                    }
                }

                WebType.logout -> {
                    delayRun {
                        WebService.logoutWeb(this, launcherResult)
                    }
                }

                WebType.signAndSend,
                WebType.singMessage,
                WebType.signTransaction,
                WebType.singMessageUnique -> {
                    // A missing signInput throws here, and the catch below only prints it, so no
                    // flow starts.
                    if (webParams.signInput == null) {
                        throw RuntimeException("webParams.signInput must be not null!")
                    }

                    delayRun {
                        WebService.signWeb(this, launcherResult, webParams.signInput!!)
                    }
                }

                WebType.login -> {
                    if (webParams.loginType == null) {
                        throw RuntimeException("webParams.loginType must be not null!")
                    }

                    delayRun {
                        WebService.loginWeb(
                            this,
                            launcherResult,
                            webParams.loginType!!,
                            webParams.extParams!!
                        )
                    }
                }

                // Unlike the other types, called directly rather than through delayRun.
                WebType.security -> {
                    WebService.securityWeb(this, launcherResult)
                }

                else -> {}
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onRestart() {
        super.onRestart()
        LogUtils.d("onRestart")
        // Coming back to a stopped activity counts as a return for onResume's close check.
        isRestart = true
    }

    override fun onResume() {
        super.onResume()
        LogUtils.d(
            "onResume",
            "isRestart:${isRestart}, isNewIntent:${isNewIntent}, isActivityResult:${isActivityResult}" +
                    ",isFinishing:${isFinishing}"
        )

        // On Vivo devices the automatic close below is skipped entirely.
        if (RomUtils.isVivo()) {
            return
        }

        lifecycleScope.launch {
            delay(300)
            // Back from the web page with isRestart true and no new intent, this reports 2100 and
            // finishes; after onNewIntent, isNewIntent blocks it.
            if (!isNewIntent && (isRestart || isActivityResult) && !isFinishing) {
                withContext(Dispatchers.Main) {
                    WebService.webClosed(2100)
                    finish()
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        LogUtils.d("onNewIntent", intent.data)
        isNewIntent = true
        // Passes the returned URI, possibly null, as the result and closes.
        WebService.setResultUri(intent.data)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        animationDrawable?.stop()
        // launcherResult is assigned before any early return in onCreate, so it is always set
        // here.
        launcherResult.unregister()
    }


    companion object {

        /**
         * Extra name shared by createIntent and the lookup in onCreate.
         */
        @Keep
        private const val key = "key"

        /**
         * Stores params as a Parcelable extra that onCreate reads back and casts to WebParams.
         */
        @Keep
        fun createIntent(
            context: Context,
            params: WebParams
        ): Intent =
            Intent(context, WebActivity::class.java).putExtra(key, params)
    }


}
