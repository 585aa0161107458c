/*
 * Inflates or wraps the adapter_admin_statistic_cl layout and holds typed references to its three
 * text views, so callers avoid repeated lookups. inflate builds the view tree and passes it to
 * bind. bind resolves every child by id and constructs the holder. A caller that already has the
 * root view can call bind directly.
 */
package com.teldavel.yatzy.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.teldavel.yatzy.R;

/**
 * Instances come only from bind, so every field is non-null once an object exists.
 */
public final class AdminStatisticBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView nowText;

  @NonNull
  public final TextView oldText;

  @NonNull
  public final TextView whatText;

  private AdminStatisticBinding(@NonNull ConstraintLayout rootView, @NonNull TextView nowText,
      @NonNull TextView oldText, @NonNull TextView whatText) {
    this.rootView = rootView;
    this.nowText = nowText;
    this.oldText = oldText;
    this.whatText = whatText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdminStatisticBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent set to false lets the parent supply layout parameters without
    // adding the view; adding is done separately below.
    View root = inflater.inflate(R.layout.adapter_admin_statistic_cl, parent, false);
    // A true flag needs a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdminStatisticBinding bind(@NonNull View rootView) {
    // Look up each required child; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.nowColumn;
      TextView nowText = rootView.findViewById(id);
      if (nowText == null) {
        break missingId;
      }

      id = R.id.oldColumn;
      TextView oldText = rootView.findViewById(id);
      if (oldText == null) {
        break missingId;
      }

      id = R.id.whatColumn;
      TextView whatText = rootView.findViewById(id);
      if (whatText == null) {
        break missingId;
      }

      return new AdminStatisticBinding((ConstraintLayout) rootView, nowText, oldText, whatText);
    }
    // id still holds the last id tried, which is the one that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
