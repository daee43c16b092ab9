/*
 * Starts web-based login and signing flows and builds the encrypted auth URL. login and
 * signTypedData put the caller's callback into the single shared slot WebService.mWebCallback.
 * They then start WebActivity with a WebParams. buildAuthUri gathers project, device, chain and
 * theme fields into a map, serialises it to JSON and AES-encrypts it with a fresh random key. The
 * Base64 result and that key become one "params" query value.
 */
package com.zendetor.network

import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.text.TextUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.zendetor.base.ChainInfo
import com.zendetor.base.ParticleNetwork
import com.zendetor.base.utils.DeviceUtils
import com.zendetor.network.controller.WebActivity
import com.zendetor.network.controller.WebParams
import com.zendetor.network.controller.WebType
import com.zendetor.network.service.LoginType
import com.zendetor.network.service.SupportAuthType
import com.zendetor.network.service.WebService
import com.zendetor.network.service.WebServiceCallback
import com.zendetor.network.service.model.LoginOutput
import com.zendetor.network.service.model.SignInput
import com.zendetor.network.service.model.SignOutput
import com.zendetor.network.service.model.WebOutput
import java.util.UUID

object AuthLauncher {

    /**
     * Reading this before the first buildAuthUri call throws UninitializedPropertyAccessException;
     * each call overwrites it.
     */
    private lateinit var secretKey: String

    var chainInfo: ChainInfo? = null

    var callback: WebServiceCallback<WebOutput>? = null

    fun login(loginType: LoginType, account: String, supportAuthTypes: Int, loginCallback: WebServiceCallback<LoginOutput>) {
        // The cast is unchecked and succeeds at runtime because of erasure. Starting a second flow
        // before the first returns replaces this callback.
        WebService.mWebCallback = loginCallback as WebServiceCallback<WebOutput>
        val extra = LinkedHashMap<String, String>()
        val types = ArrayList<String>()
        // Bits are tested in a fixed order: Apple, Google, Facebook. If Apple and Facebook are
        // set, the value is their string forms joined by a comma; a mask of zero adds no key.
        if (supportAuthTypes and SupportAuthType.APPLE.value != 0) {
            types.add(SupportAuthType.APPLE.toString())
        }
        if (supportAuthTypes and SupportAuthType.GOOGLE.value != 0) {
            types.add(SupportAuthType.GOOGLE.toString())
        }
        if (supportAuthTypes and SupportAuthType.FACEBOOK.value != 0) {
            types.add(SupportAuthType.FACEBOOK.toString())
        }
        if (types.size > 0) extra["support_auth_types"] = types.joinToString(",")

        // An empty account is left out of extra instead of being sent as a blank value.
        if (!TextUtils.isEmpty(account)) extra["account"] = account
        val context = ParticleNetwork.getContext()
        val intent = WebActivity.createIntent(context, WebParams(WebType.login, loginType, null, extra))
        // Required because the context from ParticleNetwork.getContext() is not assumed to be an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    fun signTypedData(message: String, version: SignTypedDataVersion, callback: WebServiceCallback<SignOutput>) {
        WebService.mWebCallback = callback as WebServiceCallback<WebOutput>
        // A version whose toString() is "V4" gives the path "eth_signTypedData_v4".
        val path = "eth_signTypedData_${version.toString().lowercase()}"
        val signInput = SignInput(path, message)
        startWebActivity(signInput, WebType.singMessage)
    }

    fun buildAuthUri(
        path: String,
        extraParams: Map<String, Any?>? = null,
        chainName: String = ""
    ): Uri {
        val projectUUID = ParticleNetwork.getProjectUUID()

        val params = mutableMapOf<String, Any?>()
        params["project_uuid"] = projectUUID
        params["project_client_key"] = ParticleNetwork.getProjectClientID()
        params["project_app_uuid"] = ParticleNetwork.getProjectAppUUID()
        params["sdk_version"] = "android_0.5.5"
        params["device_id"] = DeviceUtils.getDeviceId()
        var realChainName = chainName
        // An empty chainName falls back to the SDK's current chain.
        if (TextUtils.isEmpty(realChainName)) {
            realChainName = ParticleNetwork.getChainName()
        }
        params["chain_name"] = realChainName
        // Only UI_MODE_NIGHT_YES gives "dark"; night-no and undefined both give "light".
        when (ParticleNetwork.getContext().resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_YES -> params["theme_type"] = "dark"
            else -> params["theme_type"] = "light"
        }

        // Applied last, so caller entries override defaults with the same key, such as
        // "chain_name".
        extraParams?.let {
            params.putAll(it)
        }

        val json = GsonUtils.toJson(params)
        LogUtils.d("web_req_data", json)

        // A UUID string has 36 characters; removing its four hyphens leaves 32 hex characters,
        // which as ASCII bytes form a 256-bit AES key.
        secretKey = UUID.randomUUID().toString().replace("-", "").uppercase()
        // ECB mode takes no IV, so null is passed; the result is the Base64 ciphertext.
        val encData = EncryptUtils.encryptAES2Base64(
            json.toByteArray(),
            secretKey.toByteArray(),
            "AES/ECB/PKCS7PADDING",
            null
        )
        // The path goes into the URL fragment, for example "#/evm-chain/sign". The key is the last
        // 32 characters of the params value.
        return Uri.parse("https://auth.example").buildUpon()
            .encodedFragment("/$path").appendQueryParameter(
                "params",
                String(encData) + secretKey
            )
            .appendQueryParameter("encoding", "base64").build()
    }

    fun getSignPath(): String {
        // All EVM chains share one path; any other chain named N gives "N/sign".
        return if (ParticleNetwork.isEvmChain())
            "evm-chain/sign"
        else
            "${ParticleNetwork.getChainName()}/sign"
    }

    fun startWebActivity(signInput: SignInput, type: WebType) {
        val context = ParticleNetwork.getContext()
        val intent = WebActivity.createIntent(context, WebParams(type, null, signInput))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
