/*
 * Gathers the game board screen's views into one holder: six dice image buttons, throw, undo and
 * test buttons, four player name texts, two throw-count texts, a scroll view, a list view, a
 * barrier, a divider view and the root layout. Only bind builds it, from a root view that is
 * already inflated, resolving the views one by one in declaration order. If every lookup succeeds,
 * it returns a holder with every field non-null. Otherwise a NullPointerException names the first
 * id not found, and later ids are never checked.
 */
package com.teldavel.yatzy.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.teldavel.yatzy.R;

/**
 * Immutable: all fields are final and are set once from bind's results.
 */
public final class GameBoardBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as a plain View, so any widget with this id satisfies the lookup.
   */
  @NonNull
  public final View centerLineScoreboard;

  /**
   * The six dice fields are bound to the ids dice1ImageButton through dice6ImageButton, in that
   * order; the constructor maps each dice<n>ImageButton parameter to dice<n>Button.
   */
  @NonNull
  public final ImageButton dice1Button;

  @NonNull
  public final ImageButton dice2Button;

  @NonNull
  public final ImageButton dice3Button;

  @NonNull
  public final ImageButton dice4Button;

  @NonNull
  public final ImageButton dice5Button;

  @NonNull
  public final ImageButton dice6Button;

  /**
   * A ConstraintLayout Barrier: a layout helper that follows the edge of the views it references,
   * not a visible widget.
   */
  @NonNull
  public final Barrier gameBoardBarrier;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final Button testGameBoardButton;

  @NonNull
  public final Button throwDiceButton;

  @NonNull
  public final TextView tvNamePlayer1;

  @NonNull
  public final TextView tvNamePlayer2;

  @NonNull
  public final TextView tvNamePlayer3;

  @NonNull
  public final TextView tvNamePlayer4;

  @NonNull
  public final TextView tvNumberOfThrow;

  @NonNull
  public final TextView tvNumberOfThrowValue;

  @NonNull
  public final Button undoButton;

  /**
   * Same object as rootView, assigned by casting the root instead of looking up an id.
   */
  @NonNull
  public final ConstraintLayout mainLayout;

  @NonNull
  public final ListView yatzyListView;

  /**
   * Parameters must be passed in exactly this order. Several share a type, so swapping two
   * ImageButtons or TextViews would compile but bind the wrong views.
   */
  private GameBoardBinding(@NonNull ConstraintLayout rootView,
      @NonNull View centerLineScoreboard, @NonNull ImageButton dice1ImageButton, @NonNull ImageButton dice2ImageButton,
      @NonNull ImageButton dice3ImageButton, @NonNull ImageButton dice4ImageButton,
      @NonNull ImageButton dice5ImageButton, @NonNull ImageButton dice6ImageButton,
      @NonNull Barrier gameBoardBarrier, @NonNull ScrollView scrollView,
      @NonNull Button testGameBoardButton, @NonNull Button throwDiceButton,
      @NonNull TextView tvNamePlayer1, @NonNull TextView tvNamePlayer2,
      @NonNull TextView tvNamePlayer3, @NonNull TextView tvNamePlayer4,
      @NonNull TextView tvNumberOfThrow, @NonNull TextView tvNumberOfThrowValue,
      @NonNull Button undoButton, @NonNull ConstraintLayout mainLayout,
      @NonNull ListView yatzyListView) {
    this.rootView = rootView;
    this.centerLineScoreboard = centerLineScoreboard;
    this.dice1Button = dice1ImageButton;
    this.dice2Button = dice2ImageButton;
    this.dice3Button = dice3ImageButton;
    this.dice4Button = dice4ImageButton;
    this.dice5Button = dice5ImageButton;
    this.dice6Button = dice6ImageButton;
    this.gameBoardBarrier = gameBoardBarrier;
    this.scrollView = scrollView;
    this.testGameBoardButton = testGameBoardButton;
    this.throwDiceButton = throwDiceButton;
    this.tvNamePlayer1 = tvNamePlayer1;
    this.tvNamePlayer2 = tvNamePlayer2;
    this.tvNamePlayer3 = tvNamePlayer3;
    this.tvNamePlayer4 = tvNamePlayer4;
    this.tvNumberOfThrow = tvNumberOfThrow;
    this.tvNumberOfThrowValue = tvNumberOfThrowValue;
    this.undoButton = undoButton;
    this.mainLayout = mainLayout;
    this.yatzyListView = yatzyListView;
  }

  /**
   * The root must be a ConstraintLayout, both for mainLayout and for the final constructor call.
   */
  @NonNull
  public static GameBoardBinding bind(@NonNull View rootView) {
    // Looks up each view in turn and reports the first id that is missing.
    int id;
    missingId: {
      id = R.id.centerLineScoreboard;
      View centerLineScoreboard = rootView.findViewById(id);
      if (centerLineScoreboard == null) {
        break missingId;
      }

      id = R.id.dice1ImageButton;
      ImageButton dice1ImageButton = rootView.findViewById(id);
      if (dice1ImageButton == null) {
        break missingId;
      }

      id = R.id.dice2ImageButton;
      ImageButton dice2ImageButton = rootView.findViewById(id);
      if (dice2ImageButton == null) {
        break missingId;
      }

      id = R.id.dice3ImageButton;
      ImageButton dice3ImageButton = rootView.findViewById(id);
      if (dice3ImageButton == null) {
        break missingId;
      }

      id = R.id.dice4ImageButton;
      ImageButton dice4ImageButton = rootView.findViewById(id);
      if (dice4ImageButton == null) {
        break missingId;
      }

      id = R.id.dice5ImageButton;
      ImageButton dice5ImageButton = rootView.findViewById(id);
      if (dice5ImageButton == null) {
        break missingId;
      }

      id = R.id.dice6ImageButton;
      ImageButton dice6ImageButton = rootView.findViewById(id);
      if (dice6ImageButton == null) {
        break missingId;
      }

      id = R.id.gameBoardBarrier;
      Barrier gameBoardBarrier = rootView.findViewById(id);
      if (gameBoardBarrier == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = rootView.findViewById(id);
      if (scrollView == null) {
        break missingId;
      }

      // Required like every other view: a layout without this button makes bind throw even when
      // the rest is present.
      id = R.id.testGameBoardButton;
      Button testGameBoardButton = rootView.findViewById(id);
      if (testGameBoardButton == null) {
        break missingId;
      }

      id = R.id.throwDiceButton;
      Button throwDiceButton = rootView.findViewById(id);
      if (throwDiceButton == null) {
        break missingId;
      }

      id = R.id.tvNamePlayer1;
      // bind requires all four player name views; a layout with fewer of them throws.
      TextView tvNamePlayer1 = rootView.findViewById(id);
      if (tvNamePlayer1 == null) {
        break missingId;
      }

      id = R.id.tvNamePlayer2;
      TextView tvNamePlayer2 = rootView.findViewById(id);
      if (tvNamePlayer2 == null) {
        break missingId;
      }

      id = R.id.tvNamePlayer3;
      TextView tvNamePlayer3 = rootView.findViewById(id);
      if (tvNamePlayer3 == null) {
        break missingId;
      }

      id = R.id.tvNamePlayer4;
      TextView tvNamePlayer4 = rootView.findViewById(id);
      if (tvNamePlayer4 == null) {
        break missingId;
      }

      id = R.id.tvNumberOfThrow;
      TextView tvNumberOfThrow = rootView.findViewById(id);
      if (tvNumberOfThrow == null) {
        break missingId;
      }

      id = R.id.tvNumberOfThrowValue;
      TextView tvNumberOfThrowValue = rootView.findViewById(id);
      if (tvNumberOfThrowValue == null) {
        break missingId;
      }

      id = R.id.undoButton;
      Button undoButton = rootView.findViewById(id);
      if (undoButton == null) {
        break missingId;
      }

      // No id is looked up here, so a failure is a ClassCastException rather than the missing-view
      // exception below.
      ConstraintLayout mainLayout = (ConstraintLayout) rootView;

      id = R.id.yatzyListView;
      ListView yatzyListView = rootView.findViewById(id);
      if (yatzyListView == null) {
        break missingId;
      }

      // rootView is cast a second time, so mainLayout and rootView end up as the same reference.
      return new GameBoardBinding((ConstraintLayout) rootView, centerLineScoreboard, dice1ImageButton, dice2ImageButton,
          dice3ImageButton, dice4ImageButton, dice5ImageButton, dice6ImageButton,
          gameBoardBarrier, scrollView, testGameBoardButton, throwDiceButton, tvNamePlayer1,
          tvNamePlayer2, tvNamePlayer3, tvNamePlayer4, tvNumberOfThrow, tvNumberOfThrowValue,
          undoButton, mainLayout, yatzyListView);
    }
    // At this point id is the one whose lookup returned null. For example, with dice3ImageButton
    // absent the message carries that resource name, and dice4ImageButton onward are never
    // searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
