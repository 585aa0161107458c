/*
 * Holds typed references to the views of the activity_instructions_cl layout, so callers reach
 * them without their own lookups. The inflate overloads build the view tree and pass its root to
 * bind. bind finds every required view by ID in a fixed order and builds the holder through the
 * private constructor. As bind is the only caller of that constructor, every public field is set
 * once to a non-null view and stays final.
 */
package com.teldavel.yatzy.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageSwitcher;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.teldavel.yatzy.R;

public final class InstructionsBinding {
  /**
   * The layout's root view, exposed only through getRoot; it is the same object that bind
   * received.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button bMoreInstructions;

  @NonNull
  public final Button bOkGotIt;

  @NonNull
  public final Barrier barrier;

  @NonNull
  public final ImageSwitcher imageSwitcher;

  /**
   * A ConstraintLayout Group, so setting its visibility shows or hides all the views it references
   * at once.
   */
  @NonNull
  public final Group ivAdvancedHelpGroup;

  @NonNull
  public final TextView tvAdvancedTips1;

  @NonNull
  public final TextView tvAdvancedTips2;

  @NonNull
  public final TextView tvAdvancedTips3;

  @NonNull
  public final TextView tvAdvancedTipsTitle;

  /**
   * Only bind calls this, after each argument has been checked against null, which is what backs
   * the NonNull annotations.
   */
  private InstructionsBinding(@NonNull ConstraintLayout rootView, @NonNull Button bMoreInstructions,
      @NonNull Button bOkGotIt, @NonNull Barrier barrier, @NonNull ImageSwitcher imageSwitcher,
      @NonNull Group ivAdvancedHelpGroup, @NonNull TextView tvAdvancedTips1,
      @NonNull TextView tvAdvancedTips2, @NonNull TextView tvAdvancedTips3,
      @NonNull TextView tvAdvancedTipsTitle) {
    this.rootView = rootView;
    this.bMoreInstructions = bMoreInstructions;
    this.bOkGotIt = bOkGotIt;
    this.barrier = barrier;
    this.imageSwitcher = imageSwitcher;
    this.ivAdvancedHelpGroup = ivAdvancedHelpGroup;
    this.tvAdvancedTips1 = tvAdvancedTips1;
    this.tvAdvancedTips2 = tvAdvancedTips2;
    this.tvAdvancedTips3 = tvAdvancedTips3;
    this.tvAdvancedTipsTitle = tvAdvancedTipsTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InstructionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the inflated root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InstructionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, because with attaching it would return the parent
    // rather than the layout root, and bind needs the root. A given parent only supplies layout
    // params here.
    View root = inflater.inflate(R.layout.activity_instructions_cl, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InstructionsBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one ends the block and is reported below.
    int id;
    missingId: {
      id = R.id.bMoreInstructions;
      Button bMoreInstructions = rootView.findViewById(id);
      if (bMoreInstructions == null) {
        break missingId;
      }

      id = R.id.bOkGotIt;
      Button bOkGotIt = rootView.findViewById(id);
      if (bOkGotIt == null) {
        break missingId;
      }

      id = R.id.barrier;
      Barrier barrier = rootView.findViewById(id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.imageSwitcher;
      ImageSwitcher imageSwitcher = rootView.findViewById(id);
      if (imageSwitcher == null) {
        break missingId;
      }

      id = R.id.ivAdvancedHelpGroup;
      Group ivAdvancedHelpGroup = rootView.findViewById(id);
      if (ivAdvancedHelpGroup == null) {
        break missingId;
      }

      id = R.id.tvAdvancedTips1;
      TextView tvAdvancedTips1 = rootView.findViewById(id);
      if (tvAdvancedTips1 == null) {
        break missingId;
      }

      id = R.id.tvAdvancedTips2;
      TextView tvAdvancedTips2 = rootView.findViewById(id);
      if (tvAdvancedTips2 == null) {
        break missingId;
      }

      id = R.id.tvAdvancedTips3;
      TextView tvAdvancedTips3 = rootView.findViewById(id);
      if (tvAdvancedTips3 == null) {
        break missingId;
      }

      id = R.id.tvAdvancedTipsTitle;
      TextView tvAdvancedTipsTitle = rootView.findViewById(id);
      if (tvAdvancedTipsTitle == null) {
        break missingId;
      }

      // Reached only when all nine lookups found their view. The cast requires the root to be a
      // ConstraintLayout, so binding any other root type fails here.
      return new InstructionsBinding((ConstraintLayout) rootView, bMoreInstructions, bOkGotIt,
          barrier, imageSwitcher, ivAdvancedHelpGroup, tvAdvancedTips1, tvAdvancedTips2,
          tvAdvancedTips3, tvAdvancedTipsTitle);
    }
    // Turns the numeric ID into its resource name, e.g. "com.teldavel.yatzy:id/bOkGotIt",
    // so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing ID in lookup order is reported. For example, if both barrier and
    // tvAdvancedTips2 are absent, the message names barrier, because id still holds that value
    // when the block is left.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
