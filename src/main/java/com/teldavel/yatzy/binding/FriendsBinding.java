/*
 * Holds typed references to one adapter_friends_cl view tree: a check box, a status image button,
 * three text views and the layout itself. inflate creates the tree and delegates to bind. bind
 * resolves each child in a fixed order and either returns a fully populated holder or throws,
 * naming the first missing id.
 */
package com.teldavel.yatzy.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.teldavel.yatzy.R;

public final class FriendsBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final TextView friendNameText;

  @NonNull
  public final ImageButton statusButton;

  /**
   * Same object as rootView; bind assigns it by casting the root rather than by looking up an id.
   */
  @NonNull
  public final ConstraintLayout itemLayout;

  @NonNull
  public final TextView friendsText;

  @NonNull
  public final TextView requestIdText;

  private FriendsBinding(@NonNull ConstraintLayout rootView, @NonNull CheckBox checkBox,
      @NonNull TextView friendNameText, @NonNull ImageButton statusButton,
      @NonNull ConstraintLayout itemLayout, @NonNull TextView friendsText,
      @NonNull TextView requestIdText) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.friendNameText = friendNameText;
    this.statusButton = statusButton;
    this.itemLayout = itemLayout;
    this.friendsText = friendsText;
    this.requestIdText = requestIdText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FriendsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that the later addView is the single place where attachment happens.
    View root = inflater.inflate(R.layout.adapter_friends_cl, parent, false);
    // Requires a non-null parent when true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FriendsBinding bind(@NonNull View rootView) {
    // Look up each required child; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.checkBoxFriends;
      // findViewById searches the root and all its descendants, so a matching id anywhere in the
      // tree satisfies the lookup.
      CheckBox checkBox = rootView.findViewById(id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.friendName;
      TextView friendNameText = rootView.findViewById(id);
      if (friendNameText == null) {
        break missingId;
      }

      id = R.id.friendStatus;
      ImageButton statusButton = rootView.findViewById(id);
      if (statusButton == null) {
        break missingId;
      }

      // No lookup happens here, so id keeps its previous value. This cast cannot trigger the
      // missing-id path, but a root that is not a ConstraintLayout throws ClassCastException.
      ConstraintLayout itemLayout = (ConstraintLayout) rootView;

      id = R.id.tvFriends;
      TextView friendsText = rootView.findViewById(id);
      if (friendsText == null) {
        break missingId;
      }

      id = R.id.tvRequestID;
      TextView requestIdText = rootView.findViewById(id);
      if (requestIdText == null) {
        break missingId;
      }

      return new FriendsBinding((ConstraintLayout) rootView, checkBox, friendNameText, statusButton,
          itemLayout, friendsText, requestIdText);
    }
    // Reached only through break, when id is the id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
