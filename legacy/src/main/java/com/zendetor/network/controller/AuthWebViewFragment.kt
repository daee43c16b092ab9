/*
 * Shows the auth URI in a WebView and turns the page's result into a callback Intent. onCreateView
 * builds a WebViewBinding. onViewCreated configures the settings, exposes this fragment to page
 * script as "particleAuth" and loads the URI taken from the arguments. The WebView pauses and
 * resumes with the fragment, and onDestroyView destroys it. Page script calls onResult, which
 * starts WebActivity with the result in a callback URI.
 */
package com.zendetor.network.controller

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import com.zendetor.base.ParticleNetwork
import com.zendetor.network.R
import com.zendetor.network.WebViewBinding

@Keep
class AuthWebViewFragment : Fragment() {

    private var _binding: WebViewBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException from the !! operator.
     */
    private val binding get() = _binding!!

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        binding.webView.settings.run {
            javaScriptEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            cacheMode = WebSettings.LOAD_DEFAULT
            domStorageEnabled = true
            databaseEnabled = true
            userAgentString += " Particle/auth_embed"
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_auth_webview, container, false)
        val root = view as FrameLayout
        val webView = ViewBindings.findChildViewById<WebView>(view, R.id.web_view)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.web_view)
            )
        _binding = WebViewBinding(root, root, webView)
        return binding.container
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val url = arguments?.getParcelable<Uri>("auth_uri")
            ?: throw IllegalArgumentException("No auth uri provided!")
        initWebView()
        // Injected objects become visible to script only on the next page load, so this must come
        // before loadUrl.
        binding.webView.addJavascriptInterface(this, "particleAuth")
        binding.webView.run {
            loadUrl(url.toString())
            onResume()
        }
    }

    override fun onResume() {
        super.onResume()
        binding.webView.onResume()
    }

    override fun onPause() {
        super.onPause()
        binding.webView.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The WebView is destroyed while the binding still references it; the binding is then
        // cleared so the dead view is not kept.
        binding.webView.destroy()
        _binding = null
    }

    companion object

    @JavascriptInterface
    fun onResult(value: String) {
        val intent = Intent(requireContext(), WebActivity::class.java)
        intent.data = Uri.parse("pn${ParticleNetwork.getProjectAppUUID()}://callback#${value}")
        startActivity(intent)
    }
}
