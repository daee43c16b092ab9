/*
 * Binds the pn_fragment_auth_webview layout, whose FrameLayout root is exposed as both rootView
 * and content, along with a required WebView child. inflate builds and optionally attaches the
 * tree, then delegates to bind. bind returns a binding only if web_view is found and otherwise
 * throws with that ID's resource name.
 */
package com.zendetor.network.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendetor.network.R;

public final class PnFragmentAuthWebviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout content;

  @NonNull
  public final WebView webView;

  private PnFragmentAuthWebviewBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout content,
      @NonNull WebView webView) {
    this.rootView = rootView;
    this.content = content;
    this.webView = webView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PnFragmentAuthWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PnFragmentAuthWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only, so the returned view is the layout root rather
    // than the parent.
    View root = inflater.inflate(R.layout.pn_fragment_auth_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PnFragmentAuthWebviewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast runs before the lookup, so a root of the wrong type throws ClassCastException
      // even when web_view exists.
      FrameLayout content = (FrameLayout) rootView;
      id = R.id.web_view;
      // findChildViewById searches the root's descendants. A null result means this layout lacks
      // web_view and leads to the throw.
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new PnFragmentAuthWebviewBinding((FrameLayout) rootView, content, webView);
    }
    // id still holds R.id.web_view here, so the exception message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
