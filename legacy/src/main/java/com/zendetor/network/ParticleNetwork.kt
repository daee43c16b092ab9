/*
 * Holds the SDK's global settings (environment, chain id and name, application context) and starts
 * a web activity for login, logout and the three signing calls. init takes effect only on its
 * first call: it stores the settings, runs the settings initializer and turns on logging outside
 * production. Each web call first stores its callback in the single shared WebCallbacks.callback
 * slot and then starts WebActivity with WebParams naming the operation. Because there is one slot,
 * a new request replaces any callback that is still pending. Login state comes from cached user
 * info, or from JSON saved in the settings, and every web call except login throws when neither is
 * found.
 */
package com.zendetor.network

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context

import androidx.annotation.Keep

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.zendetor.network.controller.WebActivity
import com.zendetor.network.controller.WebParams
import com.zendetor.network.controller.WebType
import com.zendetor.network.service.LoginType
import com.zendetor.network.service.SolanaService
import com.zendetor.network.service.WebServiceCallback
import com.zendetor.network.service.model.LoginOutput
import com.zendetor.network.service.model.SignInput
import com.zendetor.network.service.model.SignOutput
import com.zendetor.network.service.model.UserInfo
import com.zendetor.network.service.model.WebOutput

@Keep
@SuppressLint("StaticFieldLeak")
object ParticleNetwork {
    /**
     * Set once at the end of init and checked by assertSdkInitialize.
     */
    private var sdkInitialized: Boolean = false

    /**
     * Holds the application context, so no Activity is kept in this static field; reading it
     * before init throws because it is lateinit.
     */
    lateinit var context: Context
        private set
    var env: Env = Env.PRODUCTION
        private set
    var chainId: Int = ChainId.SolanaMainnet.num
        private set
    var chainName: String = ChainName.Solana.toString()
        private set

    @JvmStatic
    fun init(context: Context, env: Env = Env.PRODUCTION, chainName: ChainName = ChainName.Solana, chainId: ChainId = ChainId.SolanaMainnet) {
        // Later calls return here, so the environment and chain from the first call stay in force;
        // setChainId is the only way to change the chain afterwards.
        if (sdkInitialized) {
            return
        }

        this.env = env
        this.chainId = chainId.num
        this.chainName = chainName.toString()
        this.context = context.applicationContext

        SdkSettings.initializer.initialize(this.context, this.chainName)

        // Utils.init needs an Application, so the application context is cast to one.
        Utils.init(context.applicationContext as Application)
        // Logging is on for any environment other than PRODUCTION.
        LogUtils.getConfig().setLogSwitch(isDebug())

        sdkInitialized = true
    }

    @JvmStatic
    fun setChainId(chainId: ChainId) {
        // Changes only the numeric id; chainName keeps the value set by init.
        this.chainId = chainId.num
    }

    @JvmStatic
    fun isDebug(): Boolean {
        return env != Env.PRODUCTION
    }

    @JvmStatic
    fun isLogin(): Boolean {
        return getUserInfo() != null
    }

    private fun assertLogin() {
        if (!isLogin()) {
            throw RuntimeException("Sample Network Sdk Not Login!")
        }
    }

    @JvmStatic
    fun login(activity: Activity, loginType: LoginType, loginCallback: WebServiceCallback<LoginOutput>) {
        // Stored through an unchecked cast into the shared slot, replacing any earlier callback.
        WebCallbacks.callback = loginCallback as WebServiceCallback<WebOutput>
        activity.startActivity(WebActivity.createIntent(activity, WebParams(WebType.login, loginType, null)))
    }

    @JvmStatic
    fun logout(activity: Activity, logoutCallback: WebServiceCallback<WebOutput>) {
        // Throws RuntimeException when no user info is found.
        assertLogin()
        WebCallbacks.callback = logoutCallback
        activity.startActivity(WebActivity.createIntent(activity, WebParams(WebType.logout, null, null)))
    }

    @JvmStatic
    fun signAndSendTransaction(activity: Activity, message: String, callback: WebServiceCallback<SignOutput>) {
        assertLogin()
        WebCallbacks.callback = callback as WebServiceCallback<WebOutput>
        // The three sign calls differ only in the SignInput method value and the WebType they
        // pass.
        val signInput = SignInput(SignInput.Method.signAndSendTransaction.value, message)
        activity.startActivity(WebActivity.createIntent(activity, WebParams(WebType.signAndSend, null, signInput)))
    }

    @JvmStatic
    fun signTransaction(activity: Activity, message: String, callback: WebServiceCallback<SignOutput>) {
        assertLogin()
        WebCallbacks.callback = callback as WebServiceCallback<WebOutput>
        val signInput = SignInput(SignInput.Method.signTransaction.value, message)
        activity.startActivity(WebActivity.createIntent(activity, WebParams(WebType.signTransaction, null, signInput)))
    }

    @JvmStatic
    fun signMessage(activity: Activity, message: String, callback: WebServiceCallback<SignOutput>) {
        assertLogin()
        WebCallbacks.callback = callback as WebServiceCallback<WebOutput>
        val signInput = SignInput(SignInput.Method.signMessage.value, message)
        activity.startActivity(WebActivity.createIntent(activity, WebParams(WebType.singMessage, null, signInput)))
    }

    @JvmStatic
    fun getPublicKey(): String {
        // Returns an empty string when logged out; the user info is looked up a second time here.
        return if (isLogin()) getUserInfo()!!.publicKey else ""
    }

    @JvmStatic
    fun getAddress(): String {
        // The address is the same string as the public key.
        return getPublicKey()
    }

    @JvmStatic
    fun getUserInfo(): UserInfo? {
        var userInfo = UserCache.userInfo

        // Fall back to the user info stored as JSON in the settings
        if (userInfo == null) {
            // An empty default stands for "no stored user" and leads to null below.
            val userInfoStr = SdkSettings.settings.getString(
                StorageKeys.get(2), ""
            )
            // The parsed result is not written back to UserCache, so while the cache is empty each
            // call parses the JSON again.
            userInfo = if (userInfoStr.isNullOrEmpty()) null else GsonUtils.fromJson(
                userInfoStr,
                UserInfo::class.java
            )
        }

        return userInfo
    }

    @JvmStatic
    fun getSolanaService(): SolanaService {
        return SolanaServiceHolder.service
    }

    /**
     * Throws unless init has finished.
     */
    fun assertSdkInitialize() {
        if (!sdkInitialized) {
            throw RuntimeException("Sample Network Sdk Not Init!")
        }
    }
}
