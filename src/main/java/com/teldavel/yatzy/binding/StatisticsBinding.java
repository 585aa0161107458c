/*
 * Holds the views of the activity_statistics_cl screen: a list, a time spinner, text views, a
 * progress bar, two ConstraintLayout groups and the root layout. inflate creates the tree and
 * calls bind. bind resolves each child by id in a fixed order and builds the holder only if every
 * one is present; otherwise it throws with the first missing id.
 */
package com.teldavel.yatzy.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.teldavel.yatzy.R;

public final class StatisticsBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView moreStatisticsText;

  @NonNull
  public final ListView dataList;

  /**
   * A ConstraintLayout Group: setting its visibility applies to every view it references, not to a
   * view of its own.
   */
  @NonNull
  public final Group dataGroup;

  /**
   * Also a Group, separate from dataGroup; bind requires both.
   */
  @NonNull
  public final Group progressGroup;

  /**
   * Same object as rootView, assigned by casting the root.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final Spinner timeSpinner;

  @NonNull
  public final TextView usernameText;

  /**
   * Arguments must follow this order. dataGroup and progressGroup share a type, as do the text
   * views, so a swap compiles but binds the wrong view.
   */
  private StatisticsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView moreStatisticsText, @NonNull ListView dataList, @NonNull Group dataGroup,
      @NonNull Group progressGroup, @NonNull ConstraintLayout contentLayout,
      @NonNull ProgressBar progressBar, @NonNull TextView progressText,
      @NonNull Spinner timeSpinner, @NonNull TextView usernameText) {
    this.rootView = rootView;
    this.moreStatisticsText = moreStatisticsText;
    this.dataList = dataList;
    this.dataGroup = dataGroup;
    this.progressGroup = progressGroup;
    this.contentLayout = contentLayout;
    this.progressBar = progressBar;
    this.progressText = progressText;
    this.timeSpinner = timeSpinner;
    this.usernameText = usernameText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StatisticsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StatisticsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation means bind always receives the new root itself; the parent only supplies
    // layout parameters.
    View root = inflater.inflate(R.layout.activity_statistics_cl, parent, false);
    // A true attachToParent requires a non-null parent for addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StatisticsBinding bind(@NonNull View rootView) {
    // Look up each required child; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.moreStatisticsStatistics;
      TextView moreStatisticsText = rootView.findViewById(id);
      if (moreStatisticsText == null) {
        break missingId;
      }

      id = R.id.statisticsDataListview;
      ListView dataList = rootView.findViewById(id);
      if (dataList == null) {
        break missingId;
      }

      id = R.id.statisticsGroupDataToShow;
      Group dataGroup = rootView.findViewById(id);
      if (dataGroup == null) {
        break missingId;
      }

      id = R.id.statisticsGroupProgressbar;
      Group progressGroup = rootView.findViewById(id);
      if (progressGroup == null) {
        break missingId;
      }

      // No id is looked up here, so id still holds statisticsGroupProgressbar. A root of the wrong
      // type fails with ClassCastException rather than the missing-view message.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.statisticsProgressbar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.statisticsProgressbarText;
      TextView progressText = rootView.findViewById(id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.topBarTimeSpinnerStatistic;
      Spinner timeSpinner = rootView.findViewById(id);
      if (timeSpinner == null) {
        break missingId;
      }

      id = R.id.topBarUsernameUser;
      TextView usernameText = rootView.findViewById(id);
      if (usernameText == null) {
        break missingId;
      }

      return new StatisticsBinding((ConstraintLayout) rootView, moreStatisticsText, dataList,
          dataGroup, progressGroup, contentLayout, progressBar, progressText, timeSpinner,
          usernameText);
    }
    // id is the lookup that came back null. If statisticsProgressbarText is absent, the message
    // names it, and the spinner and username ids are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
