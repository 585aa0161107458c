/*
 * Binds the activity_match_list_cl layout: three match lists for ended games, the player's turn
 * and the opponent's turn. Each list has an info text, a sort text and a nested ProgressBinding;
 * only the ended list also has a load-more button. Testing buttons and a group come on top.
 * inflate creates the tree and calls bind, which checks each ID in a fixed order and builds the
 * holder through the private constructor. Any absent view instead raises a NullPointerException
 * naming its resource ID. Field names differ from the layout IDs, so a renamed field does not
 * change which view it holds.
 */
package com.teldavel.yatzy.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.teldavel.yatzy.R;

public final class MatchListBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Filled from R.id.matchListEnded, not from an ID matching the field name; the other list, text,
   * button and progress fields follow the same matchList prefix scheme.
   */
  @NonNull
  public final ListView endedMatchList;

  @NonNull
  public final TextView endedInfo;

  @NonNull
  public final TextView endedInfoSort;

  /**
   * Only the ended section has a load-more button; the two turn sections have none.
   */
  @NonNull
  public final ImageButton endedLoadMoreButton;

  /**
   * A nested binding for an included progress layout. There is one per list section, so each
   * section's progress can be controlled on its own.
   */
  @NonNull
  public final ProgressBinding endedProgressBar;

  @NonNull
  public final ListView myTurnMatchList;

  @NonNull
  public final TextView myTurnInfo;

  @NonNull
  public final TextView myTurnInfoSort;

  @NonNull
  public final ProgressBinding myTurnProgressBar;

  @NonNull
  public final TextView newGameUpdate;

  @NonNull
  public final ListView notMyTurnMatchList;

  @NonNull
  public final TextView notMyTurnInfo;

  @NonNull
  public final TextView notMyTurnInfoSort;

  @NonNull
  public final ProgressBinding notMyTurnProgressBar;

  /**
   * The same object as rootView, because bind uses the root itself for this field.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final Button matchListTestingAction;

  @NonNull
  public final Button matchListTestingLayout;

  /**
   * A ConstraintLayout Group, whose visibility applies to all its referenced views at once.
   */
  @NonNull
  public final Group matchListgroupTest;

  /**
   * Only bind calls this, passing views and nested bindings that have each passed a null check.
   */
  private MatchListBinding(@NonNull ConstraintLayout rootView, @NonNull ListView endedMatchList,
      @NonNull TextView endedInfo, @NonNull TextView endedInfoSort,
      @NonNull ImageButton endedLoadMoreButton, @NonNull ProgressBinding endedProgressBar,
      @NonNull ListView myTurnMatchList, @NonNull TextView myTurnInfo,
      @NonNull TextView myTurnInfoSort, @NonNull ProgressBinding myTurnProgressBar,
      @NonNull TextView newGameUpdate, @NonNull ListView notMyTurnMatchList,
      @NonNull TextView notMyTurnInfo, @NonNull TextView notMyTurnInfoSort,
      @NonNull ProgressBinding notMyTurnProgressBar, @NonNull ConstraintLayout contentLayout,
      @NonNull Button matchListTestingAction, @NonNull Button matchListTestingLayout,
      @NonNull Group matchListgroupTest) {
    this.rootView = rootView;
    this.endedMatchList = endedMatchList;
    this.endedInfo = endedInfo;
    this.endedInfoSort = endedInfoSort;
    this.endedLoadMoreButton = endedLoadMoreButton;
    this.endedProgressBar = endedProgressBar;
    this.myTurnMatchList = myTurnMatchList;
    this.myTurnInfo = myTurnInfo;
    this.myTurnInfoSort = myTurnInfoSort;
    this.myTurnProgressBar = myTurnProgressBar;
    this.newGameUpdate = newGameUpdate;
    this.notMyTurnMatchList = notMyTurnMatchList;
    this.notMyTurnInfo = notMyTurnInfo;
    this.notMyTurnInfoSort = notMyTurnInfoSort;
    this.notMyTurnProgressBar = notMyTurnProgressBar;
    this.contentLayout = contentLayout;
    this.matchListTestingAction = matchListTestingAction;
    this.matchListTestingLayout = matchListTestingLayout;
    this.matchListgroupTest = matchListgroupTest;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MatchListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the root carries no container layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MatchListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false because with true the inflater returns the parent, not the layout
    // root that bind expects. A parent passed in only lends layout params.
    View root = inflater.inflate(R.layout.activity_match_list_cl, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds any inflated tree whose root is a ConstraintLayout holding all these IDs.
   */
  @NonNull
  public static MatchListBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one ends the block and is reported below.
    int id;
    missingId: {
      id = R.id.matchListEnded;
      ListView endedMatchList = rootView.findViewById(id);
      if (endedMatchList == null) {
        break missingId;
      }

      id = R.id.matchListEndedInfo;
      TextView endedInfo = rootView.findViewById(id);
      if (endedInfo == null) {
        break missingId;
      }

      id = R.id.matchListEndedInfoSort;
      TextView endedInfoSort = rootView.findViewById(id);
      if (endedInfoSort == null) {
        break missingId;
      }

      id = R.id.matchListEndedLoadMoreIcon;
      ImageButton endedLoadMoreButton = rootView.findViewById(id);
      if (endedLoadMoreButton == null) {
        break missingId;
      }

      id = R.id.matchListEndedProgressbar;
      // Looked up as a plain View because it is only the root of the included layout used to build
      // the nested binding.
      View endedProgressBar = rootView.findViewById(id);
      if (endedProgressBar == null) {
        break missingId;
      }
      // The nested bind does its own lookups inside the included view before the outer lookups
      // continue.
      ProgressBinding binding_endedProgressBar = ProgressBinding.bind(endedProgressBar);

      id = R.id.matchListMyTurn;
      ListView myTurnMatchList = rootView.findViewById(id);
      if (myTurnMatchList == null) {
        break missingId;
      }

      id = R.id.matchListMyTurnInfo;
      TextView myTurnInfo = rootView.findViewById(id);
      if (myTurnInfo == null) {
        break missingId;
      }

      id = R.id.matchListMyTurnInfoSort;
      TextView myTurnInfoSort = rootView.findViewById(id);
      if (myTurnInfoSort == null) {
        break missingId;
      }

      id = R.id.matchListMyTurnProgressbar;
      View myTurnProgressBar = rootView.findViewById(id);
      if (myTurnProgressBar == null) {
        break missingId;
      }
      ProgressBinding binding_myTurnProgressBar = ProgressBinding.bind(myTurnProgressBar);

      id = R.id.matchListNewGameUpdate;
      TextView newGameUpdate = rootView.findViewById(id);
      if (newGameUpdate == null) {
        break missingId;
      }

      id = R.id.matchListNotMyTurn;
      ListView notMyTurnMatchList = rootView.findViewById(id);
      if (notMyTurnMatchList == null) {
        break missingId;
      }

      id = R.id.matchListNotMyTurnInfo;
      TextView notMyTurnInfo = rootView.findViewById(id);
      if (notMyTurnInfo == null) {
        break missingId;
      }

      id = R.id.matchListNotMyTurnInfoSort;
      TextView notMyTurnInfoSort = rootView.findViewById(id);
      if (notMyTurnInfoSort == null) {
        break missingId;
      }

      id = R.id.matchListNotMyTurnProgressbar;
      View notMyTurnProgressBar = rootView.findViewById(id);
      if (notMyTurnProgressBar == null) {
        break missingId;
      }
      ProgressBinding binding_notMyTurnProgressBar = ProgressBinding.bind(notMyTurnProgressBar);

      // The content layout comes from casting the root, so no ID is checked, and a
      // non-ConstraintLayout root fails here with ClassCastException.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.matchListTestingAction;
      Button matchListTestingAction = rootView.findViewById(id);
      if (matchListTestingAction == null) {
        break missingId;
      }

      id = R.id.matchListTestingLayout;
      Button matchListTestingLayout = rootView.findViewById(id);
      if (matchListTestingLayout == null) {
        break missingId;
      }

      id = R.id.matchListgroupTest;
      Group matchListgroupTest = rootView.findViewById(id);
      if (matchListgroupTest == null) {
        break missingId;
      }

      // Reached only when all eighteen ID lookups succeeded. The same root is stored as both
      // rootView and contentLayout.
      return new MatchListBinding((ConstraintLayout) rootView, endedMatchList, endedInfo,
          endedInfoSort, endedLoadMoreButton, binding_endedProgressBar, myTurnMatchList, myTurnInfo,
          myTurnInfoSort, binding_myTurnProgressBar, newGameUpdate, notMyTurnMatchList,
          notMyTurnInfo, notMyTurnInfoSort, binding_notMyTurnProgressBar, contentLayout,
          matchListTestingAction, matchListTestingLayout, matchListgroupTest);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Because the block is left at the first failed lookup, the message names only that ID; for
    // example, with matchListMyTurn and matchListgroupTest both absent, it names matchListMyTurn.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
