/*
 * Applies a partial update to the Firebase Realtime Database at a path passed in through the start
 * intent, then stops itself once no work is left. onStartCommand reads the "path" and "data"
 * extras and, when the map is not empty, calls updateFirebaseData. That method's completion
 * listener, onFirebaseUpdated, reports the outcome. foregroundCount is shared by all of these:
 * each unit of work adds one before it starts and subtracts one when it is done.
 * updateForegroundCount keeps the service in the foreground while the count is positive and stops
 * it once the count reaches zero or below.
 */
package com.teldavel.yatzy.firebase;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.teldavel.yatzy.R;
import com.teldavel.yatzy.help_files.HelperClass;

import java.util.HashMap;
import java.util.Map;

public class FirebaseCorrection extends Service {

    private HelperClass helper;
    private static String TAG;
    private Context context;
    /**
     * Open units of work, starting at zero for each service instance. Example with data: 0 to 1 on
     * start, 2 for the pending write, back to 1 when onStartCommand finishes, and 0 when the write
     * completes, which stops the service.
     */
    private int foregroundCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();

        TAG = this.getClass().getSimpleName();

        Log.d(TAG, "onCreate");

        context = this;

        helper = new HelperClass(context);

    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d(TAG, "onStartCommand");

        String path;

        HashMap<String,Object> data;

        if(intent == null) {
            helper.reportError("onStartCommand","intent == null!", TAG);
            // With no intent there is nothing to apply. stopMyService pushes the count below zero,
            // so updateForegroundCount also leaves the foreground state.
            stopMyService();

        } else {
            Log.d(TAG, "got intent!");

            updateForegroundCount(1, "onStartCommand");

            if (intent.hasExtra("path")) {

                path = intent.getStringExtra("path");

                if (path != null) {
                    Log.d(TAG, "path = " + path);

                    if (intent.hasExtra("where")) {

                        Log.d(TAG, "from where = " + intent.getStringExtra("where"));

                    }

                    DatabaseReference ref = FirebaseDatabase.getInstance().getReference(path);

                    // A missing extra, or one that is not a HashMap, skips the write without a
                    // report.
                    if (intent.getSerializableExtra("data") instanceof HashMap && intent.getSerializableExtra("data") != null) {

                        data = (HashMap<String, Object>) intent.getSerializableExtra("data");

                        if (data != null) {

                            Log.d(TAG, "data.size = " + data.size());

                            if (data.size() > 0) {

                                updateFirebaseData(ref, data);

                            }
                        }

                    } // intent.getSerializableExtra("data") instanceof HashMap
                } // path != null
            }

            // This releases only the unit taken above. A write started in between still holds its
            // own unit, so the service stays up until onFirebaseUpdated releases it. With no path
            // or an empty map, the count falls back to zero here and the service stops.
            updateForegroundCount(-1, "onStartCommand");

        }

        // If the process is killed, the system does not recreate the service just to redeliver
        // this intent, so an unfinished write is not retried.
        return START_NOT_STICKY;
    }


    private void updateFirebaseData(DatabaseReference ref, HashMap<String, Object> data) {

        updateForegroundCount(1, "updateFirebaseData");

        Log.d(TAG, "updateFirebaseData: reference: " + ref.toString());

        for (Map.Entry<String, Object> entry : data.entrySet()) {
            Log.d(TAG, "updateFirebaseData: " + entry.getKey() + " = " + entry.getValue());
        }

        Log.d(TAG, this.getString(R.string.FirebaseCallFinder) + " updateFirebaseData");

        // updateChildren changes only the keys in the map and leaves the other children at this
        // path as they are. The result arrives later on the listener.
        ref.updateChildren(data)
                .addOnCompleteListener(task -> onFirebaseUpdated(ref, task));

    }

    private void onFirebaseUpdated(DatabaseReference ref, Task<Void> task) {

        // Both outcomes release the unit taken in updateFirebaseData, so a failed write still lets
        // the service stop.
        if(task.isSuccessful()) {

            Log.d(TAG, "Firebase Database successfully updated!");

            updateForegroundCount(-1, "updateFirebaseData");

            // Success is also passed to reportError, with the corrected path as its detail.
            helper.reportError("Corrected data", ref.toString(), TAG);

        } else {

            helper.reportError("unable to update database", String.valueOf(task.getException()), TAG);

            updateForegroundCount(-1, "updateFirebaseData, failed");

            helper.reportError("Corrected data failed", ref.toString(), TAG);

        } // task

    }


    @Override
    public IBinder onBind(Intent intent) {

        return null;

    }


    private void stopForegroundService() {

        Log.i(TAG, "StopMyForegroundService");

        stopForeground(true);

        stopSelf();

    }

    private void stopMyService() {

        Log.i(TAG, "myStopService");
        // update foreground service count
        updateForegroundCount(-666, "myStopService");

        stopSelf();
    }


    private void updateForegroundCount(int update, String where) {

        Log.i(TAG, "updateForegroundCount: update = " + update + ", where = " + where);

        foregroundCount = foregroundCount + update;

        Log.i(TAG, "foregroundCount = " +  foregroundCount);

        if (foregroundCount <= 0) {

            stopForegroundService();

        } else {

            if (update > 0) {

                // The same notification ID is used every time, so each new unit replaces the
                // notification text with its own "where" label instead of adding a second
                // notification.
                startForeground(context.getResources().getInteger(R.integer.foregroundCorrection),
                        helper.createForegroundNotification("Correcting: " + where).build());
            }
        }
    }


}
