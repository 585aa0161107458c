/*
 * Reacts to the device finishing its boot. When the stored user name has a valid length, it
 * records the trigger, resets the preference counters and schedules the default alarm from
 * resource values. Any other action is reported as an error, and a null intent or action is
 * ignored. faultTrace names the last step reached, so an exception report says where processing
 * stopped.
 */
package com.teldavel.yatzy.help_files;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.teldavel.yatzy.R;

public class MyBroadcastReceiver extends BroadcastReceiver {

    private String TAG = this.getClass().getSimpleName();

    /**
     * The system creates receivers it launches itself through a public no-argument constructor.
     */
    public MyBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i(TAG, "New broadcast Received!");

        HelperClass helper = new HelperClass(context);

        String faultTrace = null;

        try {

            faultTrace = "intent != null";

            if (intent != null && intent.getAction() != null) {

                faultTrace = "intent.getAction() != null";

                if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {

                    faultTrace = "BOOT_COMPLETED";

                    Log.d(TAG,"broadcast, faultTrace = " + faultTrace);

                    // Set the boot completed alarms

                    if (helper.isUserNameLengthValid()) {

                        // Recorded before any alarm work, so the trigger is noted even if a later
                        // step throws.
                        helper.uploadAlarmTrigger(faultTrace, 0, this.getClass().getSimpleName());


                        Log.i(TAG, "BOOT_COMPLETED, Set Alarms");

                        faultTrace = "resetPrefCounts";

                        helper.resetPrefsCounts();

                        Log.d(TAG,"broadcast, faultTrace = " + faultTrace);

                        faultTrace = "set default alarm";

                        // The alarm ID and delay are both read from integer resources.
                        helper.setAlarm(context.getResources().
                                getInteger(R.integer.DefaultAlarm_ID),
                                context.getResources().getInteger(R.integer.DefaultDelay_Time),
                                true,
                                TAG
                        );

                        Log.d(TAG,"broadcast, faultTrace = " + faultTrace);

                        faultTrace = "done setting alarm";

                    }

                    Log.d(TAG,"broadcast, faultTrace = " + faultTrace);

                } else {

                    faultTrace = "not on boot completed";

                    // Reached only for a non-null action other than boot completed, and that
                    // action is included in the report.
                    helper.reportError("broadcast was not found", "Broadcast = " + intent.getAction(), this.getClass().getSimpleName());

                }
            }

       } catch (Exception e) {

            // The message carries the last faultTrace value, showing which step of the boot
            // handling was reached before the exception.
            helper.reportError("onReceive: error, faultTrace = " + faultTrace, e, this.getClass().getSimpleName());

        }

        Log.d(TAG,"faultTrace = " + "end of activity");

    } // onReceive
}
