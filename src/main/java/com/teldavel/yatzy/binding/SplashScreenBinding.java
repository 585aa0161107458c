/*
 * Wraps the activity_splash_screen_cl layout, exposing its logo image and one text view. Either
 * inflate form builds the tree and passes it to bind, which finds both children by id and throws,
 * naming the first one missing.
 */
package com.teldavel.yatzy.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.teldavel.yatzy.R;

public final class SplashScreenBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView logoImage;

  /**
   * Bound from the id textView4.
   */
  @NonNull
  public final TextView caption;

  private SplashScreenBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView logoImage,
      @NonNull TextView caption) {
    this.rootView = rootView;
    this.logoImage = logoImage;
    this.caption = caption;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplashScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the root gets no layout parameters from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplashScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated detached, so the value passed to bind is the new root rather than the
    // parent.
    View root = inflater.inflate(R.layout.activity_splash_screen_cl, parent, false);
    // A true flag with a null parent makes addView throw.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplashScreenBinding bind(@NonNull View rootView) {
    // Look up each required child; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.imgLogo;
      ImageView logoImage = rootView.findViewById(id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.textView4;
      TextView caption = rootView.findViewById(id);
      if (caption == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout; any other root type throws ClassCastException.
      return new SplashScreenBinding((ConstraintLayout) rootView, logoImage, caption);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
