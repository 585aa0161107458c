/*
 * Binds the activity_login_cl layout, which holds an anonymous sign-in button, a Google
 * SignInButton, an offline/online button, a layout group and a progress overlay with its own text.
 * The inflate overloads produce the view tree and pass its root to bind. bind checks each required
 * ID in order and either builds the holder through the private constructor or throws a
 * NullPointerException naming the first absent ID. The root is exposed twice, through getRoot and
 * through loginContainer.
 */
package com.teldavel.yatzy.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.google.android.gms.common.SignInButton;
import com.teldavel.yatzy.R;

public final class LoginBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button SignInButtonAnonymously;

  /**
   * Not found by ID: bind fills it with the root itself, so it is the same object getRoot returns.
   */
  @NonNull
  public final ConstraintLayout loginContainer;

  /**
   * A ConstraintLayout Group, so one visibility change applies to all the views it references.
   */
  @NonNull
  public final Group loginLayoutGroup;

  @NonNull
  public final Button playOfflineOnlineButton2;

  @NonNull
  public final ProgressBar progressBarUsernameCheck;

  /**
   * The progress overlay container; progressDialogLoadingTextView is a separate field, found by
   * its own ID rather than through this layout.
   */
  @NonNull
  public final RelativeLayout progressDialog;

  @NonNull
  public final TextView progressDialogLoadingTextView;

  /**
   * The sign-in button type from the Google Play services library, bound directly like the
   * framework widgets.
   */
  @NonNull
  public final SignInButton signInButtonGoogle2;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textView3;

  /**
   * Only bind calls this, with arguments that have each passed a null check.
   */
  private LoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button SignInButtonAnonymously, @NonNull ConstraintLayout loginContainer,
      @NonNull Group loginLayoutGroup, @NonNull Button playOfflineOnlineButton2,
      @NonNull ProgressBar progressBarUsernameCheck, @NonNull RelativeLayout progressDialog,
      @NonNull TextView progressDialogLoadingTextView, @NonNull SignInButton signInButtonGoogle2,
      @NonNull TextView textView2, @NonNull TextView textView3) {
    this.rootView = rootView;
    this.SignInButtonAnonymously = SignInButtonAnonymously;
    this.loginContainer = loginContainer;
    this.loginLayoutGroup = loginLayoutGroup;
    this.playOfflineOnlineButton2 = playOfflineOnlineButton2;
    this.progressBarUsernameCheck = progressBarUsernameCheck;
    this.progressDialog = progressDialog;
    this.progressDialogLoadingTextView = progressDialogLoadingTextView;
    this.signInButtonGoogle2 = signInButtonGoogle2;
    this.textView2 = textView2;
    this.textView3 = textView3;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is inflated without container layout params and stays
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attaching is never left to the inflater, since it would then return the parent instead of
    // the layout root needed by bind.
    View root = inflater.inflate(R.layout.activity_login_cl, parent, false);
    // parent must be non-null whenever attachToParent is true, because addView is invoked on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any inflated tree whose root is a ConstraintLayout containing the required IDs.
   */
  @NonNull
  public static LoginBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one ends the block and is reported below.
    int id;
    missingId: {
      id = R.id.SignInButtonAnonymously;
      Button SignInButtonAnonymously = rootView.findViewById(id);
      if (SignInButtonAnonymously == null) {
        break missingId;
      }

      // The root is used as loginContainer before the remaining lookups, so a root of another type
      // fails with ClassCastException here rather than with the missing-view message.
      ConstraintLayout loginContainer = (ConstraintLayout) rootView;

      id = R.id.loginLayoutGroup;
      Group loginLayoutGroup = rootView.findViewById(id);
      if (loginLayoutGroup == null) {
        break missingId;
      }

      id = R.id.playOfflineOnlineButton2;
      Button playOfflineOnlineButton2 = rootView.findViewById(id);
      if (playOfflineOnlineButton2 == null) {
        break missingId;
      }

      id = R.id.progressBarUsernameCheck;
      ProgressBar progressBarUsernameCheck = rootView.findViewById(id);
      if (progressBarUsernameCheck == null) {
        break missingId;
      }

      id = R.id.progressDialog;
      RelativeLayout progressDialog = rootView.findViewById(id);
      if (progressDialog == null) {
        break missingId;
      }

      id = R.id.progressDialogLoadingTextView;
      TextView progressDialogLoadingTextView = rootView.findViewById(id);
      if (progressDialogLoadingTextView == null) {
        break missingId;
      }

      id = R.id.signInButtonGoogle2;
      SignInButton signInButtonGoogle2 = rootView.findViewById(id);
      if (signInButtonGoogle2 == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = rootView.findViewById(id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = rootView.findViewById(id);
      if (textView3 == null) {
        break missingId;
      }

      // Reached only after all eight ID lookups have found a view.
      return new LoginBinding((ConstraintLayout) rootView, SignInButtonAnonymously, loginContainer,
          loginLayoutGroup, playOfflineOnlineButton2, progressBarUsernameCheck, progressDialog,
          progressDialogLoadingTextView, signInButtonGoogle2, textView2, textView3);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Reports only the first missing ID in lookup order, because id keeps the value of the lookup
    // that failed.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
