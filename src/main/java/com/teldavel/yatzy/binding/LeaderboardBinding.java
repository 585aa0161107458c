/*
 * Binds the activity_leaderboard_cl layout to typed fields. It covers two lists, one under a
 * spinner-topped title and one under a bottom title, each with a load-more button and a message
 * area. A data group and a progress group sit beside them. inflate creates the tree and hands its
 * root to bind, which looks up each ID in order. bind wraps the two message areas in nested
 * LocalHighscoreBinding objects and then calls the private constructor. A missing view stops the
 * lookups and raises a NullPointerException naming its resource ID.
 */
package com.teldavel.yatzy.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.teldavel.yatzy.R;

public final class LeaderboardBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ListView BestResultListView;

  @NonNull
  public final Spinner TopBarSpinnerTime;

  @NonNull
  public final TextView TopBarTitle;

  @NonNull
  public final ListView TopPlayerListView;

  /**
   * A nested binding for an included layout, so its inner views are reached through this object
   * rather than through a plain View.
   */
  @NonNull
  public final LocalHighscoreBinding bottomBarMessage;

  @NonNull
  public final TextView bottomBarTitle;

  @NonNull
  public final ImageButton bottomLoadMoreIcon;

  /**
   * The same object as rootView, since bind casts the root itself instead of looking up an ID.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  /**
   * ConstraintLayout Group; its visibility applies to every view it references, so
   * leaderboardDataGroup and progressGroup can be switched as units.
   */
  @NonNull
  public final Group leaderboardDataGroup;

  @NonNull
  public final ProgressBar leaderboardProgressbar;

  @NonNull
  public final TextView progressDialogText;

  @NonNull
  public final Group progressGroup;

  @NonNull
  public final LocalHighscoreBinding topBarMessage;

  @NonNull
  public final ImageButton topLoadMoreIcon;

  /**
   * Called only from bind, once every lookup has succeeded.
   */
  private LeaderboardBinding(@NonNull ConstraintLayout rootView,
      @NonNull ListView BestResultListView, @NonNull Spinner TopBarSpinnerTime,
      @NonNull TextView TopBarTitle, @NonNull ListView TopPlayerListView,
      @NonNull LocalHighscoreBinding bottomBarMessage, @NonNull TextView bottomBarTitle,
      @NonNull ImageButton bottomLoadMoreIcon, @NonNull ConstraintLayout contentLayout,
      @NonNull Group leaderboardDataGroup, @NonNull ProgressBar leaderboardProgressbar,
      @NonNull TextView progressDialogText, @NonNull Group progressGroup,
      @NonNull LocalHighscoreBinding topBarMessage, @NonNull ImageButton topLoadMoreIcon) {
    this.rootView = rootView;
    this.BestResultListView = BestResultListView;
    this.TopBarSpinnerTime = TopBarSpinnerTime;
    this.TopBarTitle = TopBarTitle;
    this.TopPlayerListView = TopPlayerListView;
    this.bottomBarMessage = bottomBarMessage;
    this.bottomBarTitle = bottomBarTitle;
    this.bottomLoadMoreIcon = bottomLoadMoreIcon;
    this.contentLayout = contentLayout;
    this.leaderboardDataGroup = leaderboardDataGroup;
    this.leaderboardProgressbar = leaderboardProgressbar;
    this.progressDialogText = progressDialogText;
    this.progressGroup = progressGroup;
    this.topBarMessage = topBarMessage;
    this.topLoadMoreIcon = topLoadMoreIcon;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LeaderboardBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LeaderboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the returned view is the layout root that bind casts. A
    // parent passed in only provides layout params.
    View root = inflater.inflate(R.layout.activity_leaderboard_cl, parent, false);
    // A true attachToParent requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * bind works on any already inflated tree whose root is a ConstraintLayout containing all these
   * IDs.
   */
  @NonNull
  public static LeaderboardBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one ends the block and is reported below.
    int id;
    missingId: {
      id = R.id.BestResultListView;
      ListView BestResultListView = rootView.findViewById(id);
      if (BestResultListView == null) {
        break missingId;
      }

      id = R.id.TopBarSpinnerTime;
      Spinner TopBarSpinnerTime = rootView.findViewById(id);
      if (TopBarSpinnerTime == null) {
        break missingId;
      }

      id = R.id.TopBarTitle;
      TextView TopBarTitle = rootView.findViewById(id);
      if (TopBarTitle == null) {
        break missingId;
      }

      id = R.id.TopPlayerListView;
      ListView TopPlayerListView = rootView.findViewById(id);
      if (TopPlayerListView == null) {
        break missingId;
      }

      id = R.id.bottomBarMessage;
      // Looked up as a plain View because only the root of the included layout is needed to build
      // its own binding.
      View bottomBarMessage = rootView.findViewById(id);
      if (bottomBarMessage == null) {
        break missingId;
      }
      // The nested bind runs before the remaining lookups, so it does its own lookups inside the
      // included view first.
      LocalHighscoreBinding binding_bottomBarMessage = LocalHighscoreBinding.bind(bottomBarMessage);

      id = R.id.bottomBarTitle;
      TextView bottomBarTitle = rootView.findViewById(id);
      if (bottomBarTitle == null) {
        break missingId;
      }

      id = R.id.bottomLoadMoreIcon;
      ImageButton bottomLoadMoreIcon = rootView.findViewById(id);
      if (bottomLoadMoreIcon == null) {
        break missingId;
      }

      // No lookup is needed for the content layout: it is the root, and the cast throws
      // ClassCastException if the root is another type.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.leaderboardDataGroup;
      Group leaderboardDataGroup = rootView.findViewById(id);
      if (leaderboardDataGroup == null) {
        break missingId;
      }

      id = R.id.leaderboardProgressbar;
      ProgressBar leaderboardProgressbar = rootView.findViewById(id);
      if (leaderboardProgressbar == null) {
        break missingId;
      }

      id = R.id.progressDialogText;
      TextView progressDialogText = rootView.findViewById(id);
      if (progressDialogText == null) {
        break missingId;
      }

      id = R.id.progressGroup;
      Group progressGroup = rootView.findViewById(id);
      if (progressGroup == null) {
        break missingId;
      }

      id = R.id.topBarMessage;
      View topBarMessage = rootView.findViewById(id);
      if (topBarMessage == null) {
        break missingId;
      }
      LocalHighscoreBinding binding_topBarMessage = LocalHighscoreBinding.bind(topBarMessage);

      id = R.id.topLoadMoreIcon;
      ImageButton topLoadMoreIcon = rootView.findViewById(id);
      if (topLoadMoreIcon == null) {
        break missingId;
      }

      // The root is passed both as rootView and, via contentLayout, as a public field, so both
      // names refer to one view.
      return new LeaderboardBinding((ConstraintLayout) rootView, BestResultListView,
          TopBarSpinnerTime, TopBarTitle, TopPlayerListView, binding_bottomBarMessage,
          bottomBarTitle, bottomLoadMoreIcon, contentLayout, leaderboardDataGroup,
          leaderboardProgressbar, progressDialogText, progressGroup, binding_topBarMessage,
          topLoadMoreIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // id holds the last ID tried, so the message names the first missing view in lookup order,
    // even if later ones are missing too.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
