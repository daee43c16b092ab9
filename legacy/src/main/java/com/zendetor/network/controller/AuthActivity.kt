/*
 * Hosts the web authentication flow: it inflates a FrameLayout root and wraps it in a
 * ContainerBinding. On first creation only, it passes the "auth_uri" Uri extra to a new
 * AuthWebViewFragment shown in R.id.content.
 */
package com.zendetor.network.controller

import android.net.Uri
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.zendetor.network.ContainerBinding
import com.zendetor.network.R

class AuthActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val rootView = layoutInflater.inflate(R.layout.activity_auth, null, false)
            ?: throw NullPointerException("rootView")
        val root = rootView as FrameLayout
        ContainerBinding(root, root)
        setContentView(root)

        // After a configuration change, the fragment manager restores the existing fragment, so
        // adding another here would reload the page.
        if (savedInstanceState == null) {
            // A missing extra fails right away with an exception instead of later inside the
            // fragment.
            val authUri = intent.getParcelableExtra<Uri>("auth_uri")
                ?: throw IllegalArgumentException("No auth uri provided!")
            supportFragmentManager.beginTransaction()
                .replace(R.id.content, AuthWebViewFragment().apply {
                    arguments = Bundle().apply { putParcelable("auth_uri", authUri) }
                })
                .commit()
        }
    }
}
