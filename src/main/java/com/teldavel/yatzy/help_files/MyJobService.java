/*
 * Runs scheduled jobs keyed by their job id. onStartJob builds a HelperClass, reads an optional
 * time extra and reports the trigger through uploadTriggerAlarm. Then, if the notification
 * preference allows it, it dispatches on the id: the test id 0, the 48-hour alarm, the game
 * checker and the default-alarm id each have a branch, and unknown ids are reported and cancelled.
 * Game-checker paths end in requestGameChecker, which starts DataCheckerService only when the
 * username length is valid. All work runs inside onStartJob, which returns false to mark the job
 * done.
 */
package com.teldavel.yatzy.help_files;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;
import android.util.Log;

import com.teldavel.yatzy.R;
import com.teldavel.yatzy.firebase.DataCheckerService;

public class MyJobService extends JobService {

    /**
     * Static and assigned at the start of each onStartJob, so logs from the other methods rely on
     * a job having started first.
     */
    private static String TAG;

    /**
     * context and helper are set only by setParameters; onStartJob calls it before anything reads
     * them.
     */
    private Context context;
    private HelperClass helper;

    private void requestGameChecker(int eventID) {
        Log.d(TAG, "requestGameChecker");

        try {
            if (helper.isUserNameLengthValid()) {
                Log.d(TAG, "starting FirebaseDataCheckerService");

                Intent i= new Intent(context, DataCheckerService.class);

                // The extra tags the request with its source, for example "MyJob: 5" for job id 5,
                // and passes the sticky flag as false under a key taken from resources.
                i.putExtra("TAG", "MyJob: " + eventID);
                i.putExtra(getString(R.string.service_sticky), false);

                // From Android O, background apps cannot start plain services, so
                // startForegroundService is used there. That API requires the started service to
                // call startForeground shortly after starting.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(i);
                } else {
                    context.startService(i);
                }
            } else {
                Log.d(TAG, "username is to short");
            }
        } catch (Exception e) {
            Log.e(TAG, "requestGameChecker: e=" + e);
            helper.reportError("failed in requestGameChecker", e, TAG);
        }
    }

    private void setParameters() {
        try {
            context= getApplicationContext();
            helper= new HelperClass(context);
        } catch (Exception e) {
            helper.reportError("failed in setParameters", e, TAG);
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        try {
            TAG= getClass().getSimpleName();
            // failCode records the last step reached and is included in the error report below.
            // For example, a report with faultCode = 4 means the failure came after entering the
            // 48-hour branch.
            int failCode= 0, eventID= params.getJobId();
            long time = 0;
            Log.i(TAG, "onStartJob: eventID: " + eventID);

            setParameters();

            try {
                // If the key is absent, time stays 0. A failure while reading extras is reported
                // with the literal "no e" and does not stop the job.
                PersistableBundle bundle = params.getExtras();
                if (bundle.containsKey("time")) {
                    time = bundle.getLong("time");
                    Log.i(TAG, "time = " + time);
                }
            } catch (Exception e) {
                helper.reportError("failed to get extra", "no e", TAG);
            }

            // Reported for every job, before the notification preference is checked.
            helper.uploadTriggerAlarm(eventID, time, TAG);

            try {
                Log.d(TAG, "wants notification == " + helper.getPrefBoolean(context.getResources().getString(R.string.showNotificationAllowedPrefKey), true));
                // The default is true, so with no stored preference notifications are treated as
                // allowed.
                if (helper.getPrefBoolean(context.getResources().getString(R.string.showNotificationAllowedPrefKey), true)) {
                    helper.createNotificationChannels();
                    failCode = 1;

                    Log.i(TAG, "eventID = " + eventID);
                    failCode = 2;

                    // Id 0 is a test path. It cancels the 48-hour alarm's id and posts that
                    // alarm's notification at once.
                    if (eventID == 0) {
                        Log.i(TAG, "for test");
                        failCode = 3;

                        // For test
                        int testID = context.getResources().getInteger(R.integer.Alarm48h_ID);
                        Log.i(TAG, "test = " + testID);
                        helper.cancelAlarm(testID);

                        helper.createNotificationGeneral(testID, null, 0);
                    } else if (eventID == context.getResources().getInteger(R.integer.Alarm48h_ID)) {
                        // Check if it's first time...
                        Log.i(TAG, "LONGTIMEALARM, eventID = " + eventID);
                        failCode = 4;

                        Log.i(TAG, "LONGTIMEALARM, first time long time? = " + helper.getPrefBoolean(getString(R.string.LongTimeCheckPrefKey), true));

                        // Read with default false. On the first run the flag is unset, so the else
                        // branch only stores true and shows nothing. On later runs the
                        // notification is shown, counts are reset and the game checker is
                        // requested.
                        if (helper.getPrefBoolean(getString(R.string.LongTimeCheckPrefKey), false)) {
                            helper.createNotificationGeneral(eventID, null, 0);
                            helper.resetPrefsCounts();

                            requestGameChecker(eventID);
                        } else {
                            helper.setPrefBoolean(getString(R.string.LongTimeCheckPrefKey), true);
                        }
                    } else if (eventID == context.getResources().getInteger(R.integer.GameChecker_ID)) {
                        failCode = 6;
                        Log.i(TAG, "GAMECHECKER, eventID = " + eventID);

                        requestGameChecker(eventID);
                    } else if (eventID == context.getResources().getInteger(R.integer.DefaultAlarm_ID)) {
                        failCode = 8;
                        Log.i(TAG, "DefaultAlarm, eventID = " + eventID);

                        // Set default alarms
                        helper.setRepeatingAlarm(context.getResources().getInteger(R.integer.Alarm48h_ID), context.getResources().getInteger(R.integer.Alarm48h_Time), TAG);
                        failCode = 11;
                        helper.setRepeatingAlarm(context.getResources().getInteger(R.integer.GameChecker_ID), context.getResources().getInteger(R.integer.GameChecker_Time), TAG);
                    } else {
                        // If this happens then something is wrong
                        failCode = 10;
                        Log.d(TAG, "no event found for service");

                        failCode = 12;
                        helper.reportError("no service found for eventID = " + eventID, "time = " + time, TAG);

                        // unregister this one
                        helper.cancelAlarm(eventID);
                    }
                } else {
                    failCode = 14;
                    Log.d(TAG, "User does not want any notifications");
                }
            } catch (Exception e) {
                helper.reportError("failed in onStartJob, faultCode = " + failCode, e, TAG);
            }
        } catch (Exception e) {
            helper.reportError("MyJobService, onStartJob", e, TAG);
        }
        // False tells JobScheduler the work is already finished, since nothing continues on
        // another thread.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.i("MyService", "on stop job");
        // Returning true asks the system to reschedule the job if it is stopped before completing.
        return true;
    }
}
