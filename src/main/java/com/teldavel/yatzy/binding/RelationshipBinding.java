/*
 * Holds every view of the activity_relationship screen, whose root is a RelativeLayout. The views
 * are a tab host with its tab widget and content frame, three tab layouts, four list views, a
 * search input and its buttons, a progress bar, a start button and several labels. inflate, in a
 * one-argument form or with a parent and attach flag, creates the tree and calls bind. bind
 * resolves the children one at a time in a fixed order and returns the holder only when all of
 * them are found. The first absent id ends the search and is reported in a NullPointerException.
 */
package com.teldavel.yatzy.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.teldavel.yatzy.R;

public final class RelationshipBinding {
  /**
   * Typed RelativeLayout, unlike the other holders in this package, which are rooted in
   * ConstraintLayout; bind casts the root to match.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button startMatchButton;

  @NonNull
  public final EditText searchEditText;

  @NonNull
  public final ImageButton clearSearchButton;

  @NonNull
  public final ImageButton searchButton;

  @NonNull
  public final ListView friendsList;

  @NonNull
  public final ListView mePendingList;

  @NonNull
  public final ListView searchList;

  @NonNull
  public final ListView theyPendingList;

  @NonNull
  public final ProgressBar progressDialog;

  @NonNull
  public final TabHost tabHost;

  @NonNull
  public final TextView addFriendSearchText;

  @NonNull
  public final TextView challengeSearchText;

  @NonNull
  public final TextView friendsText;

  @NonNull
  public final TextView myAnswerText;

  @NonNull
  public final TextView searchText;

  @NonNull
  public final TextView theirAnswerText;

  /**
   * The three tab layouts are ConstraintLayouts found by id; they are separate objects from the
   * RelativeLayout root.
   */
  @NonNull
  public final ConstraintLayout tab1Layout;

  @NonNull
  public final ConstraintLayout tab2Layout;

  @NonNull
  public final ConstraintLayout tab3Layout;

  /**
   * Looked up by the platform id android.R.id.tabcontent, which TabHost.setup() expects on the
   * frame that holds the tab contents.
   */
  @NonNull
  public final FrameLayout tabContent;

  /**
   * Looked up by android.R.id.tabs, the id TabHost.setup() uses to find its tab widget.
   */
  @NonNull
  public final TabWidget tabs;

  /**
   * Parameter order must match the call in bind. Many parameters share a type, so a swap compiles
   * and silently binds the wrong views.
   */
  private RelationshipBinding(@NonNull RelativeLayout rootView, @NonNull Button startMatchButton,
      @NonNull EditText searchEditText, @NonNull ImageButton clearSearchButton,
      @NonNull ImageButton searchButton, @NonNull ListView friendsList,
      @NonNull ListView mePendingList, @NonNull ListView searchList,
      @NonNull ListView theyPendingList, @NonNull ProgressBar progressDialog,
      @NonNull TabHost tabHost, @NonNull TextView addFriendSearchText,
      @NonNull TextView challengeSearchText, @NonNull TextView friendsText,
      @NonNull TextView myAnswerText, @NonNull TextView searchText,
      @NonNull TextView theirAnswerText, @NonNull ConstraintLayout tab1Layout,
      @NonNull ConstraintLayout tab2Layout, @NonNull ConstraintLayout tab3Layout,
      @NonNull FrameLayout tabContent, @NonNull TabWidget tabs) {
    this.rootView = rootView;
    this.startMatchButton = startMatchButton;
    this.searchEditText = searchEditText;
    this.clearSearchButton = clearSearchButton;
    this.searchButton = searchButton;
    this.friendsList = friendsList;
    this.mePendingList = mePendingList;
    this.searchList = searchList;
    this.theyPendingList = theyPendingList;
    this.progressDialog = progressDialog;
    this.tabHost = tabHost;
    this.addFriendSearchText = addFriendSearchText;
    this.challengeSearchText = challengeSearchText;
    this.friendsText = friendsText;
    this.myAnswerText = myAnswerText;
    this.searchText = searchText;
    this.theirAnswerText = theirAnswerText;
    this.tab1Layout = tab1Layout;
    this.tab2Layout = tab2Layout;
    this.tab3Layout = tab3Layout;
    this.tabContent = tabContent;
    this.tabs = tabs;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form: inflates with no parent, so the root gets no layout parameters from a parent
   * and is not attached.
   */
  @NonNull
  public static RelationshipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RelationshipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters here. Attachment is left to the flag check
    // because inflating with true would return the parent rather than the new root, and bind needs
    // the new root itself.
    View root = inflater.inflate(R.layout.activity_relationship, parent, false);
    // A true flag with a null parent fails in addView, which is why the one-argument form passes
    // false.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a RelativeLayout for the final cast to succeed.
   */
  @NonNull
  public static RelationshipBinding bind(@NonNull View rootView) {
    // Look up each required child; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.ButtonStartMatchRelationship;
      // The search covers the root and all its descendants.
      Button startMatchButton = rootView.findViewById(id);
      if (startMatchButton == null) {
        break missingId;
      }

      id = R.id.EditTextSearchRelationship;
      EditText searchEditText = rootView.findViewById(id);
      if (searchEditText == null) {
        break missingId;
      }

      id = R.id.ImageButtonClearSearchRelationship;
      ImageButton clearSearchButton = rootView.findViewById(id);
      if (clearSearchButton == null) {
        break missingId;
      }

      id = R.id.ImageButtonSearchRelationship;
      ImageButton searchButton = rootView.findViewById(id);
      if (searchButton == null) {
        break missingId;
      }

      id = R.id.ListViewFriendsRelationship;
      ListView friendsList = rootView.findViewById(id);
      if (friendsList == null) {
        break missingId;
      }

      id = R.id.ListViewMePendingRelationship;
      ListView mePendingList = rootView.findViewById(id);
      if (mePendingList == null) {
        break missingId;
      }

      id = R.id.ListViewSearchRelationship;
      ListView searchList = rootView.findViewById(id);
      if (searchList == null) {
        break missingId;
      }

      id = R.id.ListViewTheyPendingRelationship;
      ListView theyPendingList = rootView.findViewById(id);
      if (theyPendingList == null) {
        break missingId;
      }

      id = R.id.ProgressDialogRelationship;
      ProgressBar progressDialog = rootView.findViewById(id);
      if (progressDialog == null) {
        break missingId;
      }

      // Every lookup runs on rootView, so this order only decides which missing id is reported
      // first.
      id = R.id.TabHostRelationship;
      TabHost tabHost = rootView.findViewById(id);
      if (tabHost == null) {
        break missingId;
      }

      id = R.id.TextViewAddFriendSearchRelationship;
      TextView addFriendSearchText = rootView.findViewById(id);
      if (addFriendSearchText == null) {
        break missingId;
      }

      id = R.id.TextViewChallengeSearchRelationship;
      TextView challengeSearchText = rootView.findViewById(id);
      if (challengeSearchText == null) {
        break missingId;
      }

      id = R.id.TextViewFriendsRelationship;
      TextView friendsText = rootView.findViewById(id);
      if (friendsText == null) {
        break missingId;
      }

      id = R.id.TextViewMyAnswerRelationship;
      TextView myAnswerText = rootView.findViewById(id);
      if (myAnswerText == null) {
        break missingId;
      }

      id = R.id.TextViewSearchRelationship;
      TextView searchText = rootView.findViewById(id);
      if (searchText == null) {
        break missingId;
      }

      id = R.id.TextViewTheirAnswerRelationship;
      TextView theirAnswerText = rootView.findViewById(id);
      if (theirAnswerText == null) {
        break missingId;
      }

      id = R.id.tab1Relationship;
      ConstraintLayout tab1Layout = rootView.findViewById(id);
      if (tab1Layout == null) {
        break missingId;
      }

      id = R.id.tab2Relationship;
      ConstraintLayout tab2Layout = rootView.findViewById(id);
      if (tab2Layout == null) {
        break missingId;
      }

      id = R.id.tab3Relationship;
      ConstraintLayout tab3Layout = rootView.findViewById(id);
      if (tab3Layout == null) {
        break missingId;
      }

      // Platform ids from android.R rather than the app's R; getResourceName below resolves them
      // to names in the android package.
      id = android.R.id.tabcontent;
      FrameLayout tabContent = rootView.findViewById(id);
      if (tabContent == null) {
        break missingId;
      }

      id = android.R.id.tabs;
      TabWidget tabs = rootView.findViewById(id);
      if (tabs == null) {
        break missingId;
      }

      // Reached only when all twenty-one lookups returned non-null.
      return new RelationshipBinding((RelativeLayout) rootView, startMatchButton, searchEditText,
          clearSearchButton, searchButton, friendsList, mePendingList, searchList,
          theyPendingList, progressDialog, tabHost, addFriendSearchText, challengeSearchText,
          friendsText, myAnswerText, searchText, theirAnswerText, tab1Layout, tab2Layout,
          tab3Layout, tabContent, tabs);
    }
    // Example: if tab2Relationship is absent, tab3Relationship, tabcontent and tabs are never
    // searched, and the message names tab2Relationship.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
