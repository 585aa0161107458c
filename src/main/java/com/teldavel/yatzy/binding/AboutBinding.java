/*
 * Inflates the about screen's layout and resolves its three text views into final fields, so
 * callers get them without repeated lookups. Both inflate overloads build the view tree and pass
 * it to bind. bind either returns a binding with every view found or throws. getRoot hands back
 * the tree's root, for example for setContentView.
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

public final class AboutBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView appNameText;

  @NonNull
  public final TextView codeText;

  @NonNull
  public final TextView developedByText;

  /**
   * Same object as rootView: bind casts the single root view once for each field.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  private AboutBinding(@NonNull ConstraintLayout rootView, @NonNull TextView appNameText,
      @NonNull TextView codeText, @NonNull TextView developedByText,
      @NonNull ConstraintLayout rootLayout) {
    this.rootView = rootView;
    this.appNameText = appNameText;
    this.codeText = codeText;
    this.developedByText = developedByText;
    this.rootLayout = rootLayout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AboutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater is always told not to attach, so parent supplies only layout parameters.
    // Attaching, when requested, happens on the next line and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_about_cl, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so a break out of this block leaves the id of
    // the first missing view in id for the error message.
    missingId: {
      id = R.id.AppNameTextViewAbout;
      TextView appNameText = rootView.findViewById(id);
      if (appNameText == null) {
        break missingId;
      }

      id = R.id.CodeTextViewAbout;
      TextView codeText = rootView.findViewById(id);
      if (codeText == null) {
        break missingId;
      }

      id = R.id.DevelopedByTextViewAbout;
      TextView developedByText = rootView.findViewById(id);
      if (developedByText == null) {
        break missingId;
      }

      // Assumes the layout's root is a ConstraintLayout; any other root type throws
      // ClassCastException here.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      return new AboutBinding((ConstraintLayout) rootView, appNameText, codeText, developedByText,
          rootLayout);
    }
    // getResourceName turns the numeric id into its readable resource name, so the exception names
    // the exact view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
