/*
 * Inflates the admin statistics layout and binds its list view, its two buttons and its root into
 * final fields. inflate creates the tree and passes it to bind. bind looks up each child by id and
 * either returns a fully populated binding or throws, so a returned instance never holds a null
 * view.
 */
package com.teldavel.yatzy.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.teldavel.yatzy.R;

public final class AdminStatisticsBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ListView adminStatList;

  @NonNull
  public final Button runChecksButton;

  @NonNull
  public final Button saveButton;

  /**
   * Refers to the same ConstraintLayout as rootView; bind derives both from one cast of the root
   * view.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  private AdminStatisticsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ListView adminStatList, @NonNull Button runChecksButton, @NonNull Button saveButton,
      @NonNull ConstraintLayout rootLayout) {
    this.rootView = rootView;
    this.adminStatList = adminStatList;
    this.runChecksButton = runChecksButton;
    this.saveButton = saveButton;
    this.rootLayout = rootLayout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdminStatisticsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdminStatisticsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false lets parent provide only layout parameters; the manual addView that follows
    // attaches the view and requires parent to be non-null.
    View root = inflater.inflate(R.layout.activity_admin_statistics_cl, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdminStatisticsBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order list, run-checks button, save button. The first one not found ends
    // the block with its id still held in id, and later views are not searched.
    missingId: {
      id = R.id.AdminStatListViewTot;
      ListView adminStatList = rootView.findViewById(id);
      if (adminStatList == null) {
        break missingId;
      }

      id = R.id.button_run_checks;
      Button runChecksButton = rootView.findViewById(id);
      if (runChecksButton == null) {
        break missingId;
      }

      id = R.id.button_save;
      Button saveButton = rootView.findViewById(id);
      if (saveButton == null) {
        break missingId;
      }

      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      return new AdminStatisticsBinding((ConstraintLayout) rootView, adminStatList, runChecksButton,
          saveButton, rootLayout);
    }
    // The missing view's resource name goes into the exception message, so a layout edit that
    // drops or renames one of these ids fails with that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
