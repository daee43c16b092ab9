/*
 * Wraps the inflated pn_activity_auth layout. Its root FrameLayout serves as both the binding root
 * and the content field. Both inflate overloads end in bind, which only checks for null and casts
 * the root.
 */
package com.zendetor.network.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zendetor.network.R;

public final class PnActivityAuthBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout content;

  private PnActivityAuthBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout content) {
    this.rootView = rootView;
    this.content = content;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PnActivityAuthBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PnActivityAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout's own root rather than the parent, while parent still
    // supplies layout params. Attaching is done by hand below, which throws if attachToParent is
    // true and parent is null.
    View root = inflater.inflate(R.layout.pn_activity_auth, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PnActivityAuthBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // content and rootView refer to the same view. A root that is not a FrameLayout fails here
    // with ClassCastException.
    FrameLayout content = (FrameLayout) rootView;

    return new PnActivityAuthBinding((FrameLayout) rootView, content);
  }
}
