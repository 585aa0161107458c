/*
 * Binds a layout whose root is a RelativeLayout to typed fields: buttons, progress bars, text
 * views, an edit text, a list view, a spinner, several container layouts and an included layout
 * with its own binding. inflate inflates the layout and passes its root to bind, which can also
 * take an already inflated root directly. bind searches for each id in the order the fields are
 * declared and wraps the gameboardOnlineMode include in a GameBoardBinding. It calls the private
 * constructor only when every lookup succeeded. A missing id stops the search and raises a
 * NullPointerException naming it, so a caller never gets a partly filled binding.
 */
package com.teldavel.yatzy.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.teldavel.yatzy.R;

/**
 * Holds the views of the online mode layout. Only bind creates instances, so every field is
 * non-null. rootLayout and the value returned by getRoot are the same object.
 */
public final class OnlineModeBinding {
  /**
   * The constructor takes this as its own argument, separate from rootLayout, although bind passes
   * the same object for both.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout OnlineModeMainView;

  /**
   * The three progress bars, their three TextViews and the numbered RelativeLayouts are each
   * separate required lookups, so removing any single one of them from the layout makes bind
   * throw.
   */
  @NonNull
  public final ProgressBar achievementsProgressBar1;

  @NonNull
  public final ProgressBar achievementsProgressBar2;

  @NonNull
  public final ProgressBar achievementsProgressBar3;

  @NonNull
  public final TextView achievementsProgressBarText1;

  @NonNull
  public final TextView achievementsProgressBarText2;

  @NonNull
  public final TextView achievementsProgressBarText3;

  @NonNull
  public final LinearLayout chatLayout;

  @NonNull
  public final Button checkGamesFirebase;

  /**
   * Holds the binding of an included layout, built by GameBoardBinding.bind from the view found
   * under gameboardOnlineMode; the include's children are reached through this object.
   */
  @NonNull
  public final GameBoardBinding gameboardOnlineMode;

  @NonNull
  public final EditText inputChatEditText;

  @NonNull
  public final Button leaderboardOnlineButton;

  @NonNull
  public final ListView listOfMessages;

  @NonNull
  public final RelativeLayout myAchievementProgressLayout;

  @NonNull
  public final RelativeLayout myAchievementProgressLayout1;

  @NonNull
  public final RelativeLayout myAchievementProgressLayout2;

  @NonNull
  public final RelativeLayout myAchievementProgressLayout3;

  @NonNull
  public final Button myAchievementsOnlineButton;

  @NonNull
  public final LinearLayout myAchievementsOnlineButtonArea;

  @NonNull
  public final Button myFriendsOnlineButton;

  @NonNull
  public final TextView nameFieldTextView;

  @NonNull
  public final RelativeLayout rootLayout;

  /**
   * Typed as a ConstraintLayout despite its name, so only View and ViewGroup methods apply to it,
   * not ProgressBar ones.
   */
  @NonNull
  public final ConstraintLayout onlineModeProgressbar;

  @NonNull
  public final Button playOfflineOnlineButton;

  /**
   * Typed as a plain View, so the layout may give this id to a view of any class without a change
   * to the binding.
   */
  @NonNull
  public final View pressOutSideOfChatView;

  @NonNull
  public final ProgressBar progressBarUsernameCheck;

  /**
   * A RelativeLayout inside the layout, not a Dialog object; like any view, it is shown or hidden
   * through its visibility.
   */
  @NonNull
  public final RelativeLayout progressDialog;

  @NonNull
  public final TextView progressDialogLoadingTextView;

  @NonNull
  public final Button quickMatchOnlineButton;

  @NonNull
  public final Button sendChatButton;

  @NonNull
  public final RelativeLayout sendMessageLayout;

  @NonNull
  public final LinearLayout sendMessageLayout2;

  /**
   * The layout id for this button contains an underscore that this field name drops.
   */
  @NonNull
  public final Button signInButtonMergeWithGoogleAnonymously;

  @NonNull
  public final Button statisticsOnlineButton;

  @NonNull
  public final Spinner testListSpinner;

  /**
   * Called only from bind once all lookups succeed; it stores each reference and changes nothing
   * on the views.
   */
  private OnlineModeBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout OnlineModeMainView, @NonNull ProgressBar achievementsProgressBar1,
      @NonNull ProgressBar achievementsProgressBar2, @NonNull ProgressBar achievementsProgressBar3,
      @NonNull TextView achievementsProgressBarText1, @NonNull TextView achievementsProgressBarText2,
      @NonNull TextView achievementsProgressBarText3, @NonNull LinearLayout chatLayout,
      @NonNull Button checkGamesFirebase, @NonNull GameBoardBinding gameboardOnlineMode,
      @NonNull EditText inputChatEditText, @NonNull Button leaderboardOnlineButton,
      @NonNull ListView listOfMessages, @NonNull RelativeLayout myAchievementProgressLayout,
      @NonNull RelativeLayout myAchievementProgressLayout1,
      @NonNull RelativeLayout myAchievementProgressLayout2,
      @NonNull RelativeLayout myAchievementProgressLayout3,
      @NonNull Button myAchievementsOnlineButton,
      @NonNull LinearLayout myAchievementsOnlineButtonArea, @NonNull Button myFriendsOnlineButton,
      @NonNull TextView nameFieldTextView, @NonNull RelativeLayout rootLayout,
      @NonNull ConstraintLayout onlineModeProgressbar, @NonNull Button playOfflineOnlineButton,
      @NonNull View pressOutSideOfChatView, @NonNull ProgressBar progressBarUsernameCheck,
      @NonNull RelativeLayout progressDialog, @NonNull TextView progressDialogLoadingTextView,
      @NonNull Button quickMatchOnlineButton, @NonNull Button sendChatButton,
      @NonNull RelativeLayout sendMessageLayout, @NonNull LinearLayout sendMessageLayout2,
      @NonNull Button signInButtonMergeWithGoogleAnonymously,
      @NonNull Button statisticsOnlineButton, @NonNull Spinner testListSpinner) {
    this.rootView = rootView;
    this.OnlineModeMainView = OnlineModeMainView;
    this.achievementsProgressBar1 = achievementsProgressBar1;
    this.achievementsProgressBar2 = achievementsProgressBar2;
    this.achievementsProgressBar3 = achievementsProgressBar3;
    this.achievementsProgressBarText1 = achievementsProgressBarText1;
    this.achievementsProgressBarText2 = achievementsProgressBarText2;
    this.achievementsProgressBarText3 = achievementsProgressBarText3;
    this.chatLayout = chatLayout;
    this.checkGamesFirebase = checkGamesFirebase;
    this.gameboardOnlineMode = gameboardOnlineMode;
    this.inputChatEditText = inputChatEditText;
    this.leaderboardOnlineButton = leaderboardOnlineButton;
    this.listOfMessages = listOfMessages;
    this.myAchievementProgressLayout = myAchievementProgressLayout;
    this.myAchievementProgressLayout1 = myAchievementProgressLayout1;
    this.myAchievementProgressLayout2 = myAchievementProgressLayout2;
    this.myAchievementProgressLayout3 = myAchievementProgressLayout3;
    this.myAchievementsOnlineButton = myAchievementsOnlineButton;
    this.myAchievementsOnlineButtonArea = myAchievementsOnlineButtonArea;
    this.myFriendsOnlineButton = myFriendsOnlineButton;
    this.nameFieldTextView = nameFieldTextView;
    this.rootLayout = rootLayout;
    this.onlineModeProgressbar = onlineModeProgressbar;
    this.playOfflineOnlineButton = playOfflineOnlineButton;
    this.pressOutSideOfChatView = pressOutSideOfChatView;
    this.progressBarUsernameCheck = progressBarUsernameCheck;
    this.progressDialog = progressDialog;
    this.progressDialogLoadingTextView = progressDialogLoadingTextView;
    this.quickMatchOnlineButton = quickMatchOnlineButton;
    this.sendChatButton = sendChatButton;
    this.sendMessageLayout = sendMessageLayout;
    this.sendMessageLayout2 = sendMessageLayout2;
    this.signInButtonMergeWithGoogleAnonymously = signInButtonMergeWithGoogleAnonymously;
    this.statisticsOnlineButton = statisticsOnlineButton;
    this.testListSpinner = testListSpinner;
  }

  /**
   * Typed as RelativeLayout because bind casts its argument to that type before constructing.
   */
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no parent-derived layout params and stays detached
   * until the caller adds it.
   */
  @NonNull
  public static OnlineModeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachToRoot false, so the returned view is the layout root itself, which
   * bind can cast. Attaching is then done by addView, which needs a non-null parent whenever
   * attachToParent is true.
   */
  @NonNull
  public static OnlineModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_online_mode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks ids in field order and stops at the first one missing, so after that view is restored,
   * the next run may report a later missing id.
   */
  @NonNull
  public static OnlineModeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.OnlineModeMainView;
      LinearLayout OnlineModeMainView = rootView.findViewById(id);
      if (OnlineModeMainView == null) {
        break missingId;
      }

      id = R.id.achievementsProgressBar1;
      ProgressBar achievementsProgressBar1 = rootView.findViewById(id);
      if (achievementsProgressBar1 == null) {
        break missingId;
      }

      id = R.id.achievementsProgressBar2;
      ProgressBar achievementsProgressBar2 = rootView.findViewById(id);
      if (achievementsProgressBar2 == null) {
        break missingId;
      }

      id = R.id.achievementsProgressBar3;
      ProgressBar achievementsProgressBar3 = rootView.findViewById(id);
      if (achievementsProgressBar3 == null) {
        break missingId;
      }

      id = R.id.achievementsProgressBarText1;
      TextView achievementsProgressBarText1 = rootView.findViewById(id);
      if (achievementsProgressBarText1 == null) {
        break missingId;
      }

      id = R.id.achievementsProgressBarText2;
      TextView achievementsProgressBarText2 = rootView.findViewById(id);
      if (achievementsProgressBarText2 == null) {
        break missingId;
      }

      id = R.id.achievementsProgressBarText3;
      TextView achievementsProgressBarText3 = rootView.findViewById(id);
      if (achievementsProgressBarText3 == null) {
        break missingId;
      }

      id = R.id.chatLayout;
      LinearLayout chatLayout = rootView.findViewById(id);
      if (chatLayout == null) {
        break missingId;
      }

      id = R.id.checkGamesFirebase;
      Button checkGamesFirebase = rootView.findViewById(id);
      if (checkGamesFirebase == null) {
        break missingId;
      }

      id = R.id.gameboardOnlineMode;
      // Looked up as a plain View because only the nested binding built from it is kept.
      View gameboardOnlineMode = rootView.findViewById(id);
      if (gameboardOnlineMode == null) {
        break missingId;
      }
      // Built before the remaining lookups, so this work is done even when a later id turns out to
      // be missing; the result is then dropped when the exception is thrown.
      GameBoardBinding binding_gameboardOnlineMode = GameBoardBinding.bind(gameboardOnlineMode);

      id = R.id.inputChatEditText;
      EditText inputChatEditText = rootView.findViewById(id);
      if (inputChatEditText == null) {
        break missingId;
      }

      id = R.id.leaderboardOnlineButton;
      Button leaderboardOnlineButton = rootView.findViewById(id);
      if (leaderboardOnlineButton == null) {
        break missingId;
      }

      id = R.id.listOfMessages;
      ListView listOfMessages = rootView.findViewById(id);
      if (listOfMessages == null) {
        break missingId;
      }

      id = R.id.myAchievementProgressLayout;
      RelativeLayout myAchievementProgressLayout = rootView.findViewById(id);
      if (myAchievementProgressLayout == null) {
        break missingId;
      }

      id = R.id.myAchievementProgressLayout1;
      RelativeLayout myAchievementProgressLayout1 = rootView.findViewById(id);
      if (myAchievementProgressLayout1 == null) {
        break missingId;
      }

      id = R.id.myAchievementProgressLayout2;
      RelativeLayout myAchievementProgressLayout2 = rootView.findViewById(id);
      if (myAchievementProgressLayout2 == null) {
        break missingId;
      }

      id = R.id.myAchievementProgressLayout3;
      RelativeLayout myAchievementProgressLayout3 = rootView.findViewById(id);
      if (myAchievementProgressLayout3 == null) {
        break missingId;
      }

      id = R.id.myAchievementsOnlineButton;
      Button myAchievementsOnlineButton = rootView.findViewById(id);
      if (myAchievementsOnlineButton == null) {
        break missingId;
      }

      id = R.id.myAchievementsOnlineButtonArea;
      LinearLayout myAchievementsOnlineButtonArea = rootView.findViewById(id);
      if (myAchievementsOnlineButtonArea == null) {
        break missingId;
      }

      id = R.id.myFriendsOnlineButton;
      Button myFriendsOnlineButton = rootView.findViewById(id);
      if (myFriendsOnlineButton == null) {
        break missingId;
      }

      id = R.id.nameFieldTextView;
      TextView nameFieldTextView = rootView.findViewById(id);
      if (nameFieldTextView == null) {
        break missingId;
      }

      // Taken from the argument by cast instead of by id, so no null check or break is needed; id
      // still holds R.id.nameFieldTextView here, but nothing reads it before the next assignment.
      // A root that is not a RelativeLayout throws ClassCastException at this step, before the
      // later ids are checked.
      RelativeLayout rootLayout = (RelativeLayout) rootView;

      id = R.id.onlineModeProgressbar;
      ConstraintLayout onlineModeProgressbar = rootView.findViewById(id);
      if (onlineModeProgressbar == null) {
        break missingId;
      }

      id = R.id.playOfflineOnlineButton;
      Button playOfflineOnlineButton = rootView.findViewById(id);
      if (playOfflineOnlineButton == null) {
        break missingId;
      }

      id = R.id.pressOutSideOfChatView;
      View pressOutSideOfChatView = rootView.findViewById(id);
      if (pressOutSideOfChatView == null) {
        break missingId;
      }

      id = R.id.progressBarUsernameCheck;
      ProgressBar progressBarUsernameCheck = rootView.findViewById(id);
      if (progressBarUsernameCheck == null) {
        break missingId;
      }

      id = R.id.progressDialog;
      RelativeLayout progressDialog = rootView.findViewById(id);
      if (progressDialog == null) {
        break missingId;
      }

      id = R.id.progressDialogLoadingTextView;
      TextView progressDialogLoadingTextView = rootView.findViewById(id);
      if (progressDialogLoadingTextView == null) {
        break missingId;
      }

      id = R.id.quickMatchOnlineButton;
      Button quickMatchOnlineButton = rootView.findViewById(id);
      if (quickMatchOnlineButton == null) {
        break missingId;
      }

      id = R.id.sendChatButton;
      Button sendChatButton = rootView.findViewById(id);
      if (sendChatButton == null) {
        break missingId;
      }

      id = R.id.sendMessageLayout;
      RelativeLayout sendMessageLayout = rootView.findViewById(id);
      if (sendMessageLayout == null) {
        break missingId;
      }

      id = R.id.sendMessageLayout2;
      LinearLayout sendMessageLayout2 = rootView.findViewById(id);
      if (sendMessageLayout2 == null) {
        break missingId;
      }

      // The resource id keeps its underscore while the local and the field drop it, so a failure
      // here reports the underscored resource name.
      id = R.id.signInButtonMergeWithGoogle_Anonymously;
      Button signInButtonMergeWithGoogleAnonymously = rootView.findViewById(id);
      if (signInButtonMergeWithGoogleAnonymously == null) {
        break missingId;
      }

      id = R.id.statisticsOnlineButton;
      Button statisticsOnlineButton = rootView.findViewById(id);
      if (statisticsOnlineButton == null) {
        break missingId;
      }

      id = R.id.testListSpinner;
      Spinner testListSpinner = rootView.findViewById(id);
      if (testListSpinner == null) {
        break missingId;
      }

      // Argument order must match the constructor's parameter list; the root appears first and
      // again as rootLayout, between nameFieldTextView and onlineModeProgressbar.
      return new OnlineModeBinding((RelativeLayout) rootView, OnlineModeMainView,
          achievementsProgressBar1, achievementsProgressBar2, achievementsProgressBar3,
          achievementsProgressBarText1, achievementsProgressBarText2, achievementsProgressBarText3,
          chatLayout, checkGamesFirebase, binding_gameboardOnlineMode, inputChatEditText,
          leaderboardOnlineButton, listOfMessages, myAchievementProgressLayout,
          myAchievementProgressLayout1, myAchievementProgressLayout2, myAchievementProgressLayout3,
          myAchievementsOnlineButton, myAchievementsOnlineButtonArea, myFriendsOnlineButton,
          nameFieldTextView, rootLayout, onlineModeProgressbar, playOfflineOnlineButton,
          pressOutSideOfChatView, progressBarUsernameCheck, progressDialog,
          progressDialogLoadingTextView, quickMatchOnlineButton, sendChatButton, sendMessageLayout,
          sendMessageLayout2, signInButtonMergeWithGoogleAnonymously, statisticsOnlineButton,
          testListSpinner);
    }
    // Reached only by a break, so id holds the last value assigned, the one whose lookup returned
    // null. If sendChatButton were missing, the message would end with a name of the form
    // package:id/sendChatButton.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked and not declared, so callers that want to handle a missing
    // view must catch it explicitly.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
