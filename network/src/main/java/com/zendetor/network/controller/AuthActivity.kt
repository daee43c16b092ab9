/*
 * Hosts a web-based authentication page: reads a Uri from the launching intent under AUTH_URI and
 * puts an AuthWebViewFragment built from it into the R.id.content container.
 */
package com.zendetor.network.controller

import android.net.Uri
import android.os.Bundle
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import com.zendetor.network.R
import com.zendetor.network.databinding.PnActivityAuthBinding

@Keep
internal const val AUTH_URI = "auth_uri"

internal class AuthActivity : AppCompatActivity() {

    private lateinit var binding: PnActivityAuthBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PnActivityAuthBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            // A missing or non-Uri extra fails fast here.
            val uri = intent.getParcelableExtra(AUTH_URI) as? Uri
                ?: throw IllegalArgumentException("No auth uri provided!")
            supportFragmentManager.beginTransaction()
                .replace(R.id.content, AuthWebViewFragment.newInstance(uri))
                .commit()
        }
    }
}
