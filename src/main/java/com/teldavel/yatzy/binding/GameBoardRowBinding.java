/*
 * Gives callers direct final-field access to one game-board row's five column TextViews and its
 * TableRow, so each child is looked up only once per view. inflate creates the row view, adds it
 * to the parent only when asked, and hands it to bind. bind resolves every child, fails on the
 * first one missing, and builds an instance that never changes afterwards. Callers that already
 * hold a row view, such as a recycled adapter view, can call bind directly.
 */
package com.teldavel.yatzy.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.teldavel.yatzy.R;

/**
 * Binding for one adapter_game_board row. Its root must be a TableRow rather than a
 * ConstraintLayout, and row and getRoot() return the same object.
 */
public final class GameBoardRowBinding {
  @NonNull
  private final TableRow rootRow;

  /**
   * The five column fields run left to right by index and are resolved from the ids gameColumn0
   * through gameColumn4.
   */
  @NonNull
  public final TextView column0;

  @NonNull
  public final TextView column1;

  @NonNull
  public final TextView column2;

  @NonNull
  public final TextView column3;

  @NonNull
  public final TextView column4;

  @NonNull
  public final TableRow row;

  /**
   * Private, so instances come only from bind, which has already checked every view argument
   * against null.
   */
  private GameBoardRowBinding(@NonNull TableRow rootRow, @NonNull TextView column0,
      @NonNull TextView column1, @NonNull TextView column2, @NonNull TextView column3,
      @NonNull TextView column4, @NonNull TableRow row) {
    this.rootRow = rootRow;
    this.column0 = column0;
    this.column1 = column1;
    this.column2 = column2;
    this.column3 = column3;
    this.column4 = column4;
    this.row = row;
  }

  @NonNull
  public TableRow getRoot() {
    return rootRow;
  }

  @NonNull
  public static GameBoardRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, with the parent only supplying LayoutParams. A true attachToParent with
    // a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.adapter_game_board, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GameBoardRowBinding bind(@NonNull View rootView) {
    // Look up each required child; the first one missing is reported by its resource name.
    int id;
    // Labelled block: a failed lookup breaks out while id still holds the view being sought, so
    // the code after the block can name it. A complete set of lookups returns from inside the
    // block and never reaches the throw.
    missingId: {
      id = R.id.gameColumn0;
      TextView column0 = rootView.findViewById(id);
      if (column0 == null) {
        break missingId;
      }

      id = R.id.gameColumn1;
      TextView column1 = rootView.findViewById(id);
      if (column1 == null) {
        break missingId;
      }

      id = R.id.gameColumn2;
      TextView column2 = rootView.findViewById(id);
      if (column2 == null) {
        break missingId;
      }

      id = R.id.gameColumn3;
      TextView column3 = rootView.findViewById(id);
      if (column3 == null) {
        break missingId;
      }

      id = R.id.gameColumn4;
      TextView column4 = rootView.findViewById(id);
      if (column4 == null) {
        break missingId;
      }

      // The five column lookups run first, so a missing column is reported before a root that is
      // not a TableRow throws ClassCastException here.
      TableRow row = (TableRow) rootView;

      // The same TableRow is passed twice, once as rootRow and once as row.
      return new GameBoardRowBinding((TableRow) rootView, column0, column1, column2, column3, column4,
          row);
    }
    // getResourceName turns the saved id into its package-qualified name, so a missing fourth
    // column is reported through the gameColumn3 entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
