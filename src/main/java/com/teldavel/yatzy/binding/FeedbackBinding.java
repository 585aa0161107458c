/*
 * Inflates the feedback layout and binds its title, message and contact inputs, character counter
 * and send button into final fields. inflate creates the view tree and passes it to bind. bind
 * checks each id in turn and returns a binding only when all five views exist, otherwise it
 * throws. Unlike the other bindings, this one exposes no separate root-layout field; the root is
 * reached through getRoot.
 */
package com.teldavel.yatzy.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.teldavel.yatzy.R;

public final class FeedbackBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView characterCounter;

  @NonNull
  public final EditText contactInfo;

  @NonNull
  public final EditText messageInput;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final Button sendButton;

  /**
   * Only bind calls this, after all five lookups have succeeded, so every field is guaranteed
   * non-null.
   */
  private FeedbackBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView characterCounter, @NonNull EditText contactInfo,
      @NonNull EditText messageInput, @NonNull TextView titleText, @NonNull Button sendButton) {
    this.rootView = rootView;
    this.characterCounter = characterCounter;
    this.contactInfo = contactInfo;
    this.messageInput = messageInput;
    this.titleText = titleText;
    this.sendButton = sendButton;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeedbackBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater never attaches; parent only shapes layout parameters, and attaching happens
    // below through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_feedback_cl, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeedbackBinding bind(@NonNull View rootView) {
    int id;
    // Order of lookups is counter, contact info, message, title, send button. The first null
    // breaks out with its id kept in id, and later views are not checked.
    missingId: {
      id = R.id.feedbackCharacterCounter;
      TextView characterCounter = rootView.findViewById(id);
      if (characterCounter == null) {
        break missingId;
      }

      id = R.id.feedbackContactInfo;
      EditText contactInfo = rootView.findViewById(id);
      if (contactInfo == null) {
        break missingId;
      }

      id = R.id.feedbackMessage;
      EditText messageInput = rootView.findViewById(id);
      if (messageInput == null) {
        break missingId;
      }

      id = R.id.feedback_title;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.sendFeedback;
      Button sendButton = rootView.findViewById(id);
      if (sendButton == null) {
        break missingId;
      }

      // The root is cast here rather than stored separately; a layout whose root is not a
      // ConstraintLayout throws ClassCastException at this point.
      return new FeedbackBinding((ConstraintLayout) rootView, characterCounter, contactInfo,
          messageInput, titleText, sendButton);
    }
    // The id left by the failed lookup is converted to its resource name, so the exception states
    // which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
