/*
 * Holds the four text cells of one statistics row. inflate builds the row from the
 * adapter_statistics_cl layout and passes it to bind, and bind can also be called alone on a row
 * inflated elsewhere. bind finds the cells by id in column order and fixes them in final fields.
 * If any cell id is absent, bind throws a NullPointerException naming the first one it failed to
 * find.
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

public final class StatisticsItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView column0;

  @NonNull
  public final TextView column1;

  @NonNull
  public final TextView column2;

  @NonNull
  public final TextView column3;

  private StatisticsItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView column0,
      @NonNull TextView column1, @NonNull TextView column2, @NonNull TextView column3) {
    this.rootView = rootView;
    this.column0 = column0;
    this.column1 = column1;
    this.column2 = column2;
    this.column3 = column3;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StatisticsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated with attach set to false and added afterwards, so parent must be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.adapter_statistics_cl, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StatisticsItemBinding bind(@NonNull View rootView) {
    // Looks up each view in turn and reports the first id that is missing.
    int id;
    missingId: {
      // Lookups run from column0 to column3, so when several cells are missing the message reports
      // the lowest-numbered one; the root must also be a ConstraintLayout for the cast at the
      // return to succeed.
      id = R.id.statisticsAdapterColumn0;
      TextView column0 = rootView.findViewById(id);
      if (column0 == null) {
        break missingId;
      }

      id = R.id.statisticsAdapterColumn1;
      TextView column1 = rootView.findViewById(id);
      if (column1 == null) {
        break missingId;
      }

      id = R.id.statisticsAdapterColumn2;
      TextView column2 = rootView.findViewById(id);
      if (column2 == null) {
        break missingId;
      }

      id = R.id.statisticsAdapterColumn3;
      TextView column3 = rootView.findViewById(id);
      if (column3 == null) {
        break missingId;
      }

      return new StatisticsItemBinding((ConstraintLayout) rootView, column0, column1, column2,
          column3);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
