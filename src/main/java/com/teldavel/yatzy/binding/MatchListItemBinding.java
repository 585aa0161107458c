/*
 * Holds typed references to the views of one match list row, so callers look each view up only
 * once. inflate builds the row from the adapter_match_list_cl layout and hands its root to bind,
 * which can also be called directly on a row inflated elsewhere. bind finds the fourteen child
 * views by id and passes them to the private constructor, and every field is final and set once. A
 * row missing any expected id fails in bind with a NullPointerException naming that id, not later
 * when a field is read.
 */
package com.teldavel.yatzy.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.teldavel.yatzy.R;

public final class MatchListItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton cancelButton;

  @NonNull
  public final TextView expireText;

  @NonNull
  public final TextView expiredText;

  @NonNull
  public final TextView gameIdText;

  @NonNull
  public final TextView gameTypeText;

  @NonNull
  public final TextView lastUpdateText;

  @NonNull
  public final ImageButton moreInfoButton;

  @NonNull
  public final TextView newEndedGameText;

  @NonNull
  public final ImageButton newMessageButton;

  @NonNull
  public final TextView nextPlayerText;

  @NonNull
  public final TextView noMatchesFoundText;

  @NonNull
  public final TextView playersText;

  @NonNull
  public final TextView startNewGameText;

  @NonNull
  public final TextView statusText;

  /**
   * Arguments are positional and eleven of them are TextViews, so reordering them here or at the
   * call in bind still compiles but wires the wrong view to a field.
   */
  private MatchListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton cancelButton, @NonNull TextView expireText,
      @NonNull TextView expiredText, @NonNull TextView gameIdText, @NonNull TextView gameTypeText,
      @NonNull TextView lastUpdateText, @NonNull ImageButton moreInfoButton,
      @NonNull TextView newEndedGameText, @NonNull ImageButton newMessageButton,
      @NonNull TextView nextPlayerText, @NonNull TextView noMatchesFoundText,
      @NonNull TextView playersText, @NonNull TextView startNewGameText,
      @NonNull TextView statusText) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.expireText = expireText;
    this.expiredText = expiredText;
    this.gameIdText = gameIdText;
    this.gameTypeText = gameTypeText;
    this.lastUpdateText = lastUpdateText;
    this.moreInfoButton = moreInfoButton;
    this.newEndedGameText = newEndedGameText;
    this.newMessageButton = newMessageButton;
    this.nextPlayerText = nextPlayerText;
    this.noMatchesFoundText = noMatchesFoundText;
    this.playersText = playersText;
    this.startNewGameText = startNewGameText;
    this.statusText = statusText;
  }

  /**
   * Returns the same ConstraintLayout that bind received, so a caller can add or recycle the whole
   * row.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MatchListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params for the
    // parent's type without adding the view yet; the view is added below only when attachToParent
    // is true, so parent must be non-null in that case.
    View root = inflater.inflate(R.layout.adapter_match_list_cl, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MatchListItemBinding bind(@NonNull View rootView) {
    // Looks up each view in turn and reports the first id that is missing.
    int id;
    // Each failed lookup breaks out of this labeled block to the error code after it, and the only
    // normal exit is the return inside, so reaching the code past the block always means a view
    // was missing.
    missingId: {
      // id is set before every lookup so that after a break it still holds the id that failed; if
      // matchListExpire is absent, the block stops there and the message names matchListExpire,
      // not any later id.
      id = R.id.matchListCancel;
      ImageButton cancelButton = rootView.findViewById(id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.matchListExpire;
      TextView expireText = rootView.findViewById(id);
      if (expireText == null) {
        break missingId;
      }

      id = R.id.matchListExpired;
      TextView expiredText = rootView.findViewById(id);
      if (expiredText == null) {
        break missingId;
      }

      id = R.id.matchListGameID;
      TextView gameIdText = rootView.findViewById(id);
      if (gameIdText == null) {
        break missingId;
      }

      id = R.id.matchListGameType;
      TextView gameTypeText = rootView.findViewById(id);
      if (gameTypeText == null) {
        break missingId;
      }

      id = R.id.matchListLastUpdate;
      TextView lastUpdateText = rootView.findViewById(id);
      if (lastUpdateText == null) {
        break missingId;
      }

      id = R.id.matchListMoreInfo;
      ImageButton moreInfoButton = rootView.findViewById(id);
      if (moreInfoButton == null) {
        break missingId;
      }

      id = R.id.matchListNewEndedGame;
      TextView newEndedGameText = rootView.findViewById(id);
      if (newEndedGameText == null) {
        break missingId;
      }

      id = R.id.matchListNewMessage;
      ImageButton newMessageButton = rootView.findViewById(id);
      if (newMessageButton == null) {
        break missingId;
      }

      id = R.id.matchListNextPlayer;
      TextView nextPlayerText = rootView.findViewById(id);
      if (nextPlayerText == null) {
        break missingId;
      }

      id = R.id.matchListPlayers;
      TextView playersText = rootView.findViewById(id);
      if (playersText == null) {
        break missingId;
      }

      id = R.id.matchListStatus;
      TextView statusText = rootView.findViewById(id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.textViewNoMatchesFound;
      TextView noMatchesFoundText = rootView.findViewById(id);
      if (noMatchesFoundText == null) {
        break missingId;
      }

      id = R.id.textViewStartANewGame;
      TextView startNewGameText = rootView.findViewById(id);
      if (startNewGameText == null) {
        break missingId;
      }

      // The cast requires the row's root to be a ConstraintLayout, or a ClassCastException is
      // thrown even when every child is found; noMatchesFoundText moves ahead of playersText here
      // because the constructor's order differs from the lookup order.
      return new MatchListItemBinding((ConstraintLayout) rootView, cancelButton, expireText,
          expiredText, gameIdText, gameTypeText, lastUpdateText, moreInfoButton, newEndedGameText,
          newMessageButton, nextPlayerText, noMatchesFoundText, playersText, startNewGameText,
          statusText);
    }
    // getResourceName turns the numeric id into its readable resource name so the exception
    // identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
