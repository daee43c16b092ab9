/*
 * Binds the pn_activity_web layout. inflate builds the view tree and passes its root to bind,
 * which must find the ivLoading child and reuses the RelativeLayout root as rlMain. If that child
 * is absent, bind throws with the resource name of the missing ID instead of returning a partial
 * binding.
 */
package com.zendetor.network.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendetor.network.R;

public final class PnActivityWebBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivLoading;

  @NonNull
  public final RelativeLayout rlMain;

  private PnActivityWebBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivLoading,
      @NonNull RelativeLayout rlMain) {
    this.rootView = rootView;
    this.ivLoading = ivLoading;
    this.rlMain = rlMain;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PnActivityWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PnActivityWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the returned view as the layout root, which bind needs.
    // addView attaches it only on request and needs a non-null parent.
    View root = inflater.inflate(R.layout.pn_activity_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PnActivityWebBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of the labeled block sends a failed lookup to the shared throw, with id still
    // holding the ID that was not found.
    missingId: {
      id = R.id.ivLoading;
      ImageView ivLoading = ViewBindings.findChildViewById(rootView, id);
      if (ivLoading == null) {
        break missingId;
      }

      // rlMain is the root cast, not a child lookup, so it always equals rootView.
      RelativeLayout rlMain = (RelativeLayout) rootView;

      return new PnActivityWebBinding((RelativeLayout) rootView, ivLoading, rlMain);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
