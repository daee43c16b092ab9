/*
 * Provides login, logout, signing, chain-switching, wallet-creation and in-app browser entry
 * points as extension functions on ParticleNetwork. Login state is simply whether
 * UserConfigService holds a UserInfo, and most calls check that first: signing and wallet calls
 * throw through assertLogin when it is missing. After the checks, nearly every call hands off to
 * WebService, which reports back through the caller's WebServiceCallback. The object itself keeps
 * only two shared values, the display-wallet flag and the security-account config. Each of these
 * is replaced whole by its setter.
 */
package com.zendetor.network

import android.content.Context
import android.net.Uri
import android.text.TextUtils

import androidx.annotation.Keep

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.zendetor.base.ChainInfo
import com.zendetor.base.EvmChain
import com.zendetor.base.ParticleNetwork
import com.zendetor.base.analytics.AnalyticsAction
import com.zendetor.base.analytics.AnalyticsService
import com.zendetor.base.ibiconomy.FeeMode
import com.zendetor.base.ibiconomy.FeeModeAuto
import com.zendetor.base.ibiconomy.MessageSigner
import com.zendetor.base.isSupportedERC4337
import com.zendetor.base.model.SmartAccountInfo
import com.zendetor.network.api.PNApiService
import com.zendetor.network.api.data.SecurityAccount
import com.zendetor.network.service.ChainChangeCallBack
import com.zendetor.network.service.FastLogoutCallBack
import com.zendetor.network.service.LoginPrompt
import com.zendetor.network.service.LoginType
import com.zendetor.network.service.SupportAuthType
import com.zendetor.network.service.UserConfigService
import com.zendetor.network.service.WebService
import com.zendetor.network.service.WebServiceCallback
import com.zendetor.network.service.WebWalletService
import com.zendetor.network.service.model.LoginAuthorization
import com.zendetor.network.service.model.LoginOutput
import com.zendetor.network.service.model.SecurityAccountConfig
import com.zendetor.network.service.model.SignOutput
import com.zendetor.network.service.model.UserInfo
import com.zendetor.network.service.model.UserInfo.WalletChain
import com.zendetor.network.service.model.WalletCreateOutput
import com.zendetor.network.service.model.WebOutput
import com.zendetor.network.service.model.WebServiceError
import com.zendetor.network.utils.OkHttpUtils
import com.zendetor.network.utils.UrlUtils
import com.zendetor.network.utils.auth.BrowserUtils
import com.zendetor.network.utils.auth.isEmail
import com.zendetor.network.utils.auth.isPhone

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.jvm.JvmStatic

/**
 * @Description: login, wallet-management, security-account
 */
@Keep
object ParticleNetworkAuth {

    /**
     * Passes an empty account string, so WebService gets no prefilled account; auth types arrive
     * as a single Int that defaults to SupportAuthType.NONE.value.
     */
    @JvmStatic
    fun ParticleNetwork.login(
        loginType: LoginType,
        supportAuthTypeValues: Int = SupportAuthType.NONE.value,
        loginFormMode: Boolean = false,
        prompt: LoginPrompt? = null,
        loginCallback: WebServiceCallback<LoginOutput>,
        authorization: LoginAuthorization? = null
    ) {
        WebService.login(
            loginType,
            "",
            supportAuthTypeValues,
            loginFormMode,
            prompt,
            loginCallback,
            authorization,
        )
    }

    /**
     * Same as the Int overload except the allowed auth types are given as a list of strings, which
     * goes to WebService unchanged.
     */
    @JvmStatic
    fun ParticleNetwork.login(
        loginType: LoginType,
        supportAuthTypeValues: List<String>,
        loginFormMode: Boolean = false,
        prompt: LoginPrompt? = null,
        loginCallback: WebServiceCallback<LoginOutput>,
        authorization: LoginAuthorization? = null
    ) {
        WebService.login(
            loginType,
            "",
            supportAuthTypeValues,
            loginFormMode,
            prompt,
            loginCallback,
            authorization,
        )
    }

    @JvmStatic
    fun ParticleNetwork.login(
        loginType: LoginType, account: String,
        supportAuthTypeValues: Int = SupportAuthType.NONE.value,
        loginFormMode: Boolean = false,
        prompt: LoginPrompt? = null,
        loginCallback: WebServiceCallback<LoginOutput>,
        authorization: LoginAuthorization? = null
    ) {
        // Format checks run only for a non-empty account with PHONE or EMAIL type; an empty
        // account, or any other login type, reaches WebService unchecked. For example, EMAIL with
        // "abc" fails isEmail, gets error 100001 and never reaches WebService.
        if (!TextUtils.isEmpty(account)) {
            if (loginType == LoginType.PHONE) {
                // mobile phone login
                if (!account.isPhone()) {
                    loginCallback.failure(
                        WebServiceError(
                            "Incorrect format of mobile phone number",
                            100000
                        )
                    )
                    return
                }
            } else if (loginType == LoginType.EMAIL) {
                // email login
                if (!account.isEmail()) {
                    loginCallback.failure(
                        WebServiceError(
                            "Incorrect format of email",
                            100001
                        )
                    )
                    return
                }
            }
        }
        LogUtils.d("login", "loginType = $loginType")

        WebService.login(
            loginType,
            account,
            supportAuthTypeValues,
            loginFormMode,
            prompt,
            loginCallback,
            authorization,
        )
    }

    /**
     * assertSdkInitialize runs before anything else, so logout on an uninitialised SDK fails
     * before WebService is reached.
     */
    @JvmStatic
    fun ParticleNetwork.logout(
        logoutCallback: WebServiceCallback<WebOutput>
    ) {
        assertSdkInitialize()
        WebService.logout(logoutCallback)
    }

    /**
     * Ends the session with a direct HTTP call using the stored token instead of going through
     * WebService. When nobody is logged in it reports success at once on the caller's thread.
     * Otherwise the network result is delivered on the main thread.
     */
    @JvmStatic
    fun ParticleNetwork.fastLogout(
        callBack: FastLogoutCallBack
    ) {
        assertSdkInitialize()
        if (!isLogin()) {
            callBack.success()
            return
        }
        try {
            CoroutineScope(Dispatchers.IO).launch {
                // The non-null assertion depends on the isLogin check just above: the stored user
                // must still be present when the IO coroutine runs.
                val token = getUserInfo()!!.token
                val success = OkHttpUtils.fastLogout(token)
                withContext(Dispatchers.Main) {
                    if (success) {
                        UserConfigService.logout()
                        callBack.success()
                    } else {
                        callBack.failure()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            callBack.failure()
        }
    }

    @JvmStatic
    fun ParticleNetwork.getUserInfo(): UserInfo? {
        return UserConfigService.getUserInfo()
    }

    /**
     * Parses the JSON as a LoginOutput and stores the UserInfo built from it. Any exception
     * returns false, and if parsing is what throws, nothing is stored.
     */
    @JvmStatic
    fun ParticleNetwork.setUserInfo(userInfoJson: String): Boolean {
        return try {
            val output = GsonUtils.fromJson<LoginOutput>(userInfoJson, LoginOutput::class.java)
            UserConfigService.setUserInfo(UserInfo.fromLoginOutput(output))
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * This is a purely local check on whether a UserInfo is stored; the server is not consulted.
     */
    @JvmStatic
    fun ParticleNetwork.isLogin(): Boolean {
        return ParticleNetwork.getUserInfo() != null
    }

    /**
     * 强制服务器检测是否登录
     */
    @JvmStatic
    suspend fun ParticleNetwork.isLoginAsync(): UserInfo? {
        // Asks the server for the security account. If it has none, this returns null and leaves
        // the store untouched. Otherwise it copies the four fields into the model SecurityAccount,
        // which is fully qualified because the API type has the same name, saves the user and
        // re-reads it. A missing local user makes the non-null assertion throw, and that, like any
        // network error, yields null.
        return try {
            val response = PNApiService.securityAccountInfo()
            val securityAccount = response?.security_account ?: return null
            val userInfo = UserConfigService.getUserInfo()!!
            userInfo.securityAccount = com.zendetor.network.service.model.SecurityAccount(
                securityAccount.email,
                securityAccount.phone,
                securityAccount.has_set_payment_password,
                securityAccount.has_set_master_password
            )
            UserConfigService.setUserInfo(userInfo)
            UserConfigService.getUserInfo()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun ParticleNetwork.assertLogin() {
        // takeIf gives null for false, so the elvis branch throws only when no user is stored.
        ParticleNetwork.isLogin().takeIf { it } ?: throw RuntimeException("Particle Network Sdk Not Login!")
    }

    @JvmStatic
    private fun ParticleNetwork.getPublicKey(): String {
        return if (isLogin()) {
            getUserInfo()!!.getWallet(
                WalletChain.solana
            )?.publicAddress ?: ""
        } else {
            ""
        }
    }

    @JvmStatic
    fun ParticleNetwork.getAddress(): String {
        // The current chain decides the wallet. An EVM chain reads the evm wallet, and any other
        // chain falls back to the Solana address. Callers get an empty string, never null, when no
        // address is available.
        return if (ParticleNetwork.isEvmChain()) {
            if (isLogin()) {
                getUserInfo()!!.getWallet(
                    WalletChain.evm
                )?.publicAddress ?: ""
            } else {
                ""
            }
        } else {
            getPublicKey()
        }
    }

    @JvmStatic
    suspend fun ParticleNetwork.getSmartAccount(): SmartAccountInfo? {
        // Returns null without a network call when the current chain does not support ERC-4337;
        // otherwise the Biconomy service looks up the smart account for the EOA address.
        if (!chainInfo.isSupportedERC4337())
            return null
        return ParticleNetwork.getBiconomyService().getSmartAccount(getAddress())
    }

    @JvmStatic
    fun ParticleNetwork.signAndSendTransaction(
        transaction: String,
        callback: WebServiceCallback<SignOutput>,
        feeMode: FeeMode = FeeModeAuto(),
    ) {
        // Both assertions run before the Biconomy check, so a logged-out user gets an exception
        // even when Biconomy would not be used.
        ParticleNetwork.assertLogin()
        ParticleNetwork.assertBiconomySend()

        // The Biconomy path is taken only when an IBiconomy service is present and its mode is
        // enabled. In that case quickSendTransaction runs on an IO coroutine, with a signer that
        // routes typed data to signTypedData V4, plain messages to signMessage, and the EOA
        // address to getAddress.
        if (this.getIBiconomyService() != null) {
            if (ParticleNetwork.getBiconomyService().isBiconomyModeEnable) {
                // Biconomy is enable
                CoroutineScope(Dispatchers.IO).launch {
                    ParticleNetwork.getBiconomyService().quickSendTransaction(
                        transaction,
                        feeMode,
                        object : MessageSigner {
                            override fun signTypedData(
                                message: String,
                                callback: WebServiceCallback<SignOutput>
                            ) {
                                ParticleNetwork.signTypedData(
                                    message, SignTypedDataVersion.V4,
                                    callback
                                )
                            }

                            override fun signMessage(
                                message: String,
                                callback: WebServiceCallback<SignOutput>
                            ) {
                                ParticleNetwork.signMessage(
                                    message,
                                    callback
                                )
                            }

                            override fun eoaAddress(): String {
                                return this@signAndSendTransaction.getAddress()
                            }

                        }, callback
                    )
                }
                // The return keeps the transaction from also being sent through WebService below.
                return
            }
        }

        WebService.signAndSendTransaction(
            transaction,
            callback
        )
    }

    /**
     * A call with only transaction and callback resolves to this overload, not the one with a
     * defaulted feeMode. Kotlin prefers the candidate that needs no default arguments, so such
     * calls never take the Biconomy path.
     */
    @JvmStatic
    fun ParticleNetwork.signAndSendTransaction(
        transaction: String,
        callback: WebServiceCallback<SignOutput>
    ) {
        ParticleNetwork.assertLogin()
        WebService.signAndSendTransaction(
            transaction,
            callback
        )
    }

    @JvmStatic
    fun ParticleNetwork.signTransaction(
        transaction: String,
        callback: WebServiceCallback<SignOutput>
    ) {
        // The login check comes first, so a logged-out caller on an EVM chain gets the
        // RuntimeException rather than UnsupportedOperationException.
        ParticleNetwork.assertLogin()
        if (ParticleNetwork.isEvmChain()) {
            throw UnsupportedOperationException("only solana chain support!")
        }
        WebService.signTransaction(
            transaction,
            callback
        )
    }

    @JvmStatic
    fun ParticleNetwork.signAllTransactions(
        transactions: List<String>,
        callback: WebServiceCallback<SignOutput>
    ) {
        // Like signTransaction, this is Solana-only, and the whole list is forwarded in one
        // WebService call.
        ParticleNetwork.assertLogin()
        if (ParticleNetwork.isEvmChain()) {
            throw UnsupportedOperationException("only solana chain support!")
        }
        WebService.signAllTransactions(
            transactions,
            callback
        )
    }

    @JvmStatic
    fun ParticleNetwork.signMessage(
        message: String,
        callback: WebServiceCallback<SignOutput>
    ) {
        // No chain check here, so message signing is forwarded on both EVM and Solana.
        ParticleNetwork.assertLogin()
        WebService.signMessage(message, callback)
    }

    @JvmStatic
    fun ParticleNetwork.signMessageUnique(
        message: String,
        callback: WebServiceCallback<SignOutput>
    ) {
        ParticleNetwork.assertLogin()
        // Only allowed on EVM chains; on Solana this throws after the login check passes.
        if (!ParticleNetwork.isEvmChain()) {
            throw UnsupportedOperationException("only evm chain support signMessageUnique!")
        }
        WebService.signMessageUnique(message, callback)
    }

    @JvmStatic
    fun ParticleNetwork.signTypedData(
        typedData: String,
        version: SignTypedDataVersion,
        callback: WebServiceCallback<SignOutput>
    ) {
        // EVM-only. The version, such as the V4 used by the Biconomy signer, is passed to
        // WebService unchanged.
        ParticleNetwork.assertLogin()
        if (!ParticleNetwork.isEvmChain()) {
            throw UnsupportedOperationException("only evm chain support sign typed data!")
        }
        WebService.signTypedData(typedData, version, callback)
    }

    @JvmStatic
    fun ParticleNetwork.setChainInfo(
        chainInfo: ChainInfo,
        callback: ChainChangeCallBack
    ) {
        // When logged out the chain switches immediately, because there is no wallet to check.
        if (!ParticleNetwork.isLogin()) {
            // 当前未登录
            ParticleNetwork.setChainInfo(chainInfo)
            callback.success()
            return
        }

        // Same chain family means the existing wallet still applies, so only the ChainInfo (for
        // example its network) is replaced.
        if (this.chainInfo.chain == chainInfo.chain) {
            // 当前是登录状态，同链
            ParticleNetwork.setChainInfo(chainInfo)
            callback.success()
            return
        }

        // 当前是登录状态，跨链
        val userInfo = getUserInfo()
        // An EvmChain needs the evm wallet and any other chain needs the Solana one. If the user
        // already has that address, the switch happens without a network call.
        val publicAddress = userInfo?.getWallet(
            if (chainInfo is EvmChain)
                WalletChain.evm
            else
                WalletChain.solana
        )?.publicAddress
        if (!publicAddress.isNullOrEmpty()) {
            ParticleNetwork.setChainInfo(chainInfo)
            callback.success()
            return
        }

        // 当前是未有对应链账户的登录状态
        WebService.walletCreate(
            chainInfo,
            object : WebServiceCallback<WalletCreateOutput> {

                override fun success(output: WalletCreateOutput) {
                    ParticleNetwork.setChainInfo(chainInfo)
                    callback.success()
                }

                override fun failure(error: WebServiceError) {
                    callback.failure()
                }
            })
    }

    @JvmStatic
    fun ParticleNetwork.createWallet(
        chainInfo: ChainInfo,
        callback: WebServiceCallback<WalletCreateOutput>
    ) {
        // Uses the same wallet-family choice as setChainInfo. An existing address returns the
        // stored wallets immediately without a network call. This method never changes the current
        // chain.
        val userInfo = getUserInfo()
        val publicAddress = userInfo?.getWallet(
            if (chainInfo is EvmChain)
                WalletChain.evm
            else
                WalletChain.solana
        )?.publicAddress
        if (!publicAddress.isNullOrEmpty()) { // 已存在链账户
            callback.success(WalletCreateOutput(getUserInfo()!!.wallets))
            return
        }

        WebService.walletCreate(chainInfo, callback)
    }

    @JvmStatic
    fun ParticleNetwork.setDisplayWallet(isDisplayWallet: Boolean) {
        // Stores the flag that getDisplayWallet returns to other code in this module.
        ParticleNetworkAuth.isDisplayWallet = isDisplayWallet
    }

    @JvmStatic
    fun ParticleNetwork.openWebWallet(customStyleJson: String? = null) {
        // Needs a logged-in user. The OPEN_WALLET analytics event is logged only after openWallet
        // returns, so it is skipped if the assertion throws.
        assertLogin()
        WebWalletService.openWallet(customStyleJson)
        AnalyticsService.logWithParticle(AnalyticsAction.OPEN_WALLET)
    }

    @JvmStatic
    fun ParticleNetwork.openAccountAndSecurity(
        callback: WebServiceCallback<WebOutput>? = null
    ) {
        // Unlike most calls here, this does not assert login itself, and the callback may be null.
        WebService.security(callback)
    }

    @JvmStatic
    fun ParticleNetwork.loadURI(
        uri: Uri
    ) {
        // Hands the URI to BrowserUtils without a Context.
        BrowserUtils.loadURI(uri)
    }

    @JvmStatic
    fun ParticleNetwork.loadURI(
        context: Context,
        uri: Uri
    ) {
        // Same as the other loadURI, but passes the caller's Context along with the URI.
        BrowserUtils.loadURI(context, uri)
    }

    @JvmStatic
    fun ParticleNetwork.openBuy(
        walletAddress: String? = null,
        amount: Int? = null,
        fiatCoin: String = "usd",
        cryptoCoin: String = "eth",
        fixFiatCoin: Boolean = false,
        fixFiatAmt: Boolean = false,
        fixCryptoCoin: Boolean = false,
        theme: String = "light",
        language: String = "en-us",
        chainName: String? = null,
    ) {
        // Builds the buy-page URL from these options and opens it in the in-app browser. When not
        // given, the options default to usd, eth, light theme and en-us, while a null
        // walletAddress, amount or chainName goes to UrlUtils unchanged.
        ParticleNetwork.loadURI(
            UrlUtils.getBuyUrl(
                walletAddress = walletAddress,
                fiatCoin = fiatCoin,
                cryptoCoin = cryptoCoin,
                amount = amount,
                fixFiatCoin = fixFiatCoin,
                fixFiatAmt = fixFiatAmt,
                fixCryptoCoin = fixCryptoCoin,
                theme = theme,
                language = language,
                chainName = chainName
            )
        )
    }

    @JvmStatic
    fun ParticleNetwork.setSecurityAccountConfig(
        securityAccountConfig: SecurityAccountConfig
    ) {
        // Replaces the whole config object; its fields are not merged.
        ParticleNetworkAuth.securityAccountConfig = securityAccountConfig
    }

    /**
     * Defaults to false, and setDisplayWallet is its only writer.
     */
    private var isDisplayWallet = false
    internal fun ParticleNetwork.getDisplayWallet(): Boolean {
        return isDisplayWallet
    }
    // security account feature
    internal var securityAccountConfig = SecurityAccountConfig()

    /**
     * Returns the server's security account as is, or null when it is absent or the request
     * throws. Unlike isLoginAsync, it does not update the stored UserInfo.
     */
    suspend fun ParticleNetwork.getSecurityAccount(): SecurityAccount? {
        try {
            val resp = PNApiService.securityAccountInfo()
            if (resp?.security_account == null) {
                return null
            }
            return resp.security_account
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return null
    }
}
