/*
 * Inflates the username-check layout, which holds a cancel button, a progress bar and a loading
 * text, and keeps those views and the root as final fields. inflate builds the tree and calls
 * bind. bind resolves each id under the root and either returns a complete binding or throws
 * naming the first missing view. getRoot returns the root for use as content view.
 */
package com.teldavel.yatzy.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.teldavel.yatzy.R;

public final class CheckUsernameBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView loadingText;

  @NonNull
  public final ConstraintLayout rootLayout;

  /**
   * Private, so instances come only from bind, after every lookup has succeeded; this is what lets
   * each field be marked non-null.
   */
  private CheckUsernameBinding(@NonNull ConstraintLayout rootView, @NonNull Button cancelButton,
      @NonNull ProgressBar progressBar, @NonNull TextView loadingText,
      @NonNull ConstraintLayout rootLayout) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.progressBar = progressBar;
    this.loadingText = loadingText;
    this.rootLayout = rootLayout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CheckUsernameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CheckUsernameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is never attached by the inflater itself; when attachToParent is true, addView
    // below does it, so parent must then be non-null.
    View root = inflater.inflate(R.layout.activity_check_username_cl, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CheckUsernameBinding bind(@NonNull View rootView) {
    int id;
    // The id is written before each lookup so that, after any break, it still names the view that
    // was not found. Lookups stop at the first miss.
    missingId: {
      id = R.id.buttonCancelUsernameCheck;
      Button cancelButton = rootView.findViewById(id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.progressBarUsernameCheck;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressDialogLoadingTextView;
      TextView loadingText = rootView.findViewById(id);
      if (loadingText == null) {
        break missingId;
      }

      // Both rootView and rootLayout end up as this one cast object; a root of another type throws
      // ClassCastException.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      return new CheckUsernameBinding((ConstraintLayout) rootView, cancelButton, progressBar,
          loadingText, rootLayout);
    }
    // The numeric id becomes a resource name for the message, for example identifying which of the
    // three views the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
