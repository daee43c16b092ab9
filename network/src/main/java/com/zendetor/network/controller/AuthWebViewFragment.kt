/*
 * Shows the auth Uri in a JavaScript-enabled WebView and exposes this fragment to the page as
 * "particleAuth". When the page calls onResult, the value is passed as a callback Uri to
 * WebActivity, and the hosting activity is closed. newInstance stores the Uri in the arguments,
 * which onViewCreated reads back. The binding exists only between onCreateView and onDestroyView,
 * and resume and pause are forwarded to the WebView.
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
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import com.zendetor.base.ParticleNetwork
import com.zendetor.network.databinding.PnFragmentAuthWebviewBinding

@Keep
internal class AuthWebViewFragment : Fragment() {

    private var _binding: PnFragmentAuthWebviewBinding? = null
    /**
     * Throws if used before onCreateView or after onDestroyView has cleared _binding.
     */
    private val binding get() = _binding!!

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        binding.webView.settings.apply {
            javaScriptEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            cacheMode = WebSettings.LOAD_DEFAULT
            domStorageEnabled = true
            databaseEnabled = true
            // Appends a marker to the default user agent rather than replacing it.
            userAgentString = "$userAgentString Particle/auth_embed"
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = PnFragmentAuthWebviewBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val uri = arguments?.getParcelable(AUTH_URI) as? Uri
            ?: throw IllegalArgumentException("No auth uri provided!")
        initWebView()
        binding.webView.apply {
            // Page scripts can then call particleAuth.onResult; only methods annotated
            // @JavascriptInterface are reachable.
            addJavascriptInterface(
                this@AuthWebViewFragment,
                "particleAuth"
            )
            loadUrl(uri.toString())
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
        binding.webView.destroy()
        // Cleared after destroy so the fragment holds no reference to the torn-down view.
        _binding = null
    }

    @JavascriptInterface
    fun onResult(value: String) {
        val intent = Intent(requireContext(), WebActivity::class.java)
        // The page's value becomes the Uri fragment; for value "x" the Uri is "pn" + app UUID +
        // "://callback#x".
        intent.data = Uri.parse("pn${ParticleNetwork.getProjectAppUUID()}://callback#$value")
        // Together these bring an existing WebActivity to the front instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent)
        // Nothing to close when the activity is gone or already finishing.
        if (activity?.isFinishing == true || activity == null) {
            return
        }
        activity?.finish()
    }

    @Keep
    companion object {
        fun newInstance(uri: Uri) =
            AuthWebViewFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(AUTH_URI, uri)
                }
            }
    }
}
