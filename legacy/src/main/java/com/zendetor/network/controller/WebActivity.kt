/*
 * Runs one web auth step in the browser and reports its result to AuthLauncher.callback. onCreate
 * builds an auth URI from the WebParams extra and the stored user, then opens it. The browser's
 * redirect comes back through onNewIntent, which decrypts the URI fragment with
 * AuthLauncher.secretKey, reads the JSON, updates stored settings and calls success or failure.
 * isNewIntent and isRestart pass state between lifecycle calls: Android calls onNewIntent before
 * onResume, so a redirect marks the return as handled. A restart without a redirect is reported as
 * a cancel.
 */
package com.zendetor.network.controller

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.widget.RelativeLayout
import androidx.annotation.Keep
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.zendetor.base.ParticleNetwork
import com.zendetor.base.utils.PrefUtils
import com.zendetor.network.ParticleNetworkAuth
import com.zendetor.network.PrefKeys
import com.zendetor.network.R
import com.zendetor.network.AuthLauncher
import com.zendetor.network.UserInfoStore
import com.zendetor.network.service.RedirectType
import com.zendetor.network.service.model.LoginOutput
import com.zendetor.network.service.model.SignInput
import com.zendetor.network.service.model.SignOutput
import com.zendetor.network.service.model.UserInfo
import com.zendetor.network.service.model.WebOutput
import com.zendetor.network.service.model.WebServiceError
import com.zendetor.network.utils.auth.BrowserUtils
import java.util.Locale

@Keep
class WebActivity : Activity() {
    /**
     * Set once a redirect arrives, so the onResume that follows it does not report a cancel.
     */
    private var isNewIntent: Boolean = false
    /**
     * Set only when the activity comes back from being stopped, for example after the browser
     * covered it.
     */
    private var isRestart: Boolean = false
    private lateinit var webParams: WebParams

    companion object IntentBuilder {
        private const val key = "key"

        /**
         * onCreate reads the params back under the same key and casts them to WebParams.
         */
        fun createIntent(context: Context, params: WebParams): Intent {
            return Intent(context, WebActivity::class.java)
                .putExtra(key, params)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        // A tap on the root layout closes the activity without calling the callback.
        this.findViewById<RelativeLayout>(R.id.rlMain)
            .setOnClickListener { finish() }

        LogUtils.d("Open WebActivity", intent.data?.toString())

        // The cast throws if the extra is missing or is not a WebParams.
        webParams = intent.getParcelableExtra<Parcelable>(key) as WebParams

        // Each branch only opens a page; its result comes back later through onNewIntent.
        when (webParams.webType) {
            WebType.login -> {
                val loginType = webParams.loginType
                    ?: throw RuntimeException("webParams.loginType must be not null!")
                // extParams must be non-null. Its entries go in after login_type, so an extParams
                // entry named login_type replaces it. For example, a type whose toString is
                // "Phone" is sent as "phone".
                val extParams = webParams.extParams!!
                val extParamsMap = mutableMapOf<String, String>("login_type" to loginType.toString().lowercase(Locale.ROOT))
                if (extParams.isNotEmpty()) {
                    extParamsMap.putAll(extParams)
                }
                val uri = AuthLauncher.buildAuthUri("login", extParamsMap)
                BrowserUtils.loadURI(this, uri)
            }

            WebType.logout -> {
                // Logout needs a stored user; the !! throws if there is none.
                val userInfo = ParticleNetworkAuth.getUserInfo(ParticleNetwork)!!
                val paramsMap = mapOf<String, String>(
                    "token" to userInfo.token
                )
                val uri = AuthLauncher.buildAuthUri("logout", paramsMap)
                BrowserUtils.loadURI(this, uri)
            }

            WebType.signAndSend, WebType.singMessage, WebType.signTransaction -> {
                val signInput = webParams.signInput
                    ?: throw RuntimeException("webParams.signInput must be not null!")

                val userInfo = ParticleNetworkAuth.getUserInfo(ParticleNetwork)!!
                val paramsMap = mutableMapOf<String, Any>(
                    "token" to userInfo.token,
                    "method" to signInput.method,
                    "message" to signInput.message,
                    "chain_id" to ParticleNetwork.getChainId(),
                )
                // "from" is added for personalSign and for any method whose name contains the
                // signTypedData value, so longer names that contain it match too.
                if (signInput.method == SignInput.Method.personalSign.value || signInput.method.contains(
                        SignInput.Method.signTypedData.value)
                ) {
                    paramsMap["from"] = ParticleNetworkAuth.getAddress(ParticleNetwork)
                }
                val uri = AuthLauncher.buildAuthUri(AuthLauncher.getSignPath(), paramsMap)
                BrowserUtils.loadURI(this, uri)
            }

            WebType.wallet -> {
                // assert is checked only when JVM assertions are on; the !! below is what fails on
                // a null chainInfo.
                assert(AuthLauncher.chainInfo != null)
                val userInfo = ParticleNetworkAuth.getUserInfo(ParticleNetwork)!!
                val paramsMap = mapOf<String, String>(
                    "token" to userInfo.token
                )
                // The chain's name, lowercased, is the URI path. For example, a name printed as
                // "Ethereum" gives "ethereum".
                val path = AuthLauncher.chainInfo!!.chainName.toString().lowercase(Locale.ROOT)
                val uri = AuthLauncher.buildAuthUri("wallet", paramsMap, path)
                BrowserUtils.loadURI(this, uri)
            }
        }
    }

    override fun onRestart() {
        super.onRestart()
        isRestart = true
    }

    override fun onResume() {
        super.onResume()
        // Coming back from the browser without a redirect means the user left the flow
        if (!isNewIntent && isRestart) {
            // The callback is cleared after the failure, so no later event can report again.
            AuthLauncher.callback?.failure(WebServiceError("canceled by user", 2100))
            AuthLauncher.callback = null
            finish()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        isNewIntent = true

        // Without a fragment or a secret key, no callback is called and the activity only
        // finishes.
        val fragment = intent?.data?.fragment
        val secretKey = AuthLauncher.secretKey
        if (!fragment.isNullOrEmpty() && secretKey != null) {
            // AES/ECB 回调信息解密
            val jsonString = String(
                EncryptUtils.decryptHexStringAES(
                    fragment,
                    secretKey.toByteArray(),
                    "AES/ECB/PKCS7PADDING",
                    null
                )
            )

            // The first parse reads only error and redirectType; each branch below parses the same
            // JSON again into its own type.
            val webOutput = GsonUtils.fromJson(jsonString, WebOutput::class.java)
            if (webOutput.error != null) {
                webOutput.error?.let { error ->
                    AuthLauncher.callback?.failure(WebServiceError(error.message!!, error.code))
                }
            } else {
                LogUtils.d("Auth Service", jsonString)
                val type = webOutput.redirectType
                if (type == RedirectType.login.value) {
                    val output = GsonUtils.fromJson(jsonString, LoginOutput::class.java)
                    val userInfo = UserInfo(
                        output.uuid,
                        output.token,
                        output.id,
                        output.name,
                        output.phone,
                        output.updatedAt,
                        output.appleEmail,
                        output.appleId,
                        output.avatar,
                        output.createdAt,
                        output.facebookEmail,
                        output.facebookId,
                        output.googleEmail,
                        output.wallets,
                    )
                    // The new user's JSON replaces the stored user info under this key.
                    PrefUtils.setSettingString(PrefKeys.lowerKeyName(2), GsonUtils.toJson(userInfo))

                    AuthLauncher.callback?.success(output)
                } else  if (type == RedirectType.logout.value) {
                    // This empties the whole settings file, the device id from DeviceUtils
                    // included, so the next getDeviceId call makes a new one.
                    PrefUtils.clearAll()
                    AuthLauncher.callback?.success(webOutput)
                } else {
                    // Any redirect type other than login or logout is read as a sign result.
                    val output = GsonUtils.fromJson(jsonString, SignOutput::class.java)
                    if (output.wallets != null) {
                        // Only the wallets change; every other field is copied from the stored
                        // user, which must exist (!!).
                        val userInfo = UserInfoStore.instance.loadUserInfo()!!
                        val newUserInfo = UserInfo(userInfo.uuid,
                            userInfo.token,
                            userInfo.id,
                            userInfo.name,
                            userInfo.phone,
                            userInfo.updatedAt,
                            userInfo.appleEmail,
                            userInfo.appleId,
                            userInfo.avatar,
                            userInfo.createdAt,
                            userInfo.facebookEmail,
                            userInfo.facebookId,
                            userInfo.googleEmail,
                            output.wallets
                        )
                        PrefUtils.setSettingString(PrefKeys.lowerKeyName(2), GsonUtils.toJson(newUserInfo))
                    }

                    AuthLauncher.callback?.success(output)
                }
                // The callback is used once; clearing it stops a later redirect or resume from
                // calling it again.
                AuthLauncher.callback = null
            }
        }

        // This runs on every path, also when nothing was decrypted.
        finish()
    }
}
