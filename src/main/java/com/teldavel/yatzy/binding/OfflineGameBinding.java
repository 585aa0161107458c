/*
 * Binds the activity_offline_mode_game layout, whose root is a LinearLayout, to a holder that
 * wraps the included game board in a nested GameBoardBinding. inflate creates the tree and calls
 * bind, which either returns the holder or throws a NullPointerException naming the absent game
 * board ID.
 */
package com.teldavel.yatzy.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.teldavel.yatzy.R;

public final class OfflineGameBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final GameBoardBinding gameboard;

  /**
   * The same object as rootView, since bind uses the root itself for this field.
   */
  @NonNull
  public final LinearLayout contentLayout;

  private OfflineGameBinding(@NonNull LinearLayout rootView, @NonNull GameBoardBinding gameboard,
      @NonNull LinearLayout contentLayout) {
    this.rootView = rootView;
    this.gameboard = gameboard;
    this.contentLayout = contentLayout;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OfflineGameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OfflineGameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater, so the returned view is the layout root that bind
    // casts; a parent only lends layout params.
    View root = inflater.inflate(R.layout.activity_offline_mode_game, parent, false);
    // A true attachToParent requires a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OfflineGameBinding bind(@NonNull View rootView) {
    // The required view is looked up; if it is missing the block ends and it is reported below.
    int id;
    missingId: {
      id = R.id.OfflineGameboard;
      View OfflineGameboard = rootView.findViewById(id);
      if (OfflineGameboard == null) {
        break missingId;
      }
      // The game board is an included layout, so its views are bound through GameBoardBinding
      // rather than held here.
      GameBoardBinding binding_gameboard = GameBoardBinding.bind(OfflineGameboard);

      // The root must be a LinearLayout, otherwise this cast throws ClassCastException.
      LinearLayout contentLayout = (LinearLayout) rootView;

      return new OfflineGameBinding((LinearLayout) rootView, binding_gameboard, contentLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
