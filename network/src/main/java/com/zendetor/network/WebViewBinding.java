/*
 * Holds an inflated FrameLayout and a WebView as a ViewBinding, with the frame serving as the root
 * that getRoot returns.
 */
package com.zendetor.network;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class WebViewBinding implements ViewBinding {
  @NonNull
  public final FrameLayout container;

  @NonNull
  public final WebView webView;

  public WebViewBinding(@NonNull FrameLayout container,
      @NonNull FrameLayout objectContainer, @NonNull WebView webView) {
    this.container = container;
    // The WebView is kept as a field so callers use it directly instead of looking it up.
    this.webView = webView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return container;
  }
}
