/*
 * Wraps one adapter_local_highscore_cl row: a position text, a spacer, four score texts and the
 * root layout. inflate creates the tree and passes it to bind. bind looks up each child by id and
 * builds the holder, or throws with the first missing id.
 */
package com.teldavel.yatzy.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.teldavel.yatzy.R;

public final class LocalHighscoreBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Refers to the same object as rootView; bind sets it by casting, not by looking up an id.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final TextView positionText;

  /**
   * A plain Space view, which draws nothing but is still required by bind.
   */
  @NonNull
  public final Space highscoreSpace;

  /**
   * The four score texts follow the ids tvOfflineHighscore0 to tvOfflineHighscore3, in order.
   */
  @NonNull
  public final TextView score0Text;

  @NonNull
  public final TextView score1Text;

  @NonNull
  public final TextView score2Text;

  @NonNull
  public final TextView score3Text;

  private LocalHighscoreBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentLayout, @NonNull TextView positionText,
      @NonNull Space highscoreSpace, @NonNull TextView score0Text, @NonNull TextView score1Text,
      @NonNull TextView score2Text, @NonNull TextView score3Text) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.positionText = positionText;
    this.highscoreSpace = highscoreSpace;
    this.score0Text = score0Text;
    this.score1Text = score1Text;
    this.score2Text = score2Text;
    this.score3Text = score3Text;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LocalHighscoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the parent only contributes layout parameters; the flag below
    // decides attachment.
    View root = inflater.inflate(R.layout.adapter_local_highscore_cl, parent, false);
    // When true, parent must be non-null or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LocalHighscoreBinding bind(@NonNull View rootView) {
    // Look up each required child; the first one missing is reported by its resource name.
    int id;
    missingId: {
      // The cast comes before any id is assigned, so a root of the wrong type throws
      // ClassCastException here and cannot reach the missing-view path, which needs id to be set.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.offlineHighscorePositionTextView;
      TextView positionText = rootView.findViewById(id);
      if (positionText == null) {
        break missingId;
      }

      id = R.id.spaceHighScore;
      Space highscoreSpace = rootView.findViewById(id);
      if (highscoreSpace == null) {
        break missingId;
      }

      id = R.id.tvOfflineHighscore0;
      TextView score0Text = rootView.findViewById(id);
      if (score0Text == null) {
        break missingId;
      }

      id = R.id.tvOfflineHighscore1;
      TextView score1Text = rootView.findViewById(id);
      if (score1Text == null) {
        break missingId;
      }

      id = R.id.tvOfflineHighscore2;
      TextView score2Text = rootView.findViewById(id);
      if (score2Text == null) {
        break missingId;
      }

      id = R.id.tvOfflineHighscore3;
      TextView score3Text = rootView.findViewById(id);
      if (score3Text == null) {
        break missingId;
      }

      return new LocalHighscoreBinding((ConstraintLayout) rootView, contentLayout, positionText,
          highscoreSpace, score0Text, score1Text, score2Text, score3Text);
    }
    // id names the lookup that returned null. With tvOfflineHighscore2 absent, the message carries
    // that name and tvOfflineHighscore3 is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
