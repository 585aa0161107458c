/*
 * Lets the user write a feedback message of at most 200 characters, plus optional contact details,
 * and sends it to the Firebase Realtime Database. onCreate wires the views and a TextWatcher that
 * trims overlong input and keeps a remaining-character counter up to date. onClickSendFeedBack
 * builds one map from the message, contact, app version, date, user name and every stored
 * preference. It writes that map under a new push key below the feedback node for the current
 * version code, then thanks the user and closes the screen.
 */
package com.teldavel.yatzy.help_files;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.teldavel.yatzy.R;
import com.teldavel.yatzy.binding.FeedbackBinding;

import java.util.HashMap;
import java.util.Map;

public class Feedback extends myBaseActivity {

    private static String TAG;

    private EditText messageField;

    private EditText contactField;

    private TextView charCounter;

    private HelperClass helper;

    /**
     * Used by both the counter display and the trimming in the TextWatcher, and both count only
     * the characters of the message field.
     */
    private final int maxLength = 200;

    private FeedbackBinding binding;

    public void onClickSendFeedBack(View view) {

        Log.d(TAG,"sendFeedBack");

        try {

            if (view.getId() == R.id.sendFeedback) {

                // An empty message is refused with a toast and the screen stays open. A message of
                // only spaces still passes this check.
                if (messageField.getText().toString().length() > 0) {

                    Log.d(TAG, "sendFeedBack to Firebase");

                        HashMap<String, Object> data = new HashMap<>();

                        data.put("Message", messageField.getText().toString());
                        data.put("Contact", contactField.getText().toString());
                        data.put("Code", helper.getAppCodeVersion());
                        data.put("Version", helper.getAppVersionName());
                        data.put("Date", helper.getDateTimeFromMs(0));
                        data.put("User", helper.getPrefString(this.getString(R.string.namePrefKey), "no name found"));
                        // set settings

                        Log.i(TAG, "include settings");

                    Map<String, ?>  prefs = helper.getAllPreferences();

                    if(prefs != null) {

                        try {

                            for (Map.Entry<String, ?> entry : prefs.entrySet()) {

                                String key = entry.getKey();

                                Object value = entry.getValue();

                                // A preference whose value is null makes toString throw here. The
                                // inner catch reports it and the remaining preferences are left
                                // out, but the feedback is still sent.
                                Log.i(TAG, "prefs: " + key + " = " + value.toString());

                                // updateChildren treats a key that contains slashes as a path, so
                                // each preference becomes its own child under a Settings node.
                                data.put("Settings/" + key, value.toString());

                            } // for

                        } catch (Exception e) {

                            helper.reportError("onClickSendFeedback, add pref", e, TAG);

                        } // try pref

                    } else {
                        Log.i(TAG, "prefs return is null");
                    } // if pref is null

                        // push creates a new unique child key, so every report becomes its own
                        // node instead of overwriting an earlier report for the same version code.
                        DatabaseReference reportRef =
                                FirebaseDatabase.getInstance().getReference(this.getString(R.string.FirebaseFeedback)).
                                        child(String.valueOf(helper.getAppCodeVersion())).push();

                        Log.d(this.getString(R.string.FirebaseCallFinder),TAG);

                        // The write is asynchronous and has no listener, so the toast and finish
                        // below run without waiting for it.
                        reportRef.updateChildren(data);

                    Log.d(TAG, "Done reporting to Firebase");

                    helper.showToast("Thank you for your feedback!", Toast.LENGTH_LONG);

                    this.finish();


                } else {

                    helper.showToast("No text found", Toast.LENGTH_LONG);

                } // textView.getText().length() > 0

            } else {

                helper.reportError("onClickSendFeedBack", "wrong ID", TAG);

            } // if view.getId() == R.id.sendFeedBack

        } catch (Exception e) {

            helper.reportError("onClickSendFeedback", e, TAG);

        } // try

    } // onClickSendFeedBack()

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // This must come before setContentView, because window features cannot be requested once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        TAG = this.getClass().getSimpleName();

        binding = FeedbackBinding.inflate(this.getLayoutInflater());

        View view = binding.getRoot();

        setContentView(view);

        this.setFinishOnTouchOutside(true);

        Context context = this.getApplicationContext();

        this.helper = new HelperClass(context);

        charCounter = binding.characterCounter;

        messageField = binding.messageInput;

        contactField = binding.contactInfo;

        // The counter starts at the full 200 because the message field is empty.
        charCounter.setText(String.valueOf(maxLength));

        messageField.addTextChangedListener(new TextWatcher() {
            // Where the latest input ends, so that an overlong input is cut from what was just
            // typed or pasted.
            private int inputEnd;

            public void afterTextChanged(Editable s) {

                // The excess is cut in one step from the end of the new input; the cursor stays
                // behind what is kept of it.
                if (s.length() > maxLength) { // maxLength = 200

                    // un-do the input past the limit
                    s.delete(inputEnd - (s.length() - maxLength), inputEnd);

                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Recorded for afterTextChanged, which runs next. Example: with 198 characters,
                // pasting five at the end gives start 198 and count 5, so inputEnd is 203 and
                // characters 200 to 203 are removed. That deletion calls this method again, and
                // the counter settles at 0.
                inputEnd = start + count;

                charCounter.setText(String.valueOf(maxLength - s.length()));

            }
        });

    } // onCreate()

} // Feedback class
