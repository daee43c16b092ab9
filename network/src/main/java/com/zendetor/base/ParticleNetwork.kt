package com.zendetor.base

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import androidx.annotation.Keep
import com.blankj.utilcode.util.Utils
import com.zendetor.base.ibiconomy.IBiconomyService

/**
 * The SDK's core: the app's context, the project's ids (from the app's manifest meta-data), the
 * current chain and the settings that the app may hand in. The auth calls are extensions on this
 * object (com.zendetor.network.ParticleNetworkAuth).
 */
@Keep
@SuppressLint("StaticFieldLeak")
object ParticleNetwork {

    const val META_PROJECT_ID = "com.zendetor.network.project_id"
    const val META_PROJECT_CLIENT_KEY = "com.zendetor.network.project_client_key"
    const val META_PROJECT_APP_UUID = "com.zendetor.network.project_app_uuid"

    private var context: Context? = null

    var chainInfo: ChainInfo = SolanaChain()
        private set

    private var appearence = ThemeEnum.SYSTEM
    private var language = LanguageEnum.EN
    private var currency = CurrencyEnum.USD
    private var biconomyService: IBiconomyService? = null

    /**
     * The SDK's start, called by the app (usually from Application.onCreate). Keeps the
     * application context, so this singleton never holds on to an activity.
     */
    @JvmStatic
    @JvmOverloads
    fun init(context: Context, chainInfo: ChainInfo = SolanaChain()) {
        this.context = context.applicationContext
        this.chainInfo = chainInfo
        Utils.init(context.applicationContext as Application)
    }

    @JvmStatic
    fun isSdkInitialized(): Boolean = context != null

    @JvmStatic
    fun assertSdkInitialize() {
        if (!isSdkInitialized()) {
            throw RuntimeException("Particle Network Sdk Not Init!")
        }
    }

    @JvmStatic
    fun getContext(): Context {
        assertSdkInitialize()
        return context!!
    }

    private fun metaData(context: Context, key: String): String {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.get(key)?.toString() ?: ""
    }

    @JvmStatic
    @JvmOverloads
    fun getProjectUUID(context: Context = getContext()): String = metaData(context, META_PROJECT_ID)

    @JvmStatic
    @JvmOverloads
    fun getProjectClientID(context: Context = getContext()): String = metaData(context, META_PROJECT_CLIENT_KEY)

    @JvmStatic
    @JvmOverloads
    fun getProjectAppUUID(context: Context = getContext()): String = metaData(context, META_PROJECT_APP_UUID)

    @JvmStatic
    fun setChainInfo(chainInfo: ChainInfo) {
        this.chainInfo = chainInfo
    }

    @JvmStatic
    fun getChainId(): Int = chainInfo.chainId

    /**
     * The lower-case name of the current chain, e.g. "solana".
     */
    @JvmStatic
    fun getChainName(): String = chainInfo.chainName.toString()

    @JvmStatic
    fun isEvmChain(): Boolean = chainInfo is EvmChain

    @JvmStatic
    fun getAppearence(): ThemeEnum = appearence

    @JvmStatic
    fun setAppearence(theme: ThemeEnum) {
        appearence = theme
    }

    @JvmStatic
    fun getAppliedLanguage(): LanguageEnum = language

    @JvmStatic
    fun setLanguage(language: LanguageEnum) {
        this.language = language
    }

    @JvmStatic
    fun getCurrency(): CurrencyEnum = currency

    @JvmStatic
    fun setCurrency(currency: CurrencyEnum) {
        this.currency = currency
    }

    /**
     * The Biconomy service is handed in by the app; null (the default) turns the Biconomy path off.
     */
    @JvmStatic
    fun setBiconomyService(service: IBiconomyService?) {
        biconomyService = service
    }

    @JvmStatic
    fun getIBiconomyService(): IBiconomyService? = biconomyService

    @JvmStatic
    fun getBiconomyService(): IBiconomyService =
        biconomyService ?: throw RuntimeException("No Biconomy service was handed in!")

    @JvmStatic
    fun isBiconomyModeEnable(): Boolean = biconomyService?.isBiconomyModeEnable == true

    /**
     * A transaction may go through Biconomy only on a chain that has ERC-4337 smart accounts.
     */
    @JvmStatic
    fun assertBiconomySend() {
        if (isBiconomyModeEnable() && !chainInfo.isSupportedERC4337()) {
            throw UnsupportedOperationException("Biconomy does not support ${getChainName()}!")
        }
    }
}
