/*
 * Inflates a sign-in layout and binds its views into final fields. These are an anonymous sign-in
 * button, a Google SignInButton from Play services, an offline-play button, a progress overlay
 * made of a RelativeLayout, a bar and a loading text, and two hint texts. inflate builds the tree
 * and calls bind. bind looks up every id under the root and returns a binding only when all are
 * found, otherwise it throws naming the first missing one. getRoot returns the root for
 * setContentView.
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

import com.google.android.gms.common.SignInButton;
import com.teldavel.yatzy.R;

public final class ForTestBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button signInAnonymouslyButton;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final Button playOfflineButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RelativeLayout progressDialog;

  @NonNull
  public final TextView loadingText;

  @NonNull
  public final SignInButton googleSignInButton;

  @NonNull
  public final TextView firstHintText;

  @NonNull
  public final TextView secondHintText;

  /**
   * Private: reached only from bind once all eight child views have been found, so no field can be
   * null.
   */
  private ForTestBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button signInAnonymouslyButton, @NonNull ConstraintLayout rootLayout,
      @NonNull Button playOfflineButton, @NonNull ProgressBar progressBar,
      @NonNull RelativeLayout progressDialog, @NonNull TextView loadingText,
      @NonNull SignInButton googleSignInButton, @NonNull TextView firstHintText,
      @NonNull TextView secondHintText) {
    this.rootView = rootView;
    this.signInAnonymouslyButton = signInAnonymouslyButton;
    this.rootLayout = rootLayout;
    this.playOfflineButton = playOfflineButton;
    this.progressBar = progressBar;
    this.progressDialog = progressDialog;
    this.loadingText = loadingText;
    this.googleSignInButton = googleSignInButton;
    this.firstHintText = firstHintText;
    this.secondHintText = secondHintText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ForTestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ForTestBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater is always told not to attach. If attachToParent is true, addView on the next
    // line does it, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.activity_for_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ForTestBinding bind(@NonNull View rootView) {
    int id;
    // Each step saves the id before looking it up, so a break leaves the first missing view's id
    // behind. findViewById is generic, so a view of the wrong type under a known id fails with
    // ClassCastException on assignment, not with a null.
    missingId: {
      id = R.id.SignInButtonAnonymously;
      Button signInAnonymouslyButton = rootView.findViewById(id);
      if (signInAnonymouslyButton == null) {
        break missingId;
      }

      // The root is cast before the remaining lookups. A root that is not a ConstraintLayout
      // therefore throws ClassCastException here, before any later missing view would be reported.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.playOfflineOnlineButton2;
      Button playOfflineButton = rootView.findViewById(id);
      if (playOfflineButton == null) {
        break missingId;
      }

      // These two ids are also used by CheckUsernameBinding. Lookups search only inside this root,
      // so the shared names resolve to this layout's own views.
      id = R.id.progressBarUsernameCheck;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressDialog;
      RelativeLayout progressDialog = rootView.findViewById(id);
      if (progressDialog == null) {
        break missingId;
      }

      id = R.id.progressDialogLoadingTextView;
      TextView loadingText = rootView.findViewById(id);
      if (loadingText == null) {
        break missingId;
      }

      id = R.id.signInButtonGoogle2;
      // SignInButton is the Play services Google sign-in button type, so the view under this id
      // must be that class.
      SignInButton googleSignInButton = rootView.findViewById(id);
      if (googleSignInButton == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView firstHintText = rootView.findViewById(id);
      if (firstHintText == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView secondHintText = rootView.findViewById(id);
      if (secondHintText == null) {
        break missingId;
      }

      return new ForTestBinding((ConstraintLayout) rootView, signInAnonymouslyButton,
          rootLayout, playOfflineButton, progressBar, progressDialog, loadingText,
          googleSignInButton, firstHintText, secondHintText);
    }
    // Turns the stored id into its resource name for the message, so a removed or renamed view is
    // identified by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
