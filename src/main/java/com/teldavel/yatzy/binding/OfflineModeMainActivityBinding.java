/*
 * Ties the views of the offline main screen layout to typed final fields, so callers reach each
 * widget without their own findViewById calls. Either inflate overload inflates the layout and
 * hands its root to bind, and bind can also be called directly on a view that already holds this
 * layout. bind looks up every required view in a fixed order and builds a nested binding for the
 * included high-score bar. Only after all of that does it call the private constructor. If any
 * lookup returns null, no object is built and a NullPointerException names the first missing id.
 */
package com.teldavel.yatzy.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;

import com.teldavel.yatzy.R;

/**
 * Instances are immutable holders: every field is final and set once by the private constructor.
 * bind calls that constructor only after every lookup succeeded, so no field of a built object is
 * null.
 */
public final class OfflineModeMainActivityBinding {
  /**
   * Kept private and exposed through getRoot; bind fills it by casting its argument, so a root of
   * another type fails with ClassCastException before any instance exists.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared and looked up as a CheckBox, a checkable view, despite its name.
   */
  @NonNull
  public final CheckBox MaxiYatzyButton;

  /**
   * Both Group fields are ConstraintLayout helpers: setting a Group's visibility applies it to
   * every view the Group references in the layout, so one call toggles a whole set of views.
   */
  @NonNull
  public final Group OfflineHighScoreGroup;

  @NonNull
  public final Group OfflineMainScreenGroup;

  @NonNull
  public final Button bHighScore;

  @NonNull
  public final Button bNewGame;

  @NonNull
  public final Button bResume;

  @NonNull
  public final EditText etNameOfPlayer1;

  @NonNull
  public final EditText etNameOfPlayer2;

  @NonNull
  public final EditText etNameOfPlayer3;

  @NonNull
  public final EditText etNameOfPlayer4;

  /**
   * Guidelines are invisible positioning helpers that other views can be constrained to; bind
   * still requires them like any widget, so removing one from the layout makes bind throw.
   */
  @NonNull
  public final Guideline guideline1;

  @NonNull
  public final Guideline guideline2;

  @NonNull
  public final ImageButton iPlayOnline;

  @NonNull
  public final ListView lvOfflineHighScoreYatzy;

  /**
   * Holds the binding of an included layout rather than a plain View; bind builds it by passing
   * the view found under offlineHighScoreTopBar to LocalHighscoreBinding.bind.
   */
  @NonNull
  public final LocalHighscoreBinding offlineHighScoreTopBar;

  @NonNull
  public final Spinner spHowManyPlayers;

  @NonNull
  public final Spinner spTestingOffline;

  @NonNull
  public final TextView tvHowManyPlayers;

  @NonNull
  public final TextView tvNameOfPlayer1;

  @NonNull
  public final TextView tvNameOfPlayer2;

  @NonNull
  public final TextView tvNameOfPlayer3;

  @NonNull
  public final TextView tvNameOfPlayer4;

  /**
   * Only bind calls this, after every lookup returned non-null; it stores references and sets no
   * listener or state on the views.
   */
  private OfflineModeMainActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox MaxiYatzyButton, @NonNull Group OfflineHighScoreGroup,
      @NonNull Group OfflineMainScreenGroup, @NonNull Button bHighScore, @NonNull Button bNewGame,
      @NonNull Button bResume, @NonNull EditText etNameOfPlayer1, @NonNull EditText etNameOfPlayer2,
      @NonNull EditText etNameOfPlayer3, @NonNull EditText etNameOfPlayer4,
      @NonNull Guideline guideline1, @NonNull Guideline guideline2, @NonNull ImageButton iPlayOnline,
      @NonNull ListView lvOfflineHighScoreYatzy, @NonNull LocalHighscoreBinding offlineHighScoreTopBar,
      @NonNull Spinner spHowManyPlayers, @NonNull Spinner spTestingOffline,
      @NonNull TextView tvHowManyPlayers, @NonNull TextView tvNameOfPlayer1,
      @NonNull TextView tvNameOfPlayer2, @NonNull TextView tvNameOfPlayer3,
      @NonNull TextView tvNameOfPlayer4) {
    this.rootView = rootView;
    this.MaxiYatzyButton = MaxiYatzyButton;
    this.OfflineHighScoreGroup = OfflineHighScoreGroup;
    this.OfflineMainScreenGroup = OfflineMainScreenGroup;
    this.bHighScore = bHighScore;
    this.bNewGame = bNewGame;
    this.bResume = bResume;
    this.etNameOfPlayer1 = etNameOfPlayer1;
    this.etNameOfPlayer2 = etNameOfPlayer2;
    this.etNameOfPlayer3 = etNameOfPlayer3;
    this.etNameOfPlayer4 = etNameOfPlayer4;
    this.guideline1 = guideline1;
    this.guideline2 = guideline2;
    this.iPlayOnline = iPlayOnline;
    this.lvOfflineHighScoreYatzy = lvOfflineHighScoreYatzy;
    this.offlineHighScoreTopBar = offlineHighScoreTopBar;
    this.spHowManyPlayers = spHowManyPlayers;
    this.spTestingOffline = spTestingOffline;
    this.tvHowManyPlayers = tvHowManyPlayers;
    this.tvNameOfPlayer1 = tvNameOfPlayer1;
    this.tvNameOfPlayer2 = tvNameOfPlayer2;
    this.tvNameOfPlayer3 = tvNameOfPlayer3;
    this.tvNameOfPlayer4 = tvNameOfPlayer4;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the root gets no parent-derived layout params and stays
   * detached until the caller adds it.
   */
  @NonNull
  public static OfflineModeMainActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false and adds the root by hand, so bind always receives the
   * layout's own root rather than the parent; a non-null parent still supplies layout params.
   * attachToParent true needs a non-null parent, since addView is called on it.
   */
  @NonNull
  public static OfflineModeMainActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_offline_mode_main_activity_cl, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OfflineModeMainActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.MaxiYatzyButton;
      CheckBox MaxiYatzyButton = rootView.findViewById(id);
      if (MaxiYatzyButton == null) {
        break missingId;
      }

      id = R.id.OfflineHighScoreGroup;
      Group OfflineHighScoreGroup = rootView.findViewById(id);
      if (OfflineHighScoreGroup == null) {
        break missingId;
      }

      id = R.id.OfflineMainScreenGroup;
      Group OfflineMainScreenGroup = rootView.findViewById(id);
      if (OfflineMainScreenGroup == null) {
        break missingId;
      }

      id = R.id.bHighScore;
      Button bHighScore = rootView.findViewById(id);
      if (bHighScore == null) {
        break missingId;
      }

      id = R.id.bNewGame;
      Button bNewGame = rootView.findViewById(id);
      if (bNewGame == null) {
        break missingId;
      }

      id = R.id.bResume;
      Button bResume = rootView.findViewById(id);
      if (bResume == null) {
        break missingId;
      }

      id = R.id.etNameOfPlayer1;
      EditText etNameOfPlayer1 = rootView.findViewById(id);
      if (etNameOfPlayer1 == null) {
        break missingId;
      }

      id = R.id.etNameOfPlayer2;
      EditText etNameOfPlayer2 = rootView.findViewById(id);
      if (etNameOfPlayer2 == null) {
        break missingId;
      }

      id = R.id.etNameOfPlayer3;
      EditText etNameOfPlayer3 = rootView.findViewById(id);
      if (etNameOfPlayer3 == null) {
        break missingId;
      }

      id = R.id.etNameOfPlayer4;
      EditText etNameOfPlayer4 = rootView.findViewById(id);
      if (etNameOfPlayer4 == null) {
        break missingId;
      }

      id = R.id.guideline1;
      Guideline guideline1 = rootView.findViewById(id);
      if (guideline1 == null) {
        break missingId;
      }

      id = R.id.guideline2;
      Guideline guideline2 = rootView.findViewById(id);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.iPlayOnline;
      ImageButton iPlayOnline = rootView.findViewById(id);
      if (iPlayOnline == null) {
        break missingId;
      }

      id = R.id.lvOfflineHighScoreYatzy;
      ListView lvOfflineHighScoreYatzy = rootView.findViewById(id);
      if (lvOfflineHighScoreYatzy == null) {
        break missingId;
      }

      id = R.id.offlineHighScoreTopBar;
      // Looked up as a plain View because the field keeps only the nested binding built from it,
      // not the view's own type.
      View offlineHighScoreTopBar = rootView.findViewById(id);
      if (offlineHighScoreTopBar == null) {
        break missingId;
      }
      LocalHighscoreBinding binding_offlineHighScoreTopBar = LocalHighscoreBinding.bind(offlineHighScoreTopBar);

      id = R.id.spHowManyPlayers;
      Spinner spHowManyPlayers = rootView.findViewById(id);
      if (spHowManyPlayers == null) {
        break missingId;
      }

      id = R.id.spTestingOffline;
      Spinner spTestingOffline = rootView.findViewById(id);
      if (spTestingOffline == null) {
        break missingId;
      }

      id = R.id.tvHowManyPlayers;
      TextView tvHowManyPlayers = rootView.findViewById(id);
      if (tvHowManyPlayers == null) {
        break missingId;
      }

      id = R.id.tvNameOfPlayer1;
      TextView tvNameOfPlayer1 = rootView.findViewById(id);
      if (tvNameOfPlayer1 == null) {
        break missingId;
      }

      id = R.id.tvNameOfPlayer2;
      TextView tvNameOfPlayer2 = rootView.findViewById(id);
      if (tvNameOfPlayer2 == null) {
        break missingId;
      }

      id = R.id.tvNameOfPlayer3;
      TextView tvNameOfPlayer3 = rootView.findViewById(id);
      if (tvNameOfPlayer3 == null) {
        break missingId;
      }

      id = R.id.tvNameOfPlayer4;
      TextView tvNameOfPlayer4 = rootView.findViewById(id);
      if (tvNameOfPlayer4 == null) {
        break missingId;
      }

      // The cast assumes rootView is the layout's ConstraintLayout root; binding any other view
      // throws ClassCastException here even if every id was found.
      return new OfflineModeMainActivityBinding((ConstraintLayout) rootView, MaxiYatzyButton,
          OfflineHighScoreGroup, OfflineMainScreenGroup, bHighScore, bNewGame, bResume,
          etNameOfPlayer1, etNameOfPlayer2, etNameOfPlayer3, etNameOfPlayer4, guideline1, guideline2,
          iPlayOnline, lvOfflineHighScoreYatzy, binding_offlineHighScoreTopBar, spHowManyPlayers,
          spTestingOffline, tvHowManyPlayers, tvNameOfPlayer1, tvNameOfPlayer2, tvNameOfPlayer3,
          tvNameOfPlayer4);
    }
    // Reached only by a break, with id holding the lookup that failed. For example, a layout
    // without bNewGame yields a resource name of the form package:id/bNewGame, since earlier ids
    // were found and later ones were never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
