/*
 * Adds slide transitions around activity navigation for subclasses that extend it instead of
 * Activity. After startActivity and startActivityForResult it plays a forward slide, and after
 * finish it plays a backward slide. Each transition is applied immediately after the call it
 * follows.
 */
package com.teldavel.yatzy.help_files;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.teldavel.yatzy.R;

/**
 * Base activity that applies slide transitions when starting and finishing activities.
 */
public class myBaseActivity extends Activity {

    /**
     * Holds the subclass's simple name, assigned in onCreate and again in startActivity.
     */
    private String TAG;

    /**
     * Incoming screen slides in from the right while the current one leaves to the left.
     */
    protected void applyForwardTransition() {
        overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
    }

    protected void applyBackTransition() {
        overridePendingTransition(R.anim.slide_in_left_activity, R.anim.slide_out_right_activity);
    }

    @Override
    public void finish() {
        Log.i(TAG, "finish");
        // overridePendingTransition has to come right after finish to apply to this exit; called
        // before it, the transition would not match this close.
        super.finish();
        applyBackTransition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = getClass().getSimpleName();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        TAG= getClass().getSimpleName();

        Log.i(TAG, "startActivity");

        applyForwardTransition();
    }

    @Override
    public void startActivityForResult(Intent intent, int code) {
        // Uses the TAG set in onCreate; if called before onCreate, TAG is still null.
        Log.i(TAG, "startActivityForResult");

        super.startActivityForResult(intent, code);
        applyForwardTransition();
    }
}
