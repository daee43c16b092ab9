/*
 * Runs the web-page side of login, logout, account security, signing and wallet creation. The
 * request methods store one pending callback in mWebCallback and start WebActivity with a
 * WebParams describing the request. The methods ending in Web take an activity result launcher,
 * build an encrypted page URI with buildUri and open it through openAuthUri, either in a browser
 * or in AuthActivity. When the page returns, setResultUri decrypts the URI fragment with the
 * secretKey from the latest buildUri, dispatches on the redirect type and answers the pending
 * callback; webClosed reports a cancel instead. Each request replaces the callback and each
 * buildUri replaces the key, so only one request can be in flight.
 */
package com.zendetor.network.service

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityOptionsCompat
import com.blankj.utilcode.R
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.zendetor.base.ChainInfo
import com.zendetor.base.ParticleNetwork
import com.zendetor.base.ThemeEnum
import com.zendetor.base.analytics.AnalyticsAction
import com.zendetor.base.analytics.AnalyticsService
import com.zendetor.browser.utils.auth.BrowserUtils
import com.zendetor.network.ParticleNetworkAuth
import com.zendetor.network.ParticleNetworkAuth.getAddress
import com.zendetor.network.ParticleNetworkAuth.getDisplayWallet
import com.zendetor.network.ParticleNetworkAuth.getUserInfo
import com.zendetor.network.SignTypedDataVersion
import com.zendetor.network.getDefaultBrowserPkg
import com.zendetor.network.controller.AUTH_URI
import com.zendetor.network.controller.AuthActivity
import com.zendetor.network.controller.WebActivity
import com.zendetor.network.controller.WebParams
import com.zendetor.network.controller.WebType
import com.zendetor.network.service.model.LoginAuthorization
import com.zendetor.network.service.model.LoginOutput
import com.zendetor.network.service.model.SignInput
import com.zendetor.network.service.model.SignOutput
import com.zendetor.network.service.model.UserInfo
import com.zendetor.network.service.model.WalletCreateOutput
import com.zendetor.network.service.model.WebOutput
import com.zendetor.network.service.model.WebServiceError
import com.zendetor.network.utils.OkHttpUtils
import com.zendetor.network.utils.PNDeviceUtil
import com.zendetor.network.utils.auth.getSupportAuthParams
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object WebService {

    /**
     * Pending callback for the request in flight, cleared by setResultUri, webClosed and the
     * upload failure path; starting a second request before the first answers drops the first
     * callback without any answer.
     */
    internal var mWebCallback: WebServiceCallback<WebOutput>? = null

    /**
     * Chain chosen by walletCreate; walletCreateWeb reads it to name the chain in the wallet page
     * URI, so walletCreate must run first.
     */
    private var preChangeChainInfo: ChainInfo? = null

    /**
     * AES key of the latest buildUri: 32 uppercase hex characters from a dash-free UUID, whose
     * bytes form the key. setResultUri decrypts with whatever value is current; reading it before
     * any buildUri throws, and setResultUri reports that as a failure.
     */
    private lateinit var secretKey: String

    /**
     * Longest Base64 ciphertext, in characters, that is sent inline as the params query value;
     * anything longer goes through uploadLongParams.
     */
    private const val dataMaxLen = 10000

    /**
     * Builds the encrypted page URI for path and hands it to buildUriCallback. When the ciphertext
     * fits, the callback runs on the caller's thread. Otherwise it runs on the main thread after
     * an upload. Nothing is returned, so callers continue only inside the callback.
     */
    private fun buildUri(
        context: Context,
        path: String,
        extraParams: Map<String, Any>? = null,
        chainName: String = "",
        buildUriCallback: BuildUriCallback
    ) {
        var realChainName = chainName
        // An empty chainName means the current chain; walletCreateWeb passes its own chain name
        // here instead.
        if (TextUtils.isEmpty(realChainName)) {
            realChainName = ParticleNetwork.chainInfo.chainName.authChainName.lowercase()
        }
        // Base fields every page receives. extraParams are merged afterwards, so a caller key such
        // as chain_id replaces the default value.
        val realParams = mutableMapOf<String, Any>(
            "project_uuid" to ParticleNetwork.getProjectUUID(context),
            "project_client_key" to ParticleNetwork.getProjectClientID(context),
            "project_app_uuid" to ParticleNetwork.getProjectAppUUID(context),
            "sdk_version" to "android_0.14.5",
            "device_id" to UserConfigService.deviceId,
            "chain_name" to realChainName,
            "chain_id" to ParticleNetwork.getChainId(),
        )
        var loginFormMode = false
        // login_form_mode arrives as a String; only the exact text "true" becomes true.
        extraParams?.let {
            if (it.containsKey("login_form_mode")) {
                loginFormMode = it["login_form_mode"] as String == "true"
            }
        }
        // Whenever extraParams is non-null, login_form_mode is written as a Boolean, false when
        // absent: logout's {token} becomes {token, login_form_mode=false}. With null extraParams
        // nothing is added.
        realParams.putAll(extraParams?.toMutableMap()?.also { it["login_form_mode"] = loginFormMode } ?: mutableMapOf())
        // login passes authorization as a JSON string; parsing it back makes Gson emit it as a
        // nested object rather than a quoted string.
        if (realParams.containsKey("authorization")) {
            val authorization = realParams["authorization"] as String
            realParams["authorization"] = GsonUtils.fromJson(authorization, LoginAuthorization::class.java)
        }
        val paramData = GsonUtils.toJson(realParams)
        // encrypt data
        secretKey = UUID.randomUUID().toString().replace("-", "").uppercase()
        // AES in ECB mode with PKCS7 padding and no IV, output as Base64. setResultUri decrypts
        // replies with the same key and mode but reads them as hex.
        val encryptData = EncryptUtils.encryptAES2Base64(
            paramData.toByteArray(),
            secretKey.toByteArray(),
            "AES/ECB/PKCS7PADDING", null
        )
        // encode base64 param
        val uri = Uri.parse("https://auth.wallet-sdk.example")
            .buildUpon()
            .encodedFragment("/$path")
            .appendQueryParameter("encoding", "base64")
            .appendQueryParameter("display_wallet", ParticleNetwork.getDisplayWallet().toString())
            .appendQueryParameter(
                "theme_type",
                if (ParticleNetwork.getAppearence() == ThemeEnum.SYSTEM) {
                    // A SYSTEM theme resolves to the device's night mode at the moment the URI is
                    // built.
                    if (PNDeviceUtil.isNightMode()) "dark" else "light"
                } else {
                    ParticleNetwork.getAppearence().value
                }
            )
            .appendQueryParameter("language", ParticleNetwork.getAppliedLanguage().locale!!.toString())
            .appendQueryParameter("security_account", GsonUtils.toJson(ParticleNetworkAuth.securityAccountConfig))
            .appendQueryParameter("fiat_coin", ParticleNetwork.getCurrency().name)

        if (ParticleNetwork.isBiconomyModeEnable()) {
            uri.appendQueryParameter("biconomy_mode", "true")
        }

        val str = String(encryptData)
        // Inline, the page gets the ciphertext followed by the 32-character key in one value.
        // Above dataMaxLen only the ciphertext is uploaded, and the key travels appended to the
        // session key.
        if (str.length > dataMaxLen) {
            // params too long to be passed in the URI directly
            CoroutineScope(Dispatchers.IO).launch {
                uploadLongParams(str, uri, buildUriCallback)
            }
        } else {
            // Short case: the callback runs before buildUri returns.
            uri.appendQueryParameter("params", str + secretKey)
            buildUriCallback.success(uri.build())
        }
    }

    /**
     * Posts the encrypted params to auth-sessions; the page URI then carries the returned key,
     * followed by the request's secret key, under auth_session_key instead of the params. Runs off
     * the main thread and answers on it.
     */
    private suspend fun uploadLongParams(str: String, uri: Uri.Builder, buildUriCallback: BuildUriCallback) {
        try {
            val key = OkHttpUtils.authSessions(str)
            uri.appendQueryParameter("auth_session_key", key + secretKey)
            withContext(Dispatchers.Main) {
                buildUriCallback.success(uri.build())
            }
        } catch (e: Exception) {
            // On failure buildUriCallback never runs, so no page opens; the pending request
            // callback gets code 10000 on the main thread and is cleared.
            e.printStackTrace()
            withContext(Dispatchers.Main) {
                mWebCallback?.failure(WebServiceError(e.message ?: "an error occurred", 10000))
                mWebCallback = null
            }
        }
    }

    /**
     * Receives buildUri's result; each caller in this object passes one that forwards the URI to
     * openAuthUri.
     */
    interface BuildUriCallback {
        fun success(uri: Uri)
    }

    /**
     * Starts a login page for loginType, with the supported auth types expanded by
     * getSupportAuthParams, and records loginCallback as the pending callback.
     */
    fun login(
        loginType: LoginType,
        account: String,
        supportAuthTypeValues: Int = SupportAuthType.NONE.value,
        loginFormMode: Boolean = false,
        prompt: LoginPrompt? = null,
        loginCallback: WebServiceCallback<LoginOutput>,
        authorization: LoginAuthorization? = null,
    ) {
        AnalyticsService.pageLoginButtonClick()
        // The unchecked cast succeeds at runtime because generic types are erased; setResultUri
        // later passes a LoginOutput to this callback.
        mWebCallback = loginCallback as WebServiceCallback<WebOutput>
        val extraParams = getSupportAuthParams(supportAuthTypeValues).toMutableMap()
        if (!TextUtils.isEmpty(account)) {
            extraParams["account"] = account
        }
        // Sent as the text "true" or "false"; buildUri turns it back into a Boolean.
        extraParams["login_form_mode"] = loginFormMode.toString()
        prompt?.let {
            extraParams["prompt"] = prompt.value
        }
        authorization?.let {
            // Serialized to a JSON string so the map stays String-valued; buildUri parses it back
            // into an object.
            extraParams["authorization"] = GsonUtils.toJson(it)
        }
        val context = ParticleNetwork.getContext()
        val intent = WebActivity.createIntent(
            context, WebParams(
                WebType.login,
                loginType,
                signInput = null,
                extParams = extraParams
            )
        )
        // Android needs this flag to start an activity from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * Works like the other login, but the supported auth types are given as names and sent as one
     * comma-joined support_auth_types value: [a, b] gives "a,b", and an empty list gives an empty
     * string.
     */
    fun login(
        loginType: LoginType,
        account: String,
        supportAuthTypeValues: List<String>,
        loginFormMode: Boolean = false,
        prompt: LoginPrompt? = null,
        loginCallback: WebServiceCallback<LoginOutput>,
        authorization: LoginAuthorization? = null,
    ) {
        AnalyticsService.pageLoginButtonClick()
        mWebCallback = loginCallback as WebServiceCallback<WebOutput>
        val extraParams = mutableMapOf<String, String>()
        extraParams["support_auth_types"] = supportAuthTypeValues.joinToString(",")
        if (!TextUtils.isEmpty(account)) {
            extraParams["account"] = account
        }
        extraParams["login_form_mode"] = loginFormMode.toString()
        prompt?.let {
            extraParams["prompt"] = prompt.value
        }
        authorization?.let {
            extraParams["authorization"] = GsonUtils.toJson(it)
        }
        val context = ParticleNetwork.getContext()
        val intent = WebActivity.createIntent(
            context, WebParams(
                WebType.login,
                loginType,
                signInput = null,
                extParams = extraParams
            )
        )
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * Opens the login page with login_type set to loginType's text in lower case. extMapParams are
     * added afterwards, so they can replace login_type.
     */
    fun loginWeb(
        context: Context,
        launcherResult: ActivityResultLauncher<Intent>,
        loginType: LoginType,
        extMapParams: Map<String, String>,
    ) {
        val params = mutableMapOf<String, String>(
            "login_type" to loginType.toString().lowercase(),
        )
        if (extMapParams.isNotEmpty()) {
            params.putAll(extMapParams)
        }
        buildUri(context, "login", params, buildUriCallback = object : BuildUriCallback {
            override fun success(uri: Uri) {
                openAuthUri(context, launcherResult, uri)
            }
        })
    }

    /**
     * Records the callback and starts WebActivity for logout; no login type or sign input is
     * passed.
     */
    fun logout(logoutCallback: WebServiceCallback<WebOutput>) {
        mWebCallback = logoutCallback
        val context = ParticleNetwork.getContext()
        val intent = WebActivity.createIntent(context, WebParams(WebType.logout, null, signInput = null))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    fun logoutWeb(context: Context, launcherResult: ActivityResultLauncher<Intent>) {
        // Needs a logged-in user: with no stored user info the !! throws before any URI is built.
        val userInfo = ParticleNetwork.getUserInfo()!!
        buildUri(
            context,
            "logout",
            mapOf("token" to userInfo.token),
            buildUriCallback = object : BuildUriCallback {
                override fun success(uri: Uri) {
                    openAuthUri(context, launcherResult, uri)
                }
            }
        )
    }

    /**
     * A null callback is allowed; setResultUri then still applies its side effects but reports to
     * no one.
     */
    fun security(securityCallback: WebServiceCallback<WebOutput>?) {
        mWebCallback = securityCallback
        val context = ParticleNetwork.getContext()
        val intent = WebActivity.createIntent(context, WebParams(WebType.security, null, signInput = null))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    fun securityWeb(context: Context, launcherResult: ActivityResultLauncher<Intent>) {
        val userInfo = ParticleNetwork.getUserInfo()!!
        buildUri(
            context,
            "account/security",
            mapOf("token" to userInfo.token),
            buildUriCallback = object : BuildUriCallback {
                override fun success(uri: Uri) {
                    openAuthUri(context, launcherResult, uri)
                }
            }
        )
    }

    fun signWeb(context: Context, launcherResult: ActivityResultLauncher<Intent>, input: SignInput) {
        // The token ties the sign page to the logged-in user; signing also needs stored user info.
        val userInfo = ParticleNetwork.getUserInfo()!!
        val params = mutableMapOf<String, Any>(
            "token" to userInfo.token,
            "method" to input.method,
            "message" to input.message,
            "chain_id" to ParticleNetwork.getChainId()
        )
        // The check uses contains rather than equals, so method names that extend the
        // signTypedData value also get a from address.
        if (input.method == SignInput.Method.personalSign.value
            || input.method.contains(SignInput.Method.signTypedData.value)
        ) {
            params["from"] = ParticleNetwork.getAddress()
        }

        // The path depends on the chain family, as getSignPath shows.
        buildUri(context, getSignPath(), params, buildUriCallback = object : BuildUriCallback {
            override fun success(uri: Uri) {
                openAuthUri(context, launcherResult, uri)
            }
        })
    }


    /**
     * EVM chains use the ethSendTransaction method and other chains use signAndSendTransaction;
     * both open the signAndSend page.
     */
    fun signAndSendTransaction(message: String, signAndSendCallback: WebServiceCallback<SignOutput>) {
        mWebCallback = signAndSendCallback as WebServiceCallback<WebOutput>
        val signInput = if (ParticleNetwork.isEvmChain()) {
            SignInput(SignInput.Method.ethSendTransaction.value, message)
        } else {
            SignInput(SignInput.Method.signAndSendTransaction.value, message)
        }
        startSign(signInput, WebType.signAndSend)
    }

    fun signTransaction(message: String, signTransactionCallback: WebServiceCallback<SignOutput>) {
        mWebCallback = signTransactionCallback as WebServiceCallback<WebOutput>
        val signInput = SignInput(SignInput.Method.signTransaction.value, message)
        startSign(signInput, WebType.signTransaction)
    }
    fun signAllTransactions(message:  List<String>, signTransactionCallback: WebServiceCallback<SignOutput>) {
        mWebCallback = signTransactionCallback as WebServiceCallback<WebOutput>
        // The transactions travel as one JSON array string in message, such as ["t1","t2"], and
        // use the signTransaction page type.
        val signInput = SignInput(SignInput.Method.signAllTransactions.value, GsonUtils.toJson(message))
        startSign(signInput, WebType.signTransaction)
    }

    fun signMessage(message: String, signMessageCallback: WebServiceCallback<SignOutput>) {
        mWebCallback = signMessageCallback as WebServiceCallback<WebOutput>
        // EVM chains sign with personalSign; other chains use the signMessage method.
        val signInput = if (ParticleNetwork.isEvmChain()) {
            SignInput(SignInput.Method.personalSign.value, message)
        } else {
            SignInput(SignInput.Method.signMessage.value, message)
        }
        startSign(signInput, WebType.singMessage)
    }

    fun signMessageUnique(message: String, signMessageCallback: WebServiceCallback<SignOutput>) {
        mWebCallback = signMessageCallback as WebServiceCallback<WebOutput>
        startSign(SignInput(SignInput.Method.personalSignUnique.value, message), WebType.singMessageUnique)
    }

    fun signTypedData(message: String, version: SignTypedDataVersion, callback: WebServiceCallback<SignOutput>) {
        mWebCallback = callback as WebServiceCallback<WebOutput>
        // V4Unique maps to v4_uniq, and any other version uses its text in lower case; the method
        // name is eth_signTypedData_ followed by that. It opens the same page type as signMessage.
        val versionStr = if (version == SignTypedDataVersion.V4Unique) {
            "v4_uniq"
        } else {
            version.toString().lowercase()
        }
        val signInput = SignInput("eth_signTypedData_$versionStr", message)
        startSign(signInput, WebType.singMessage)
    }

    /**
     * Handles the page's return URI. The fragment is hex AES ciphertext of a WebOutput JSON,
     * decrypted with the current secretKey. A null or empty fragment returns at once and leaves
     * the pending callback set.
     */
    fun setResultUri(data: Uri?) {
        try {
            val fragment = data?.fragment
            if (fragment.isNullOrEmpty()) {
                return
            }

            val decryptData = EncryptUtils.decryptHexStringAES(
                fragment,
                secretKey.toByteArray(),
                "AES/ECB/PKCS7PADDING", null
            )
            val decryptString = String(decryptData)

            val webOutput = GsonUtils.fromJson(decryptString, WebOutput::class.java)
            if (webOutput.error != null) {
                // A reply error goes to failure with the page's own message and code; codes 10005
                // and 8005 also clear the local login first.
                if (webOutput.error?.code == 10005 || webOutput.error?.code == 8005) {
                    UserConfigService.logout()
                }
                mWebCallback?.failure(WebServiceError(webOutput.error!!.message!!, webOutput.error!!.code))
                return
            }

            // redirectType decides how the decrypted JSON is parsed again: as LoginOutput, as a
            // plain logout, as WalletCreateOutput when it equals WebType.wallet's text, and as
            // SignOutput for any other value.
            when (webOutput.redirectType) {
                RedirectType.login.value -> {
                    val loginOutput = GsonUtils.fromJson(decryptString, LoginOutput::class.java)
                    UserConfigService.setLoginOutput(loginOutput)
                    UserConfigService.setUserInfo(UserInfo.fromLoginOutput(loginOutput))
                    // openAuthUri reads this stored browser package back for later pages.
                    UserConfigService.setLoginBrowserPackage()
                    AnalyticsService.pageLoginSuccessBack()
                    mWebCallback?.success(loginOutput)
                    AnalyticsService.logWithParticle(AnalyticsAction.LOGIN)
                }
                RedirectType.logout.value -> {
                    UserConfigService.logout()
                    mWebCallback?.success(webOutput)
                }
                WebType.wallet.toString() -> {
                    val walletCreateOutput = GsonUtils.fromJson(decryptString, WalletCreateOutput::class.java)
                    // New wallets are merged into the stored user info; with no stored user the !!
                    // throws, and the catch below reports code 10000.
                    UserConfigService.setUserInfo(UserConfigService.getUserInfo()!!.patchWallets(walletCreateOutput.wallets))
                    mWebCallback?.success(walletCreateOutput)
                }
                else -> {
                    val signOutput = GsonUtils.fromJson(decryptString, SignOutput::class.java)
                    AnalyticsService.pageSignSuccessBack()
                    mWebCallback?.success(signOutput)
                    AnalyticsService.logWithParticle(AnalyticsAction.SIGN)
                }
            }
            mWebCallback = null
        } catch (e: Exception) {
            // Any throw above, such as a wrong key, bad JSON or a secretKey never set, ends as
            // failure code 10000 with the callback cleared.
            e.printStackTrace()
            mWebCallback?.failure(WebServiceError(e.message ?: "an error occurred", 10000))
            mWebCallback = null
        }
    }

    /**
     * Reports a cancel to the pending callback, with code 2100 unless the caller passes another,
     * then clears it.
     */
    fun webClosed(code: Int = 2100) {
        mWebCallback?.failure(WebServiceError("canceled by user", code))
        mWebCallback = null
    }

    /**
     * When the device has a default browser, context must be an AppCompatActivity because of the
     * cast below.
     */
    fun openAuthUri(context: Context, launcherResult: ActivityResultLauncher<Intent>, uri: Uri) {
        // the query holds the encrypted params together with their key, so it is left out of the log
        LogUtils.d("openAuthUri: ${uri.buildUpon().clearQuery().build()}")
        // Browser package stored after the last successful login, handed to BrowserUtils.
        val loginPkg = UserConfigService.getLoginBrowserPackage()
        LogUtils.d("loginPkg: $loginPkg")
        // With no browser on the device, the page is shown inside the app.
        if (context.getDefaultBrowserPkg() == null) {
            launcherResult.launch(Intent(context, AuthActivity::class.java).putExtra(AUTH_URI, uri))
            return
        }
        BrowserUtils.loadAuthURI(context as AppCompatActivity, launcherResult, uri, loginPkg)
    }

    /**
     * Every EVM chain shares evm-chain/sign. Other chains put their chain name first, so a chain
     * named x gives x/sign.
     */
    private fun getSignPath(): String {
        return if (ParticleNetwork.isEvmChain()) "evm-chain/sign" else "${ParticleNetwork.getChainName()}/sign"
    }

    /**
     * Like the other request methods, it starts WebActivity in a new task. Here it passes the sign
     * input, uses a fade-in enter animation and sets the exit animation to 0.
     */
    private fun startSign(signInput: SignInput, webType: WebType) {
        val context = ParticleNetwork.getContext()
        val intent =
            WebActivity.createIntent(context, WebParams(webType, null, signInput = signInput))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(
            intent,
            ActivityOptionsCompat.makeCustomAnimation(
                ParticleNetwork.getContext(),
                R.anim.abc_fade_in,
                0
            ).toBundle()
        )
    }

    /**
     * Stores the target chain for walletCreateWeb before starting WebActivity for the wallet page.
     */
    fun walletCreate(chainInfo: ChainInfo, walletCreateCallback: WebServiceCallback<WalletCreateOutput>) {
        preChangeChainInfo = chainInfo
        mWebCallback = walletCreateCallback as WebServiceCallback<WebOutput>
        val context = ParticleNetwork.getContext()
        val intent = WebActivity.createIntent(context, WebParams(WebType.wallet, null, signInput = null))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    fun walletCreateWeb(context: Context, launcherResult: ActivityResultLauncher<Intent>) {
        // walletCreate must have run first; if preChangeChainInfo is still null, the !! below
        // throws.
        assert(preChangeChainInfo != null)
        val userInfo = ParticleNetwork.getUserInfo()!!
        // The chain from walletCreate overrides buildUri's default chain name, so the wallet page
        // targets that chain rather than the current one.
        buildUri(
            context,
            "wallet",
            mutableMapOf("token" to userInfo.token),
            preChangeChainInfo!!.chainName.authChainName.lowercase(),
            buildUriCallback = object : BuildUriCallback {
                override fun success(uri: Uri) {
                    openAuthUri(context, launcherResult, uri)
                }
            }
        )
    }
}
