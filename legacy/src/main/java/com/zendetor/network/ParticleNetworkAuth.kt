/*
 * Extension functions on ParticleNetwork handle login, logout, reading the stored user, signing
 * and switching chains. Login is passed to AuthLauncher. Logout, signing and wallet creation store
 * the caller's callback in the shared AuthLauncher.callback field and then start WebActivity with
 * a WebParams that describes the request. Because that field is overwritten by each request, the
 * callback is assigned before the activity is launched. Login state comes only from the user-info
 * JSON kept in preferences, which getUserInfo parses and which isLogin, assertLogin and both
 * address getters depend on. Signing methods pick their method name from isEvmChain.
 */
package com.zendetor.network

import android.content.Intent
import android.text.TextUtils

import androidx.annotation.Keep

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.zendetor.base.ChainInfo
import com.zendetor.base.EvmChain
import com.zendetor.base.ParticleNetwork
import com.zendetor.base.utils.PrefUtils
import com.zendetor.network.controller.WebActivity
import com.zendetor.network.controller.WebParams
import com.zendetor.network.controller.WebType
import com.zendetor.network.service.ChainChangeCallBack
import com.zendetor.network.service.LoginType
import com.zendetor.network.service.SupportAuthType
import com.zendetor.network.service.WebServiceCallback
import com.zendetor.network.service.model.LoginOutput
import com.zendetor.network.service.model.SignInput
import com.zendetor.network.service.model.SignOutput
import com.zendetor.network.service.model.UserInfo
import com.zendetor.network.service.model.WebOutput
import com.zendetor.network.service.model.WebServiceError

import java.util.regex.Pattern

@Keep
object ParticleNetworkAuth {

    /**
     * login with loginType.
     *
     * @param loginType [LoginType].
     * @param loginCallback [WebServiceCallback].
     */
    @JvmStatic
    fun ParticleNetwork.login(
        loginType: LoginType,
        supportAuthTypeValues: Int = SupportAuthType.NONE.value,
        loginCallback: WebServiceCallback<LoginOutput>
    ) {
        // An empty account is passed, so no phone or email format check applies on this path.
        AuthLauncher
            .instance
            .login(loginType, "", supportAuthTypeValues, loginCallback)
    }

    /**
     * linked account login with an account.
     *
     * @param loginType [LoginType].
     * @param account fill in the email or mobile phone.
     * @param loginCallback [WebServiceCallback].
     */
    @JvmStatic
    fun ParticleNetwork.login(
        loginType: LoginType,
        account: String,
        supportAuthTypeValues: Int = SupportAuthType.NONE.value,
        loginCallback: WebServiceCallback<LoginOutput>
    ) {
        // An empty account skips validation. Only PHONE and EMAIL are checked, and every other
        // login type goes straight to AuthLauncher.
        if (!TextUtils.isEmpty(account)) {
            if (loginType == LoginType.PHONE) {
                // Pattern.matches must match the whole string: "+" or "00" followed by 6 to 14
                // digits only. For example, "00123456" passes, while "+12345" (5 digits) and any
                // number with spaces or dashes fail.
                if (!Pattern.matches("^((\\+)|(00))[0-9]{6,14}$", account)) {
                    // Returning here means AuthLauncher is never called, and the failure reaches
                    // the callback synchronously.
                    loginCallback.failure(WebServiceError("Incorrect format of mobile phone number", 100000))
                    return
                }
            } else if (loginType == LoginType.EMAIL) {
                if (!Pattern.matches("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,64}", account)) {
                    loginCallback.failure(WebServiceError("Incorrect format of email", 100001))
                    return
                }
            }
        }
        LogUtils.d("login", "loginType = $loginType")
        AuthLauncher
            .instance
            .login(loginType, account, supportAuthTypeValues, loginCallback)
    }

    /**
     * logout.
     *
     * @param logoutCallback [WebServiceCallback].
     */
    @JvmStatic
    fun ParticleNetwork.logout(logoutCallback: WebServiceCallback<WebOutput>) {
        // This throws before the callback is stored, so a logged-out call leaves any pending
        // callback untouched.
        assertLogin()
        AuthLauncher.callback = logoutCallback

        val context = context

        val intent = WebParams(
            WebType.logout,
            null,
            null,
        ).run { WebActivity.createIntent(context, this) }
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        context.startActivity(intent)
    }

    /**
     * get user info.
     *
     * @return [UserInfo]
     */
    @JvmStatic
    fun ParticleNetwork.getUserInfo(): UserInfo? {
        // Reads the key "user_info" (the lowercased key name). An absent value falls back to "".
        val userJson =
            PrefUtils.getSettingString(PrefKeys.lowerKeyName(PrefKeys.USER_INFO), "")
        return try {
            // A null or empty string yields null, which isLogin treats as logged out.
            if ((userJson?.isNotEmpty() == true)) GsonUtils.fromJson(
                userJson,
                UserInfo::class.java
            ) else null
        } catch (e: Exception) {
            // Malformed JSON is only printed and treated as not logged in, rather than thrown to
            // the caller.
            e.printStackTrace()
            null
        }
    }

    /**
     * is loin.
     *
     * @return `true` : login <br> `false` : logout
     */
    @JvmStatic
    fun ParticleNetwork.isLogin() = getUserInfo() != null

    /**
     * assert login.
     *
     * if not login, will throws [RuntimeException]
     */
    private fun ParticleNetwork.assertLogin() {
        // Every call re-reads and re-parses the stored JSON through isLogin.
        if (!isLogin()) {
            throw RuntimeException("Particle Network Sdk Not Login!")
        }
    }

    /**
     * get public key under solana chain.
     *
     * @return solana public key, if not login, return empty
     */
    @JvmStatic
    fun ParticleNetwork.getPublicKey(): String {
        // Stays "" when logged out, when there is no solana wallet, or when the wallet's
        // publicAddress is null.
        var key = ""
        if (isLogin()) {
            val userInfo = getUserInfo()
            // isLogin has just shown the stored JSON parses. getUserInfo re-parses it here, and
            // the non-null assertion relies on that check.
            userInfo!!
            val wallet = userInfo.getWallet(UserInfo.WalletChain.solana)
            if (wallet?.publicAddress != null) {
                key = wallet.publicAddress
            }
        }
        return key
    }

    /**
     * get public key under evm chain.
     *
     * @return evm public key, if not login, return empty
     */
    @JvmStatic
    fun ParticleNetwork.getAddress(): String {
        // Same as getPublicKey, but reads the evm wallet. Returns "" when logged out or when there
        // is no address.
        var key = ""
        if (isLogin()) {
            val userInfo = getUserInfo()
            userInfo!!
            val wallet = userInfo.getWallet(UserInfo.WalletChain.evm)
            if (wallet?.publicAddress != null) {
                key = wallet.publicAddress
            }
        }
        return key
    }

    /**
     * sign and send transaction.
     *
     * @param message transaction
     * @param callback [WebServiceCallback]
     */
    @JvmStatic
    fun ParticleNetwork.signAndSendTransaction(
        message: String,
        callback: WebServiceCallback<SignOutput>
    ) {
        assertLogin()
        // The cast lets a SignOutput callback sit in the shared WebOutput-typed slot.
        AuthLauncher.callback = callback as WebServiceCallback<WebOutput>
        // On an EVM chain the request is ethSendTransaction. Otherwise it is the Solana
        // signAndSendTransaction.
        val method =
            if (isEvmChain) SignInput.Method.ethSendTransaction.value
            else SignInput.Method.signAndSendTransaction.value
        val data = SignInput(method, message)

        val context = context

        val intent = WebParams(
            WebType.signAndSend,
            null,
            data,
        ).run { WebActivity.createIntent(context, this) }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        context.startActivity(intent)
    }

    /**
     * sign transaction, solana chain only.
     *
     * @param message transaction
     * @param callback [WebServiceCallback]
     */
    @JvmStatic
    fun ParticleNetwork.signTransaction(
        message: String,
        callback: WebServiceCallback<SignOutput>
    ) {
        assertLogin()
        // Throws before the callback is assigned, so an EVM call leaves the shared slot unchanged.
        if (isEvmChain) {
            throw UnsupportedOperationException("only solana chain support!")
        }
        AuthLauncher.callback = callback as WebServiceCallback<WebOutput>
        val method = SignInput.Method.signTransaction.value
        val data = SignInput(method, message)

        val context = context

        val intent = WebParams(
            WebType.signTransaction,
            null,
            data,
        ).run { WebActivity.createIntent(context, this) }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        context.startActivity(intent)
    }

    /**
     * sign all transactions, solana chain only.
     *
     * @param message transactions, sent as a json array
     * @param callback [WebServiceCallback]
     */
    @JvmStatic
    fun ParticleNetwork.signAllTransactions(
        message: List<String>,
        callback: WebServiceCallback<SignOutput>
    ) {
        assertLogin()
        if (isEvmChain) {
            throw UnsupportedOperationException("only solana chain support!")
        }
        AuthLauncher.callback = callback as WebServiceCallback<WebOutput>
        val method = SignInput.Method.signAllTransactions.value
        // The list is serialized to one JSON array string. For example, ["tx1","tx2"] becomes the
        // single message field of SignInput.
        val tx = GsonUtils.toJson(message)
        val data = SignInput(method, tx)

        val context = context

        // Uses the same WebType as signTransaction. Only the method name separates single signing
        // from batch signing.
        val intent = WebParams(
            WebType.signTransaction,
            null,
            data,
        ).run { WebActivity.createIntent(context, this) }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        context.startActivity(intent)
    }

    /**
     * sign message.
     *
     * @param message message to sign
     * @param callback [WebServiceCallback]
     */
    @JvmStatic
    fun ParticleNetwork.signMessage(
        message: String,
        callback: WebServiceCallback<SignOutput>
    ) {
        assertLogin()
        AuthLauncher.callback = callback as WebServiceCallback<WebOutput>
        // EVM chains use personalSign. Every other chain uses signMessage.
        val method =
            if (isEvmChain) SignInput.Method.personalSign.value
            else SignInput.Method.signMessage.value
        val data = SignInput(method, message)

        val context = context

        // The WebType constant is spelled singMessage, as it is declared.
        val intent = WebParams(
            WebType.singMessage,
            null,
            data,
        ).run { WebActivity.createIntent(context, this) }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        context.startActivity(intent)
    }

    /**
     * sign typed data.
     *
     * @param message typed data
     * @param version [SignTypedDataVersion]
     * @param callback [WebServiceCallback]
     */
    @JvmStatic
    fun ParticleNetwork.signTypedData(
        message: String,
        version: SignTypedDataVersion,
        callback: WebServiceCallback<SignOutput>
    ) {
        assertLogin()
        // Unlike the other signing methods, this one sets no callback here. It hands everything to
        // AuthLauncher.instance.
        if (!isEvmChain) {
            throw UnsupportedOperationException("only evm chain support sign typed data!")
        }
        AuthLauncher.instance.signTypedData(
            message,
            version,
            callback
        )
    }

    /**
     * set chain info.
     * solana <-> solana or evm <-> evm just use [ParticleNetwork.chainInfo] = [chainInfo].
     * solana <-> evm must setting initialized account.
     *
     * @param chainInfo chain info.
     */
    @JvmStatic
    fun ParticleNetwork.setChainInfo(chainInfo: ChainInfo, callback: ChainChangeCallBack) {
        // When the chain field of the current and target chain info is equal, the switch is
        // immediate and needs no wallet check.
        if (this.chainInfo.chain == chainInfo.chain) {
            this.chainInfo = chainInfo
            callback.success()
        } else {
            // An EvmChain target looks up the evm wallet, and any other target looks up the solana
            // wallet. The result is "" when logged out or when the wallet or address is missing.
            val publicAddress =
                if (chainInfo is EvmChain) {
                    if (isLogin()) {
                        getUserInfo()!!.getWallet(UserInfo.WalletChain.evm)?.publicAddress ?: ""
                    } else {
                        ""
                    }
                } else {
                    if (isLogin()) {
                        getUserInfo()!!.getWallet(UserInfo.WalletChain.solana)?.publicAddress ?: ""
                    } else {
                        ""
                    }
                }
            // There is no wallet for the target side, so the wallet web flow is opened. chainInfo
            // changes only in success, and failure keeps the current chain.
            if (TextUtils.isEmpty(publicAddress)) {
                val walletCreateCallback = object : WebServiceCallback<SignOutput> {
                    override fun failure(errMsg: WebServiceError) {
                        callback.failure()
                    }

                    override fun success(output: SignOutput) {
                        this@setChainInfo.chainInfo = chainInfo
                        callback.success()
                    }
                }
                // Records the target chain in AuthLauncher before starting the flow, next to the
                // wrapped callback.
                AuthLauncher.chainInfo = chainInfo
                AuthLauncher.callback = walletCreateCallback as WebServiceCallback<WebOutput>

                val context = context
                val intent = WebParams(
                    WebType.wallet,
                    null,
                    null,
                ).run { WebActivity.createIntent(context, this) }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                context.startActivity(intent)
            } else {
                // A wallet already exists for the target side, so the chain is switched at once.
                this.chainInfo = chainInfo
                callback.success()
            }
        }
    }
}
