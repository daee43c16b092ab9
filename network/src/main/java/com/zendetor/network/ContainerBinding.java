/*
 * Wraps an already-inflated FrameLayout as a ViewBinding, so callers reach the same view through
 * the container field or through getRoot.
 */
package com.zendetor.network;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ContainerBinding implements ViewBinding {
  @NonNull
  public final FrameLayout container;

  public ContainerBinding(@NonNull FrameLayout container, @NonNull FrameLayout objectContainer) {
    this.container = container;
  }

  @Override
  @NonNull
  public View getRoot() {
    // The root is the very frame stored in container, so both references point at one view.
    return container;
  }
}
