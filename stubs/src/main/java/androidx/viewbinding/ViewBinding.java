/*
 * Stand-in for androidx.viewbinding:viewbinding, which no registry here serves: the type that the
 * generated bindings in com.zendetor.network.databinding implement.
 */
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
    @NonNull
    View getRoot();
}
