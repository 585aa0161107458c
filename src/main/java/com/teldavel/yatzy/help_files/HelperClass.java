package com.teldavel.yatzy.help_files;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.teldavel.yatzy.R;
import com.teldavel.yatzy.SplashScreen;
import com.teldavel.yatzy.firebase.DataCheckerService;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/** This class handles general work like saving data, doing calculations and much more */
public class HelperClass extends Activity {

    private static String TAG;
    private DatabaseReference errorReportRef;
    private DatabaseReference usernamesRef;
    private FirebaseAuth auth;
    private Context context;
    // One network callback for the whole app, so a later checkForInternet replaces the earlier one.
    private static ConnectivityManager.NetworkCallback networkCallback;
    private static ConnectivityManager connectivityManager;

    public HelperClass() {
    }

    /**
     * TAG is static, so every instance sets it to the same simple class name. The Firebase
     * references are resolved once per instance. The no-argument constructor sets no fields and
     * leaves context null.
     */
    public HelperClass(Context context) {
        this.context = context;
        TAG = getClass().getSimpleName();
        errorReportRef = FirebaseDatabase.getInstance().getReference(this.context.getString(R.string.FirebaseErrorReport));
        usernamesRef = FirebaseDatabase.getInstance().getReference(this.context.getString(R.string.FirebaseUsernamesList));
        auth = FirebaseAuth.getInstance();
    }

    /** check if the phone is connected to the internet according to the saved status
     * @return true if connected to the internet*/
    public boolean isNetworkAvailable() {
        // Only the saved flag is read, so the answer is as fresh as the last network callback. It
        // is false before any callback has fired and on error.
        Log.i(TAG, "IsNetworkAvailable");
        try {
            boolean networkStatus = getPrefBoolean(context.getString(R.string.internetPrefKey), false);
            Log.i(TAG, "internetStatus: " + networkStatus);
            return networkStatus;
        } catch (Exception e) {
            reportError("IsNetworkAvailable", e, TAG);
            return false;
        }
    }

    /** check if the phone is connected to the internet. the old way using ConnectivityManager. the result is uploaded */
    public void checkNetworkOld() {
        // Called from onLost. "current" records the lost state. After 3000 ms the saved flag is
        // read again, and if it is still false the older getActiveNetworkInfo check can override
        // it to true. The result goes through uploadDataToFirebase, which stores it only for
        // advanced users.
        Log.i(TAG, "IsNetworkAvailable_old");
        try {
            final HashMap<String, Object> data = new HashMap<>();
            data.put("current", false);
            // check again after a delay
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                Log.i(TAG, "IsNetworkAvailable_old, timer_run_out");
                boolean networkStatus = getPrefBoolean(context.getString(R.string.internetPrefKey), false);
                Log.i(TAG, "IsNetworkAvailable_old, check with the current status: " + networkStatus);
                data.put("after delay", networkStatus);
                if (!networkStatus) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                    Log.i(TAG, "IsNetworkAvailable_old, old way to check: " + (activeNetwork != null && activeNetwork.isConnectedOrConnecting()));
                    if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                        setPrefBoolean(context.getString(R.string.internetPrefKey), activeNetwork.isConnectedOrConnecting());
                        if (isTestOrAlfaUser()) reportError("IsNetworkAvailable_old", "old way overrided onLost", TAG);
                    }
                    data.put("new (old_way)", activeNetwork != null && activeNetwork.isConnectedOrConnecting());
                }
                uploadDataToFirebase("internet connection", data, TAG);
            }, 3000);
        } catch (Exception e) {
            reportError("IsNetworkAvailable_old", e.toString(), TAG + ", " + TAG);
        }
    }

    /** sets & commit a boolean to the shared preferences.
     * set when commit is required. should be used as few times as possible because it's not good practice according to StrictMode
     * @param theKey the name of the boolean
     * @param theBoolean the new value of the boolean*/
    @SuppressLint("ApplySharedPref")
    public void setPrefBooleanCommit(String theKey, boolean theBoolean) {
        // commit() writes synchronously and blocks the calling thread, unlike apply() in
        // setPrefBoolean. Use it only when the value must be on disk before continuing.
        try {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor prefEditor = sharedPrefs.edit();
            prefEditor.putBoolean(theKey, theBoolean);
            prefEditor.commit();
            Log.i(TAG, "SetPrefBooleanCommit, key=" + theKey + ", value=" + theBoolean);
        } catch (Exception e) {
            reportError("SetPrefBooleanCommit", e, TAG);
        }
    }

    /** sets a boolean to the shared preferences
     * @param theKey the name of the boolean
     * @param theBoolean the new value of the boolean*/
    public void setPrefBoolean(String theKey, boolean theBoolean) {
        try {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor prefEditor = sharedPrefs.edit();
            prefEditor.putBoolean(theKey, theBoolean);
            prefEditor.apply();
            Log.i(TAG, "setPref, key=" + theKey + ", value=" + theBoolean);
        } catch (Exception e) {
            reportError("SetPrefBoolean", e, TAG);
        }
    }

    /** sets a long to the shared preferences
     * @param theKey the name of the long
     * @param theNewValue the new value of the long*/
    public void setPrefLong(String theKey, long theNewValue) {
        try {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor prefEditor = sharedPrefs.edit();
            prefEditor.putLong(theKey, theNewValue);
            prefEditor.apply();
            Log.i(TAG, "setPref, key=" + theKey + ", newValue=" + theNewValue);
        } catch (Exception e) {
            reportError("SetPrefLong", e, TAG);
        }
    }

    /** get a boolean from the shared preferences
     * @param theKey name of the boolean
     * @param theDefault default value of the boolean
     * @return true if the boolean is true*/
    public boolean getPrefBoolean(String theKey, boolean theDefault) {
        try {
            // A value stored under this key with a different type makes getBoolean throw, and the
            // catch then returns theDefault.
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            Log.i(TAG, "GetPrefBoolean, key=" + theKey + ", value=" + sharedPrefs.getBoolean(theKey, theDefault));
            return sharedPrefs.getBoolean(theKey, theDefault);
        } catch (Exception e) {
            reportError("GetPrefBoolean", e, TAG);
            return theDefault;
        }
    }

    /** gets all values saved in the shared preferences
     * @return a map of all saved preferences */
    public Map<String, ?> getAllPreferences() {
        // Returns null if reading fails, so callers must handle null.
        Map<String, ?> allPrefs = null;
        try {
            allPrefs = PreferenceManager.getDefaultSharedPreferences(context).getAll();
            Log.d(TAG, allPrefs.toString());
            return allPrefs;
        } catch (Exception e) {
            reportError("onTouch", e, TAG);
            return allPrefs;
        }
    }

    /** shows a toast (different ways depending on the SDK version)
     * @param theMessage the message that should be shown in the toast
     * @param length the length of the toast (short or long) */
    private void showToastMessage(final String theMessage, int length) {
        Log.i(TAG, "ShowToast: " + theMessage);
        Toast toast;
        // Below R a custom layout is inflated. From R on, custom toast views are not shown while
        // the app is in the background, so a plain text toast is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            Log.i(TAG, "Build.VERSION.SDK_INT < Build.VERSION_CODES.R");
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams") View layout = inflater.inflate(R.layout.my_toast, null);
            TextView text = layout.findViewById(R.id.my_toast_text);
            text.setText(theMessage);
            toast = new Toast(context);
            toast.setDuration(length);
            toast.setView(layout);
        } else {
            Log.i(TAG, "Build.VERSION.SDK_INT >= Build.VERSION_CODES.R");
            toast = Toast.makeText(context, theMessage, length);
        }
        toast.show();
    }

    /** (activity context) shows a toast message on the screen
     * @param theMessage the message that should be shown in the toast
     * @param length the length of the toast (short or long) */
    public void showToast(final String theMessage, final int length) {
        try {
            // Posting to the main looper lets callers on background threads, such as network and
            // Firebase callbacks, show toasts; a toast must be created on a thread with a looper.
            new Handler(Looper.getMainLooper()).post(() -> showToastMessage(theMessage, length));
        } catch (Exception e) {
            reportError("ShowToast", e, TAG);
        }
    }

    /** (activity context) shows a toast message on the screen for testers
     * @param theMessage the message that should be shown in the toast
     * @param length the length of the toast (short or long)*/
    public void showToastTester(String theMessage, int length) {
        try {
            // Only the two usernames listed here see these toasts; everyone else gets nothing.
            if (getPrefString(context.getString(R.string.namePrefKey), "").equals("Alex") ||
                    getPrefString(context.getString(R.string.namePrefKey), "").equals("Alex2")) {
                showToast(theMessage, length);
            }
        } catch (Exception e) {
            reportError("ShowToastTester", e, TAG);
        }
    }

    /** sets a string to the shared preferences
     * @param theKey the name of the string
     * @param theNewValue the new value of the string*/
    public void setPrefString(String theKey, String theNewValue) {
        try {
            Log.i(TAG, "setPref, key=" + theKey + ", newValue=" + theNewValue);
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            sharedPrefs.edit().putString(theKey, theNewValue).apply();
        } catch (Exception e) {
            reportError("SetPrefString", e, TAG);
        }
    }

    /** resets the counters for what is waiting
     * should be run after something is handled (read for example)*/
    public void resetPrefsCounts() {
        // The counts are stored as strings, so zero is written as the zero string resource and
        // readers have to parse it.
        Log.i(TAG, "resetPrefsCounts");
        try {
            setPrefString(context.getString(R.string.numberOfGamesWaitingPrefKey), context.getString(R.string.zero));
            setPrefString(context.getString(R.string.numberOfFriendRequestWaitingPrefKey), context.getString(R.string.zero));
            setPrefString(context.getString(R.string.numberOfNewChatMessageWaitingPrefKey), context.getString(R.string.zero));
        } catch (Exception e) {
            reportError("resetPrefsCounts", e, TAG);
        }
    }

    /** sets a string with a commit to the shared preferences. should be run as few time as possible according to StrictMode
     * @param theKey the name of the string
     * @param theNewValue the new value of the string*/
    @SuppressLint("ApplySharedPref")
    public void setPrefStringCommit(String theKey, String theNewValue) {
        try {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor prefEditor = sharedPrefs.edit();
            prefEditor.putString(theKey, theNewValue);
            prefEditor.commit();
            Log.i(TAG, "SetPrefStringCommit, key=" + theKey + ", value=" + theNewValue);
        } catch (Exception e) {
            reportError("SetPrefStringCommit", e, TAG);
        }
    }

    /** gets a long (number) from the shared preferences
     * @param theKey the name of the string
     * @param theDefault default value that is overwritten
     * @return the long value */
    public long getPrefLong(String theKey, long theDefault) {
        try {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            Log.i(TAG, "GetPrefLong, key=" + theKey + ", value=" + sharedPrefs.getLong(theKey, theDefault));
            return sharedPrefs.getLong(theKey, theDefault);
        } catch (Exception e) {
            reportError("GetPrefLong", e, TAG);
            return theDefault;
        }
    }

    /** gets the count of days between today and the ms time given
     * @param theMS the date in ms to check how long ago
     * @return days since the date given*/
    public long daysSince(long theMS) {
        // Counts whole days, truncated. A time 36 hours ago gives 1, and a time in the future
        // gives 0 or a negative count.
        return TimeUnit.DAYS.convert(
                System.currentTimeMillis() - theMS,
                TimeUnit.MILLISECONDS);
    }

    /** reduces the saved foreground timer by 50 ms if the total time is more than 3000 ms
     * @param theKey the key of the saved foreground timer*/
    public void reduceForegroundTimer(String theKey) {
        // theKey is the preference key of a saved timer value that is added to the
        // foreground_timeout_MS resource. Each call lowers it by 50 while the sum is above 3000.
        // Example: with a resource of 2500 and 800 saved, 3300 > 3000, so the saved value becomes
        // 750.
        Log.i(TAG, "(integer.foreground_timeout_MS + " + theKey + " > 3000) = "
                + ((context.getResources().getInteger(R.integer.foreground_timeout_MS) + getPrefLong(theKey,0)) > 3000));
        if ((context.getResources().getInteger(R.integer.foreground_timeout_MS) + getPrefLong(theKey,0)) > 3000) {
            Log.i(TAG, "total timer more than 3000");
            // Normally the value stops at 0 or just below, e.g. 30 becomes -20. Only advanced
            // users with the decrease flag set can push it further down, until the sum reaches
            // 3000.
            if ((getPrefLong(theKey, 0) > 0) || (getPrefBoolean(context.getString(R.string.v319_foreground_timer_upload_decrease_under_standard_time), false) && isAdvancedUser())) {
                // there is time to remove since the time is larger than 0
                Log.i(TAG, "reducing " + theKey);
                setPrefLong(theKey, getPrefLong(theKey, 0) - 50);
            }
        }
    }

    /** gets a String from the shared preferences
     * @param theKey the name of the string
     * @param theDefault default value that is overwritten
     * @return the string*/
    public String getPrefString(String theKey, String theDefault) {
        try {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            Log.i(TAG, "GetPrefString, key=" + theKey + ", value=" + sharedPrefs.getString(theKey, theDefault));
            return sharedPrefs.getString(theKey, theDefault);
        } catch (Exception e) {
            reportError("GetPrefString", e, TAG);
            return theDefault;
        }
    }

    /** saves the text size if it has changed
     * @param theKey the name of the saved text size
     * @param theTextSize the new text size */
    public void saveTextSize(String theKey, int theTextSize) {
        Log.d(TAG, "saveTextSize");
        // Sizes are compared as strings with a default of "0", so a first save of size 0 counts as
        // unchanged. The toast only appears when autoTextSizeUpdatePrefKey is false.
        if (!getPrefString(theKey, "0").equals(String.valueOf(theTextSize))) {
            setPrefString(theKey, String.valueOf(theTextSize));
            Log.i(TAG, "saveTextSize textSize=" + theTextSize);
            if (!getPrefBoolean(context.getString(R.string.autoTextSizeUpdatePrefKey), false)) {
                showToast("Textsize: " + theTextSize, Toast.LENGTH_SHORT);
            }
        } else {
            Log.i(TAG, "saveTextSize, same size, no saving");
        }
    }

    /** (activity) creates all channels for notifications*/
    public void createNotificationChannels() {
        // Channels exist only from O on. Calling this again is allowed: an existing channel keeps
        // its importance and user settings, and only its name and description can change, so
        // importance edits here do not reach devices that already have the channel.
        Log.d(TAG, "createNotificationChannels");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.d(TAG, "createNotificationChannels >= Oreo");
                List<NotificationChannel> myChannels = new ArrayList<>();

                Log.d(TAG, "createNotificationChannels, creating  myChannelGames");
                NotificationChannel gameChannel = new NotificationChannel
                        (context.getString(R.string.myChannelGames), context.getString(R.string.game_channel_description), NotificationManager.IMPORTANCE_DEFAULT);
                gameChannel.setDescription(context.getString(R.string.game_channel_description));
                gameChannel.enableVibration(true);
                gameChannel.enableLights(true);
                gameChannel.setShowBadge(true);
                gameChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                myChannels.add(gameChannel);

                Log.d(TAG, "createNotificationChannels, creating  myChannelFriendsChat");
                NotificationChannel friendChannel = new NotificationChannel
                        (context.getString(R.string.myChannelFriends), context.getString(R.string.friends_channel_description), NotificationManager.IMPORTANCE_LOW);
                friendChannel.setDescription(context.getString(R.string.friends_channel_description));
                friendChannel.enableVibration(true);
                friendChannel.enableLights(true);
                friendChannel.setShowBadge(true);
                friendChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                myChannels.add(friendChannel);

                Log.d(TAG, "createNotificationChannels, creating  myChannelFriendsChat");
                NotificationChannel chatChannel = new NotificationChannel
                        (context.getString(R.string.myChannelChat), context.getString(R.string.chat_channel_description), NotificationManager.IMPORTANCE_LOW);
                chatChannel.setDescription(context.getString(R.string.chat_channel_description));
                chatChannel.enableVibration(true);
                chatChannel.enableLights(true);
                chatChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                chatChannel.setShowBadge(true);
                myChannels.add(chatChannel);

                Log.d(TAG, "createNotificationChannels, creating  myChannelUpdating");
                NotificationChannel updatingChannel = new NotificationChannel
                        (context.getString(R.string.myChannelUpdating), context.getString(R.string.update_channel_description), NotificationManager.IMPORTANCE_NONE);
                updatingChannel.setDescription(context.getString(R.string.update_channel_description));
                updatingChannel.setShowBadge(false);
                updatingChannel.enableVibration(false);
                updatingChannel.enableLights(false);
                updatingChannel.setShowBadge(false);
                updatingChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                myChannels.add(updatingChannel);

                Log.d(TAG, "createNotificationChannels, creating  myChannelGeneral");
                // createNotificationGeneral posts the 48h reminder to this channel, so it is shown
                // quietly like the chat channel rather than blocked.
                NotificationChannel generalUpdate = new NotificationChannel
                        (context.getString(R.string.myChannelGeneral), context.getString(R.string.update_channel_description), NotificationManager.IMPORTANCE_LOW);
                generalUpdate.setDescription(context.getString(R.string.general_channel_description));
                generalUpdate.enableVibration(false);
                generalUpdate.enableLights(false);
                generalUpdate.setShowBadge(false);
                generalUpdate.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                myChannels.add(generalUpdate);

                NotificationManager myNotificationManager = context.getSystemService(NotificationManager.class);
                if (myNotificationManager!=null) {
                    myNotificationManager.createNotificationChannels(myChannels);
                } else {
                    reportError("checkAndCreateNotificationChannels, Updating", "notificationManager != null", TAG);
                }
            }
        } catch (Exception e) {
            reportError("createNotificationChannels", e, TAG);
        }
    }

    /** creates a notification builder for use in startForeground
     * @param theText the text that should be in the notification
     * @return  a NotificationCompat.Builder for use in startForeground method */
    public NotificationCompat.Builder createForegroundNotification(String theText) {
        // Built on the updating channel for use with startForeground. Below O the channel is
        // ignored, and PRIORITY_MIN keeps the notification low instead.
        Log.i(TAG, "createNotificationForeground");

        NotificationCompat.Builder notificationBuilder = createNotificationBuilder(context.getString(R.string.myChannelUpdating));

        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setContentTitle(context.getResources().getString(R.string.firebase_checker));
        notificationBuilder.setContentText(theText);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d(TAG, "Oreo+!");
            notificationBuilder.setChannelId(context.getString(R.string.myChannelUpdating));
        } else {
            Log.d(TAG, "Lower than Oreo!");
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_MIN);
        }

        // set cancel button
        Log.d(TAG, "Set cancel intent");
        // The cancel button sends ACTION_CANCEL to DataCheckerService. With request code 0 and the
        // same intent each time, every builder from this method shares one PendingIntent.
        Intent cancelIntent = new Intent(context, DataCheckerService.class);
        cancelIntent.putExtra("TAG", "Helper");
        cancelIntent.setAction("ACTION_CANCEL");
        PendingIntent cancelPendingIntent = PendingIntent.getService(
                context,0, cancelIntent,
                0);
        notificationBuilder.addAction(
                new NotificationCompat.Action(
                        android.R.drawable.ic_menu_close_clear_cancel,
                        context.getString(R.string.Cancel),
                        cancelPendingIntent));
        return notificationBuilder;
    }

    /** creates a notification builder with basic material for further work
     * @param theChannel the channel the notification assigned to
     * @return the notification builder to work on */
    public NotificationCompat.Builder createNotificationBuilder(String theChannel) {
        Log.d(TAG, "MyNotificationBuilder " + theChannel);

        int iconToUse = R.drawable.dice_notification;

        // setAutoCancel removes the notification when the user taps it.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, theChannel)
                .setSmallIcon(iconToUse)
                .setAutoCancel(true);

        // manually set the channelID after creation
        notificationBuilder.setChannelId(theChannel);

        return notificationBuilder;
    }

    /** creates a pending intent attached to the notification
     * @param theEvent the event ID connected to the notification that makes the app choose where to go to */
    public PendingIntent createNotificationPendingIntent(int theEvent) {
        // The action tells SplashScreen where to go: games, friends or chat. The 48h alarm, IDs of
        // 0 or less, and unknown IDs get no action and open the start page. Unknown positive IDs
        // are also reported for Test and Alfa users.
        Log.d(TAG, "NotificationTaskStackBuilderInbox");
        Intent myIntent = new Intent(context, SplashScreen.class);

        if (theEvent > 0) {
            Log.d(TAG, "eventID = " + theEvent);
            if (theEvent == context.getResources().getInteger(R.integer.GameAlarm_ID)) {
                myIntent.setAction(context.getString(R.string.FirebaseGames));
            } else if (theEvent == context.getResources().getInteger(R.integer.FriendAlarm_ID)) {
                myIntent.setAction(context.getString(R.string.FirebaseFriends));
            } else if (theEvent == context.getResources().getInteger(R.integer.ChatAlarm_ID)) {
                myIntent.setAction(context.getString(R.string.FirebaseChat));
            } else if (theEvent != context.getResources().getInteger(R.integer.Alarm48h_ID)) {
                if (isTestOrAlfaUser())
                    reportError("Notification created without receiver for", "EventID = " + theEvent, TAG);
            }// else launch the start page
        } else {
            Log.d(TAG, "eventID not larger than 0");
        }

        //Define a Stack Builder to create a new Activity stack
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        taskStackBuilder.addNextIntent(myIntent);

        // Request code 0 is used for every event. PendingIntents here differ only by action, so
        // events with the same action share one, and FLAG_UPDATE_CURRENT keeps it current.
        return taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** creates a notification for the given event
     * @param theEvent an eventID telling what alarm the call is from
     * @param theList the data that should be shown as lines in the notification
     * @param theNumber the number shown in the notification message*/
    public void createNotificationGeneral(final int theEvent, List<String> theList, int theNumber) {
        // The event ID doubles as the notification ID. A new notification for the same event
        // replaces the old one, and removeNotification and removeAlarm cancel it by that ID.
        Log.d(TAG, "CreateNotificationGeneral: eventID = " + theEvent);
        try {
            // get the NotificationBuilder
            NotificationCompat.Builder mBuilder;
            String channelID;
            if (theEvent == context.getResources().getInteger(R.integer.GameAlarm_ID)) {
                Log.d(TAG, "CreateNotificationGeneral, GameAlarm_ID");
                channelID = context.getString(R.string.myChannelGames);
                mBuilder = createNotificationBuilder(channelID);
                // theNumber selects the plural form and also fills in the count, e.g. 1 gives the
                // singular text.
                String mMessage = context.getResources().getQuantityString(R.plurals.you_have_X_matches_waiting, theNumber, theNumber);
                mBuilder.setContentText(mMessage);
            } else if (theEvent == context.getResources().getInteger(R.integer.FriendAlarm_ID)) {
                Log.d(TAG, "CreateNotificationGeneral, FriendAlarm_ID");
                channelID = context.getString(R.string.myChannelFriends);
                mBuilder = createNotificationBuilder(channelID);
                String mMessage = context.getResources().getQuantityString(R.plurals.numberOfFriendsWaitingNotification, theNumber, theNumber);
                mBuilder.setContentText(mMessage);
            } else if (theEvent == context.getResources().getInteger(R.integer.ChatAlarm_ID)) {
                Log.d(TAG, "CreateNotificationGeneral, ChatAlarm_ID");
                channelID = context.getString(R.string.myChannelChat);
                mBuilder = createNotificationBuilder(channelID);
                String mMessage = context.getResources().getQuantityString(R.plurals.you_have_X_chat_messages_waiting, theNumber, theNumber);
                mBuilder.setContentText(mMessage);
            } else if (theEvent == context.getResources().getInteger(R.integer.Alarm48h_ID)) {
                Log.d(TAG, "CreateNotificationGeneral, Alarm48h_ID");
                channelID = context.getString(R.string.myChannelGeneral);
                mBuilder = createNotificationBuilder(channelID);
                String mMessage = context.getResources().getString(R.string.long_time_since_you_played);
                mBuilder.setContentText(mMessage);
            } else {
                Log.d(TAG, "CreateNotificationGeneral, other");
                channelID = context.getString(R.string.myChannelUpdating);
                mBuilder = createNotificationBuilder(channelID);
                String mMessage = "other";
                mBuilder.setContentText(mMessage);
            }
            // Chat notifications never get inbox lines, and a null list also keeps the plain
            // single-line text.
            if (theList != null && theEvent != context.getResources().getInteger(R.integer.ChatAlarm_ID)) {
                Log.d(TAG, "CreateNotificationGeneral, eventID is not chat! --> inbox style");
                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

                Log.d(TAG, "checking dataList, dataList.size =  " + theList.size());
                for (String s : theList) {
                    Log.d(TAG, s);
                }
                Log.d(TAG, "lopping dataList");
                if (theEvent == context.getResources().getInteger(R.integer.GameAlarm_ID)) {
                    // For games the list holds pairs of name and count. ["p1", "3", "p2", "1"]
                    // gives the lines "3x p1" and "p2". A count of "1" shows just the name, and an
                    // unpaired last item is skipped.
                    for (int i = 0; i < theList.size() - 1; i = i + 2) {
                        Log.d(TAG, theList.get(i) + theList.get(i + 1));
                        inboxStyle.addLine((!theList.get(i+1).equals("1")) ? theList.get(i + 1) + "x " + theList.get(i) : theList.get(i));
                    }
                } else {
                    for (String s : theList) {
                        inboxStyle.addLine(s);
                    }
                }
                Log.d(TAG, "set inboxStyle");
                mBuilder.setStyle(inboxStyle);
            } else {
                Log.d(TAG, "CreateNotificationGeneral, eventID is ChatAlarm_ID");
            }
            mBuilder.setContentIntent(createNotificationPendingIntent(theEvent));
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Log.i(TAG, "CreateNotificationGeneral, building notification");
            if (notificationManager != null) {
                Log.d(TAG, "removing notification");
                // Any new notification clears the long-time-since-played reminder first. For the
                // 48h event itself, that ID is cancelled and then posted again.
                removeNotification(context.getResources().getInteger(R.integer.Alarm48h_ID));
                Log.d(TAG, "building notification");
                notificationManager.notify(theEvent, mBuilder.build());
            }
        } catch (Exception e) {
            reportError("CreateNotificationGeneral", e, TAG);
        }
    }

    /** creates a notification for the given event
     * @param theEvent an eventID telling what alarm the call is from
     * @param theList the data that should be shown as lines in the notification
     * @param theNumber the number shown in the notification message*/
    public void createNotificationInboxGames(int theEvent, List<String> theList, int theNumber) {
        Log.d(TAG, "CreateNotificationInboxGames: eventID=" + theEvent);
        createNotificationGeneral(theEvent, theList, theNumber);
    }

    /** hides the keyboard from the window
     * @param theView the current view */
    public void hideSoftKeyboard(View theView) {
        Log.i(TAG, "hideSoftKeyboard");
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(theView.getWindowToken(), 0);
        }
    }

    /** creates an alertdialog builder
     * @param theContext the context that should show this alertDialog
     * @return the builder that can be used for further work */
    public AlertDialog.Builder createAlertDialogBuilder(Context theContext) {
        Log.d(TAG, "alertDialogBuilder creating");
        // Uses the given context rather than the stored one, since a dialog has to be attached to
        // an activity window.
        return new AlertDialog.Builder(theContext, R.style.DialogSideSlideTheme);
    }

    /** reports an error via toast and/or Firebase for information
     * @param message The message to identify the spot
     * @param error The error message
     * @param TAG The class were the error occurred*/
    public void reportError(final String message, final Object error, String TAG) {
        // Order matters here. The error is saved locally first, so it survives when neither
        // Crashlytics nor the database can be reached. Toasts come next, then the saved reports,
        // or the new one alone, are uploaded.
        Log.i(TAG, "HelperClass");
        String e;
        try {
            // String.valueOf gives "null" for a null error, but an error object's own toString can
            // throw, which is why it is wrapped.
            e = String.valueOf(error);
        } catch (Exception f) {
            reportError("ErrorReport", f, HelperClass.TAG);
            e = "unable to convert error to string";
        }
        Log.e(TAG, "HelperClass, ErrorReport: message=" + message + ", error=" + e + ", TAG=" + TAG);
        try {
            // save the error if needed to be uploaded later when Firebase is available
            setErrorInSettings(message, e, TAG);
            Log.d(HelperClass.TAG, "creating error report!");
            // Crashlytics keys and the log line are set for every user type except Test, so Test
            // errors only reach the database.
            if (!isTestUser()) {
                FirebaseCrashlytics.getInstance().setCustomKey("Message", message);
                FirebaseCrashlytics.getInstance().setCustomKey("Error", e);
                FirebaseCrashlytics.getInstance().setCustomKey("Where", TAG);
                FirebaseCrashlytics.getInstance().setCustomKey("userType", getPrefString(context.getString(R.string.userTypePrefKey), context.getString(R.string.FirebaseStandard)));
                FirebaseCrashlytics.getInstance().log(message + ", " + e + ", " + TAG);
            }
            // Test and Alfa users see the full error text. Other users get the generic message
            // only while signed in, so a signed-out user sees no toast at all.
            if (isTestOrAlfaUser()) {
                String mMessage = "Error: " + TAG + "\n" + e + "\n" + message;
                showToast(mMessage, Toast.LENGTH_LONG);
            } else {
                if (auth.getCurrentUser() != null) {
                    String mMessage = context.getString(R.string.an_error_occurred);
                    showToast(mMessage, Toast.LENGTH_LONG);
                } else {
                    Log.d(HelperClass.TAG, "Error has benen detected and uploaded. no toast shown");
                }
            }
            // With the network there, the saved reports go up, the new one among them; without it
            // the new one is tried on its own.
            if (isNetworkAvailable()) {
                uploadOldErrorReports();
            } else {
                uploadErrorToFirebase(message, e, TAG);
            }
        } catch (Exception NewException) {
            Log.e(HelperClass.TAG, "ErrorReport, e =" + NewException);
            setErrorInSettings(message, NewException.toString(), TAG);
        }
    }

    /** signs in anonymously and uploads the error to the database*/
    private void temporaryLogInUserAndUploadErrorFirebase(final String message, final String error, final String TAG, final HashMap<String, Object> data) {
        // This runs when no user is signed in. It signs in anonymously just long enough to write
        // the report, then signs out on both the success and the failure path so the anonymous
        // session does not stay active.
        Log.d(HelperClass.TAG, "temporaryLogInUserAndUploadErrorFirebase");
        // Committed synchronously so the "not done" state is on disk before the asynchronous
        // sign-in starts.
        setPrefBooleanCommit("done uploading error report anonymous", false);
        auth.signInAnonymously()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        Log.d(HelperClass.TAG, "temporaryLogInUserAndUploadErrorFirebase, signInAnonymously:success");
                        String userType = getPrefBoolean(context.getString(R.string.updateAvailableSoftPrefKey), false) ? "old version" : "";
                        // The node path here is code " - not signed in" / TAG / message / date.
                        // The signed-in path in uploadErrorToFirebase puts the date before TAG and
                        // message.
                        DatabaseReference myRef = errorReportRef.child(userType);
                        myRef = myRef.child(getAppCodeVersion() + " - not signed in");
                        myRef = myRef.child(TAG);
                        myRef = myRef.child(message);
                        myRef = myRef.child(getDateFromMs(0));
                        myRef = myRef.push();
                        Log.d(context.getString(R.string.FirebaseCallFinder), TAG);
                        myRef.setValue(data)
                                .addOnCompleteListener(task1 -> {
                                    Log.i(HelperClass.TAG, "temporaryLogInUserAndUploadErrorFirebase, addOnCompleteListener");
                                    if (task1.isSuccessful()) {
                                        Log.i(HelperClass.TAG, "temporaryLogInUserAndUploadErrorFirebase, addOnCompleteListener, Success");
                                        if (isTestOrAlfaUser()) {
                                            showToast("error report upload!", Toast.LENGTH_SHORT);
                                        }
                                        // Setting the uploaded flag makes setErrorInSettings start
                                        // a fresh string on the next error instead of appending to
                                        // the old one.
                                        setPrefBooleanCommit(context.getString(R.string.lastErrorIsUploadedPrefKey), true);
                                    } else {
                                        Log.i(HelperClass.TAG, "temporaryLogInUserAndUploadErrorFirebase, addOnCompleteListener, No success");
                                        if (isTestOrAlfaUser()) {
                                            showToast("error report upload failed", Toast.LENGTH_SHORT);
                                        }
                                        setPrefBooleanCommit(context.getString(R.string.lastErrorIsUploadedPrefKey), false);
                                    }
                                    Log.i(HelperClass.TAG, "temporaryLogInUserAndUploadErrorFirebase, signing out");
                                    auth.signOut();
                                });
                    } else {
                        Log.e(HelperClass.TAG, "signInAnonymously:failure", task.getException());
                        setErrorInSettings("signInAnonymously task not isSuccessful", String.valueOf(task.getException()), TAG);
                        Log.i(HelperClass.TAG, "temporaryLogInUserAndUploadErrorFirebase, signing out");
                        auth.signOut();
                    }
                    // This runs as soon as the sign-in attempt completes, which can be before the
                    // setValue write above has finished.
                    setPrefBoolean("done uploading error report anonymous", true);
                });
    }

    /** upload errors to Firebase database if something went wrong
     * @param message the message of the error
     * @param error   what kind of error
     * @param TAG     the class were the error occurred */
    private void uploadErrorToFirebase(final String message, final String error, final String TAG) {
        // Signed-in users write directly; everyone else goes through the anonymous sign-in.
        // Exceptions here are only logged, never passed to reportError, since reportError itself
        // calls this method.
        Log.d(HelperClass.TAG, "upLoadErrorToFirebase");
        try {
            final HashMap<String, Object> data = new HashMap<>();
            data.put("Message", message);
            data.put("Error", error);
            data.put("Where", TAG);
            data.put("Code", getAppCodeVersion());
            data.put("Version", getAppVersionName());
            data.put("Date", getDateTimeFromMs(0));
            data.put("User", getPrefString(context.getString(R.string.namePrefKey), "no username found"));
            data.put("userType", getPrefString(context.getString(R.string.userTypePrefKey), context.getString(R.string.FirebaseStandard)));
            if (auth.getCurrentUser() != null) {
                Log.d(HelperClass.TAG, "mAuth.getCurrentUser() " + auth.getCurrentUser());
                Log.d(HelperClass.TAG, "mAuth.getUid() " + auth.getUid());
                // Reports from builds flagged as having a soft update available are kept under a
                // separate "old version" node.
                String userType = getPrefBoolean(context.getString(R.string.updateAvailableSoftPrefKey), false) ? "old version" : "";
                DatabaseReference myRef = errorReportRef.child(userType);
                myRef = myRef.child(getAppCodeVersion() + ((isTestUser()) ? " - " + context.getString(R.string.FirebaseTest) : ""));
                myRef = myRef.child(getDateFromMs(0));
                myRef = myRef.child(TAG);
                myRef = myRef.child(message);
                // push() adds a unique child, so reports with the same TAG and message on the same
                // day do not overwrite each other.
                myRef = myRef.push();
                Log.d(context.getString(R.string.FirebaseCallFinder), TAG);
                myRef.setValue(data)
                        .addOnCompleteListener(task -> {
                            Log.i(HelperClass.TAG, "ErrorReport, addOnCompleteListener");
                            if (task.isSuccessful()) {
                                Log.i(HelperClass.TAG, "ErrorReport, addOnCompleteListener, Success");
                                if (isTestOrAlfaUser()) {
                                    showToast("error report upload!", Toast.LENGTH_SHORT);
                                }
                                setPrefBooleanCommit(context.getString(R.string.lastErrorIsUploadedPrefKey), true);
                            } else {
                                Log.i(HelperClass.TAG, "ErrorReport, addOnCompleteListener, No success");
                                if (isTestUser()) {
                                    showToast("error report upload failed", Toast.LENGTH_SHORT);
                                }
                                setPrefBooleanCommit(context.getString(R.string.lastErrorIsUploadedPrefKey), false);
                            }
                        });
                Log.d(HelperClass.TAG, "Done reporting to Firebase");
            } else {
                Log.d(HelperClass.TAG, "user not logged in. let's go  anonymous!");
                temporaryLogInUserAndUploadErrorFirebase(message, error, TAG, data);
            }
        } catch (Exception e) {
            Log.e(HelperClass.TAG, "upLoadErrorToFirebase, e = " + e);
        }
    }

    /** uploads errors saved in the settings, in groups of message, error and TAG */
    public void uploadOldErrorReports() {
        Log.i(HelperClass.TAG, "uploadOldErrorReports");
        try {
            // This relies on the saved internet flag, so nothing is uploaded until the
            // checkForInternet callback has reported a connection.
            if (isNetworkAvailable()) {
                // The saved string is not cleared here. It is replaced only when
                // setErrorInSettings next runs after a completed upload has set the uploaded flag
                // to true.
                String savedErrors = getPrefString(context.getString(R.string.lastErrorPrefKey), "");
                // A length of 0 or 1 leaves nothing to upload.
                if (savedErrors.length() > 1) {
                    String[] errorParts = savedErrors.split(";");
                    Log.i(HelperClass.TAG, "listing error Start");
                    // With "B;e2;T2;A;e1;T1" the uploads happen at i = 2 and i = 5. One or two
                    // leftover parts after the last full group of three are never uploaded.
                    for (int i = 0; i < errorParts.length; i++) {
                        Log.d(HelperClass.TAG, "i = " + i + ", " + errorParts[i]);
                        // every third part ends one error report
                        if ((i + 1) % 3 == 0) {
                            Log.d(HelperClass.TAG, "uploading error: _" + errorParts[i - 2] + "_" + errorParts[i - 1] + "_" + errorParts[i] + "_");
                            uploadErrorToFirebase(errorParts[i - 2], errorParts[i - 1], errorParts[i]);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(HelperClass.TAG, "uploadOldErrorReports, e=" + e);
        }
    }

    /** uploads a failed achievement to Firebase
     * @param message the message of the failure
     * @param error   what kind of failure
     * @param TAG     the class where the failure occurred */
    public void uploadAchievementFailure(String message, String error, String TAG) {
        // Only signed-in users upload; without a user the failure is dropped. setValue has no
        // listener here, so the result of the write is never checked or recorded.
        Log.d(HelperClass.TAG, "uploadAchievementFailure");
        try {
            HashMap<String, Object> data = new HashMap<>();
            data.put("Message", message);
            data.put("Error", error);
            data.put("Where", TAG);
            data.put("Code", getAppCodeVersion());
            data.put("Version", getAppVersionName());
            data.put("Date", getDateTimeFromMs(0));
            data.put("User", getPrefString(context.getString(R.string.namePrefKey), "no username found"));
            data.put("userType", getPrefString(context.getString(R.string.userTypePrefKey), context.getString(R.string.FirebaseStandard)));
            if (auth.getCurrentUser() != null) {
                Log.d(HelperClass.TAG, "mAuth.getCurrentUser() " + auth.getCurrentUser());
                Log.d(HelperClass.TAG, "mAuth.getUid() " + auth.getUid());
                DatabaseReference myRef = errorReportRef.child("Achievement")
                        .child(String.valueOf(getAppCodeVersion()))
                        .child(TAG)
                        .child(message)
                        .child(getDateFromMs(0))
                        .push();
                Log.d(context.getString(R.string.FirebaseCallFinder), TAG);
                myRef.setValue(data);
                Log.d(HelperClass.TAG, "Done reporting to Firebase");
            }
        } catch (Exception e) {
            Log.e(HelperClass.TAG, "uploadAchievementFailure, e = " + e);
        }
    }

    /** add error to a string that should later be uploaded to Firebase when an internet connection has been established
     * @param message the message of the error
     * @param error   what kind of error
     * @param TAG     the class where the error occurred */
    public void setErrorInSettings(String message, String error, String TAG) {
        try {
            // Each error is stored as three fields joined by ";". uploadOldErrorReports splits on
            // ";" and regroups the parts by three, so a message, error or TAG that itself contains
            // ";" shifts every later group.
            String newError = message + ";" + error + ";" + TAG;
            Log.i(HelperClass.TAG, "SetErrorInSettings");
            Log.i(HelperClass.TAG, "toUpload=" + newError);

            String errorMessage;
            // The uploaded flag defaults to true, so the first error ever saved on a device starts
            // a fresh string instead of appending to nothing.
            if (getPrefBoolean(context.getString(R.string.lastErrorIsUploadedPrefKey), true)) {
                // last error has been uploaded so a new string should be created
                setPrefString(context.getResources().getString(R.string.lastErrorPrefKey), context.getString(R.string.blank));
                setPrefBoolean(context.getString(R.string.lastErrorIsUploadedPrefKey), false);
                errorMessage = newError;
            } else {
                // the last error has not been uploaded, add the new error to it
                errorMessage = newError + ";" + getPrefString(context.getResources().getString(R.string.lastErrorPrefKey), context.getString(R.string.blank));
            }
            setPrefString(context.getResources().getString(R.string.lastErrorPrefKey), errorMessage);
            Log.i(HelperClass.TAG, "SetErrorInSettings 2, message = " + errorMessage);
        } catch (Exception e) {
            reportError("SetErrorInSettings", e, HelperClass.TAG);
        }
    }

    /** report an error with the message and TAG given in swapped order
     * @param TAG The class were the error occurred
     * @param error The error message
     * @param message The message to identify the spot*/
    public void reportErrorSwapped(final String TAG, Object error, String message) {
        reportError(message, error, TAG);
    }

    /** finds the index of a row name in an array
     * @param theNumber the row name to find
     * @param theRowNames an array of all rows used for the game
     * @return the index of the row as a string, "0" if not found*/
    public String findLastMoveRow(String[] theRowNames, String theNumber) {
        // The index is returned as a string. "0" comes back both for a match at index 0 and for no
        // match or a null theNumber.
        Log.i(TAG, "FindLastMoveRow");
        try {
            for (int i = 0; i < theRowNames.length; i++) {
                if (theNumber.equals(theRowNames[i])) {
                    return String.valueOf(i);
                }
            }
        } catch (Exception e) {
            reportError("FindLastMoveRow", e, TAG);
        }
        return "0";
    }

    /** finds the row whose first column matches the given name
     * @param theGameBoard an array of all rows and columns used for the game
     * @param thePlayerName the name to find
     * @return the index of the row, 0 if not found*/
    public int findRowInt(ArrayList<ArrayList<String>> theGameBoard, String thePlayerName) {
        Log.i(TAG, "FindRowInt");
        try {
            // The search starts at row 1, so row 0 is never matched and 0 can mean not found.
            for (int j = 1; j < theGameBoard.size(); j++) {
                if (thePlayerName.equals(theGameBoard.get(j).get(0))) {
                    return j;
                }
            }
            return 0;
        } catch (Exception e) {
            reportError("FindRowInt", e, TAG);
        }
        return 0;
    }

    /** finds a String result with the ID given
     * @param thePlayerID the target row last move
     * @param theRowNames an array of all rows used for the game
     * @return the string of the row of the player last played*/
    public String findRowStringId(String thePlayerID, String[] theRowNames) {
        Log.i(TAG, "FindRowStringId");
        try {
            for (int i = 1; i < theRowNames.length; i++) {
                if (thePlayerID.equals(theRowNames[i])) {
                    return theRowNames[i];
                }
            }
            return "no last row id could be found";
        } catch (Exception e) {
            reportError("FindRowStringId", e, TAG);
        }
        return "";
    }

    /** checks the dice that should be kept or rethrown. the rest of the dice gets a random number between 1 and 6 (inclusive)
     * @param theDice               an array of ints of the dices to show
     * @param theKeepDie             an array of booleans of the dices to keep between rethrows */
    public void generateThrow(int[] theDice, boolean[] theKeepDie) {
        Log.i(TAG, "GenerateThrow");
        try {
            Random rand = new Random();
            // A first die of 0 means no throw has been made yet. Every die is then thrown and all
            // keep flags are cleared. theKeepDie must be at least as long as theDice.
            if (theDice[0] == 0) {
                // throw new values to all dies since first throw
                for (int i = 0; i < theDice.length; i++) {
                    // nextInt(6) gives 0 to 5, so dice show 1 to 6.
                    theDice[i] = rand.nextInt(6) + 1;
                    theKeepDie[i] = false;
                }
            } else {
                // only throw new values if the dies are not kept
                for (int j = 0; j < theDice.length; j++) {
                    if (!theKeepDie[j]) {
                        theDice[j] = rand.nextInt(6) + 1;
                    }
                }
            }
        } catch (Exception e) {
            reportError("GenerateThrow", e, TAG);
        }
    }

    /** retrieves the code version of the app installed
     * @return an int with the code version. Use instead of name which is a string. */
    public int getAppCodeVersion() {
        Log.i(TAG, "GetAppCodeVersion");
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Log.i(TAG,"codeVersion, pInfo.getLongVersionCode = " + pInfo.getLongVersionCode());
                // The long code goes through parseInt, so a code that does not fit in an int
                // throws and the method returns -1, the same value as any other failure.
                return Integer.parseInt(String.valueOf(pInfo.getLongVersionCode()));
            } else {
                Log.i(TAG,"codeVersion, pInfo.versionCode = " + pInfo.versionCode);
                return pInfo.versionCode;
            }
        } catch (Exception e) {
            reportError("GetAppCodeVersion", e, TAG);
            return -1;
        }
    }

    /** retrieves the name version of the app installed
     * @return an String with the name version*/
    public String getAppVersionName() {
        Log.i(TAG, "GetAppVersionName");
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            Log.i(TAG, "appVersion = " + pInfo.versionName);
            return pInfo.versionName;
        } catch (Exception e) {
            reportError("GetAppCodeName", e, TAG);
            return "";
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
    }

    /** unregisters the network callback when the activity is destroyed*/
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // networkCallback and connectivityManager are only set by checkForInternet, which must
        // have run with a non-null manager before this.
        connectivityManager.unregisterNetworkCallback(networkCallback);
    }

    /** gets a color from the resources using color id on available android systems
     * @param theColor the id of the color in colors.xml
     * @return the color required */
    public int getMyColor(int theColor) {
        Log.i(TAG, "GetMyColor, id = " + theColor);
        try {
            // From API 23 on, the color is resolved against the context's theme; older versions go
            // through ContextCompat.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return context.getResources().getColor(theColor, context.getTheme());
            } else {
                return ContextCompat.getColor(context, theColor);
            }
        } catch (Exception e) {
            reportError("GetMyColor", e, TAG);
            return ContextCompat.getColor(context, theColor);
        }
    }

    /** checks if Google Play services are available
     * @return true if Google Play services are available */
    public boolean checkPlayServices() {
        Log.i(TAG, "checkPlayServices");
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        Log.i(TAG, "checkPlayServices = " + (resultCode == ConnectionResult.SUCCESS));
        return resultCode == ConnectionResult.SUCCESS;
    }

    /** converts a date in the Firebase date format to the user's date format
     * @param theDate the date in the Firebase date format
     * @return the date in the user's format, or an empty string */
    public String convertDateFormatToUsersFormat(String theDate) {
        Log.d(TAG, "convertDateFormatToUsersFormat");
        String result = "";
        if (theDate == null) {
            return "";
        }
        try {
            if (theDate.isEmpty()) {
                return "";
            }
            String currentFormat = context.getString(R.string.FirebaseDateFormat);
            // Only the first 10 characters are parsed, so any time part is dropped.
            // FirebaseDateFormat must describe exactly those 10 characters, and a parse failure
            // gives "".
            if (theDate.length() > 10) {
                theDate = theDate.substring(0, 10);
            }
            Log.d(TAG, "convertDateFormatToUsersFormat, currentFormat = " + currentFormat);
            Log.d(TAG, "convertDateFormatToUsersFormat, dateString = " + theDate);
            Log.d(TAG, "convertDateFormatToUsersFormat, 1");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(currentFormat, Locale.getDefault());
            // Formats with the default locale's default date style.
            DateFormat usersDateFormat = DateFormat.getDateInstance();
            Log.d(TAG, "convertDateFormatToUsersFormat, 2");
            Date date = null;
            try {
                date = simpleDateFormat.parse(theDate);
            } catch (ParseException e) {
                reportError("failed to convert date format", e, TAG);
            }
            Log.d(TAG, "convertDateFormatToUsersFormat, 3");
            if (date != null) {
                result = usersDateFormat.format(date);
            }
            Log.d(TAG, "convertDateFormatToUsersFormat, result = " + result);
        } catch (Exception e) {
            reportError("convertDateFormatToUsersFormat", e, TAG);
        }
        return result;
    }

    /** creates or releases the media player for the dice sound
     * @param create true to create a new media player, false to release the given one
     * @param theMediaPlayer the current media player
     * @return the media player */
    public MediaPlayer createMyMediaPlayer(boolean create, MediaPlayer theMediaPlayer) {
        Log.i(TAG, "createMyMediaPlayer, create = " + create);
        try {
            // MediaPlayer.create returns null when the sound cannot be prepared, so callers must
            // check. When create is false, the released player is returned rather than null and
            // must not be used again.
            if (create) {
                Log.i(TAG, "createMyMediaPlayer, creating mediaplayer");
                theMediaPlayer = MediaPlayer.create(context, R.raw.rolldice);
            } else {
                Log.i(TAG, "createMyMediaPlayer, else");
                if (theMediaPlayer != null) {
                    Log.i(TAG, "createMyMediaPlayer, releasing mediaplayer");
                    theMediaPlayer.release();
                }
            }
            return theMediaPlayer;
        } catch (Exception e) {
            reportError("createMyMediaPlayer", e, TAG);
            return null;
        }
    }

    /** gets the height of the status bar
     * @return the height in pixels, 0 if not found */
    public int getStatusBarHeight() {
        try {
            // Looks up the platform's own status_bar_height dimension by name. An identifier of 0
            // means it does not exist.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int result;
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            } else {
                result = 0;
            }
            Log.i(TAG, "getStatusBarHeight result = " + result);
            return result;
        } catch (Exception e) {
            reportError("getStatusBarHeight", e, TAG);
            return 0;
        }
    }

    /** sets an alarm to be run within 0.9 to 1.1 times the given time (plus internet if wanted)
     * @param theID the ID of an event to create the user know what the alarm could contain
     * @param theTime the time for the alarm
     * @param theInternetNeeded true if the alarm needs internet to perform the work that should be done when the alarm triggers
     * @param TAG the caller of the method */
    public void setAlarm(int theID, long theTime, boolean theInternetNeeded, String TAG) {
        Log.i(HelperClass.TAG, "SetAlarm: eventID " + theID + " time " + theTime + ", internet " + theInternetNeeded);
        try {
            Log.i(HelperClass.TAG, "SetJobScheduleAlarm, ID=" + theID + ", time=" + theTime + ", internet = " + theInternetNeeded);
            ComponentName serviceComponent = new ComponentName(context, MyJobService.class);
            // The event ID is also the job ID. Scheduling the same ID again replaces the pending
            // job, and cancelAlarm and removeAlarm cancel it by that same ID.
            JobInfo.Builder builder = new JobInfo.Builder(theID, serviceComponent);
            // The window is computed with long integer math, so large times do not overflow int. A
            // time of 60000 gives a window from 54000 to 66000 ms.
            Log.i(HelperClass.TAG, "minimum time: " + 90L * theTime / 100L);
            Log.i(HelperClass.TAG, "maximum time: " + 110L * theTime / 100L);
            //Specify that job must run under certain deadline. Only allowed in jobs which are not periodic.
            //Receive callback within 0.9 to 1.1 times of specified time.
            builder.setMinimumLatency(90L * theTime / 100L).setOverrideDeadline(110L * theTime / 100L);
            PersistableBundle bundle = new PersistableBundle();
            bundle.putLong("time", theTime);

            builder.setExtras(bundle);
            // NETWORK_TYPE_NONE means the job has no network requirement; it does not mean the job
            // only runs offline.
            builder.setRequiredNetworkType(theInternetNeeded ? JobInfo.NETWORK_TYPE_ANY : JobInfo.NETWORK_TYPE_NONE);

            // feature on api 28
            if (theInternetNeeded) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    Log.i(HelperClass.TAG, "setting  EstimatedNetworkBytes");
                    // Tells the scheduler to expect about 5000 bytes down and 5 bytes up. Prefetch
                    // false marks the job as not a prefetch.
                    builder.setPrefetch(false).setEstimatedNetworkBytes(5000, 5);
                }
            }

            builder.setRequiresCharging(false);

            JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
            if (jobScheduler != null) {
                jobScheduler.schedule(builder.build());
            } else {
                reportError("SetJobScheduleAlarm", "jobScheduler==null", HelperClass.TAG);
            }
        } catch (Exception e) {
            reportError("error SetJobScheduleAlarm", e, HelperClass.TAG);
        }
        try {
            // Kept in its own try so the alarm is still logged when scheduling failed.
            uploadSetAlarm(theID, theTime, TAG);
        } catch (Exception e) {
            reportError("SetAlarm", e, HelperClass.TAG);
        }
    }

    /** sets a periodic alarm that needs internet
     * @param theID the ID of the event connected to the alarm
     * @param theTime the period of the alarm
     * @param TAG the caller of the method */
    public void setRepeatingAlarm(int theID, long theTime, String TAG) {
        try {
            Log.i(HelperClass.TAG, "SetRepeatingAlarm: eventID " + theID + ", time " + theTime);
            ComponentName serviceComponent = new ComponentName(context, MyJobService.class);
            JobInfo.Builder builder = new JobInfo.Builder(theID, serviceComponent);
            PersistableBundle bundle = new PersistableBundle();
            bundle.putLong("time", theTime);
            builder.setExtras(bundle);
            // The platform enforces a minimum period (15 minutes from N on), so shorter times are
            // stretched to it.
            builder.setPeriodic(theTime);
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            builder.setRequiresCharging(false);
            JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
            if (jobScheduler != null) {
                jobScheduler.schedule(builder.build());
            } else {
                reportError("SetJobScheduleAlarmPeriodic", "jobScheduler==null", HelperClass.TAG);
            }
        } catch (Exception e) {
            reportError("error SetJobScheduleAlarmPeriodic", e, HelperClass.TAG);
        }
        try {
            uploadSetAlarm(theID, theTime, TAG);
        } catch (Exception e) {
            reportError("SetAlarm", e, HelperClass.TAG);
        }
    }

    /** cancels an alarm given the ID of the alarm
     * @param theID the ID of an event to create the user know what the alarm could contain */
    public void cancelAlarm(int theID) {
        Log.i(HelperClass.TAG, "cancelAlarm");
        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        if (jobScheduler != null) {
            Log.i(HelperClass.TAG, "cancelAlarm, jobScheduler != null");
            // getPendingJob exists from N on. Below that, cancel is called without checking first.
            // The job listing above the check is only logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Log.i(HelperClass.TAG, "cancelAlarm, higher or equal to Android N");
                List<JobInfo> allPendingJobs = jobScheduler.getAllPendingJobs();
                Log.i(HelperClass.TAG, "cancelAlarm, jobList = " + allPendingJobs.toString());
                for (JobInfo j : allPendingJobs) {
                    Log.i(HelperClass.TAG, "cancelAlarm, jobID = " + j.getId());
                }
                if (jobScheduler.getPendingJob(theID) != null) {
                    Log.i(HelperClass.TAG, "cancelAlarm, alarm exists, let's cancel it!");
                    jobScheduler.cancel(theID);
                }
            } else {
                try {
                    Log.i(HelperClass.TAG, "cancelAlarm, cancel alarm");
                    jobScheduler.cancel(theID);
                } catch (Exception e) {
                    reportError("cancelAlarm", e, HelperClass.TAG);
                }
            }
        }
    }

    /** removes the alarm given. also cancels the notification if existing
     * @param theEvent the event connected to the alarm */
    public void removeAlarm(int theEvent) {
        Log.d(TAG, "RemoveAlarm");
        // The notification is cancelled first, using the same ID as the job.
        removeNotification(theEvent);
        Log.i(TAG, "RemoveAlarm, Remove alarm with ID = " + theEvent);
        JobScheduler js = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
        if (js != null) {
            js.cancel(theEvent);
        } else {
            reportError("RemoveAlarm", "js==null", TAG);
        }
    }

    /** removes all alarms and their notifications */
    public void removeAllAlarms() {
        Log.i(TAG, "removeAllAlarms");
        removeAlarm(context.getResources().getInteger(R.integer.Alarm48h_ID));
        removeAlarm(context.getResources().getInteger(R.integer.ChatAlarm_ID));
        removeAlarm(context.getResources().getInteger(R.integer.GameAlarm_ID));
        removeAlarm(context.getResources().getInteger(R.integer.FriendAlarm_ID));
    }

    /** removes the alarm notification (if one exist)
     * @param theEvent the alarm in question */
    public void removeNotification(int theEvent) {
        Log.i(HelperClass.TAG, "RemoveNotification eventID = " + theEvent);
        try {
            NotificationManager nMgr = (NotificationManager) context.getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
            if (nMgr != null) {
                nMgr.cancel(theEvent);
            } else {
                reportError("RemoveNotification", "nMgr==null", HelperClass.TAG);
            }
        } catch (Exception e) {
            reportError("RemoveNotification", e, HelperClass.TAG);
        }
    }

    /** finds the player who should have the next turn
     * @param theGameBoard an array consisting of player names and the moves per row
     * @param thePlayer the current player
     * @return return a string with what player gets next turn
     */
    public String checkNextPlayer(ArrayList<ArrayList<String>> theGameBoard, int thePlayer) {
        // thePlayer is the current player's column in the name row, counted from 1. Row 0 holds
        // player names from column 1 up to the first blank cell. For each player, every row whose
        // cell in that column is not blank counts as a taken turn, including row 0 itself.
        Log.i(TAG, "CheckNextPlayer");
        Log.i(TAG, "player2: " + thePlayer);
        try {
            //how many rounds each player has made
            List<Integer> playerRounds = new ArrayList<>();
            int row = 1;
            //for each player add 0 to the list
            while ((row < theGameBoard.get(0).size()) && !theGameBoard.get(0).get(row).equals(context.getString(R.string.blank))) {
                Log.i(TAG, "players: " + theGameBoard.get(0).get(row));
                playerRounds.add(0);
                //count rounds for this player
                for (ArrayList<String> column : theGameBoard) {
                    if (!column.get(row).equals(context.getString(R.string.blank))) {
                        int r = row - 1;
                        playerRounds.set(r, playerRounds.get(r) + 1);
                    }
                }
                row++;
            }

            // With no players the list is empty, Collections.min throws, and the catch falls
            // through to returning the current player.
            Log.i(TAG, "CheckNextPlayer, players.size() = " + playerRounds.size());
            for (int i = 0; i < playerRounds.size(); i++) {
                Log.i(TAG, "Taken turns by " + theGameBoard.get(0).get(i + 1) + " = " + playerRounds.get(i));
            }

            //find the smallest number of turns taken by any player
            int minTurn = Collections.min(playerRounds);
            Log.i(TAG, "CheckNextPlayer, minTurn = " + minTurn);
            //if the active player has the least turns, then that player is next
            //if not, then search among the other players, starting after the active player
            if (playerRounds.get(thePlayer - 1).equals(minTurn)) {
                return theGameBoard.get(context.getResources().getInteger(R.integer.NAME_ROW)).get(thePlayer);

            } else {
                //find next player with least turns
                int tmpPlayer = thePlayer;
                // This walks forward from the current player and wraps past the last one. With 3
                // players, counts [5, 4, 4] and current player 1, player 2 is checked first and
                // chosen.
                for (int i = 1; i <= playerRounds.size(); i++) {
                    tmpPlayer++;
                    //start from the first player again if needed
                    if (tmpPlayer > playerRounds.size()) {
                        tmpPlayer = tmpPlayer - playerRounds.size();
                    }
                    Log.i(TAG, i + ": np " + tmpPlayer + " = " + theGameBoard.get(context.getResources().getInteger(R.integer.NAME_ROW)).get(tmpPlayer));
                    if (playerRounds.get(tmpPlayer - 1).equals(minTurn)) {
                        Log.i(TAG, i + ": next player is " + theGameBoard.get(context.getResources().getInteger(R.integer.NAME_ROW)).get(tmpPlayer));
                        return theGameBoard.get(context.getResources().getInteger(R.integer.NAME_ROW)).get(tmpPlayer);
                    }
                }
            }
        } catch (Exception e) {
            reportError("CheckNextPlayer", e, TAG);
        }
        // Fallback for errors: the current player keeps the turn.
        return theGameBoard.get(context.getResources().getInteger(R.integer.NAME_ROW)).get(thePlayer);
    }

    /** get row height adapted to the screen according to number of rows to be used in a LinearLayout.
     * @param theHeight the height available
     * @param theRows the rows to be used in theHeight
     * @return int array telling the height available for each row, and how much extra height is available
     */
    public int[] adaptHeight(int theHeight, int theRows) {
        Log.i(TAG, "AdaptHeight");
        Log.d(TAG, "step0 totalHeight = " + theHeight + ", numberOfRows = " + theRows);
        try {
            // Zero rows throws ArithmeticException, and the method then returns {0, 0}.
            int stepHeightTemp = theHeight / theRows;     // screen height divided by number of rows
            Log.d(TAG, "step1 rowHeightTemp = " + stepHeightTemp);
            // Half an average row is removed before dividing, which leaves spare height. Example:
            // 1000 px and 10 rows gives 1000/10 = 100, then (1000 - 50)/10 = 95 per row and an
            // excess of 50.
            int stepHeight = (theHeight - stepHeightTemp/2) / theRows;
            Log.d(TAG, "step2 rowHeight = " + stepHeight);
            Log.d(TAG, "step2 rowHeight * numberOfRows = " + stepHeight + " * " + theRows + " = " + stepHeight * theRows);
            int excessHeight = theHeight - stepHeight * theRows;
            // This keeps half the excess even. 50/2 = 25 is odd, so the excess becomes 49 (49/2 =
            // 24), and rows times height plus excess is then one pixel less than theHeight. For
            // 1000 px and 7 rows: 142, (1000 - 71)/7 = 132, excess 76, half 38 is even, so nothing
            // changes.
            if ((excessHeight / 2) % 2 != 0) {
                Log.d(TAG, "step2.5 rowHeightDiff = " + excessHeight);
                Log.d(TAG, "step2.5 adjust diff");
                excessHeight -= 1;
            }
            Log.d(TAG, "step3 rowHeightDiff = " + excessHeight);
            Log.d(TAG, "step3 rowHeight * numberOfRows + rowHeightDiff = " + (stepHeight * theRows+ excessHeight));
            return new int[]{stepHeight, excessHeight};
        } catch (Exception e) {
            reportError("AdaptHeight", e, TAG);
        }
        return new int[]{0, 0};
    }

    /** creates the gameBoard where all moves, players and information needed is saved in rows and columns
     * @param theRowNames an array of all rows used for the game
     * @return an arraylist ready to receive moves from players*/
    public ArrayList<ArrayList<String>> createGameBoard(String[] theRowNames) {
        Log.i(TAG, "CreateGameBoard");
        // Every row gets its name in cell 0 and four empty player cells, so a board holds at most
        // four players. checkNextPlayer and calculateSums address players by cells 1 to 4.
        ArrayList<ArrayList<String>> gameBoard = new ArrayList<>();
        try {
            //add every row in the game
            for (int i = 0; i < theRowNames.length; i++) {
                //adds a new arrayList for each row
                gameBoard.add(new ArrayList<>());
                //set the name of the row first in that row
                gameBoard.get(i).add(theRowNames[i]);
                gameBoard.get(i).add("");
                gameBoard.get(i).add("");
                gameBoard.get(i).add("");
                gameBoard.get(i).add("");
            }
            gameBoard.get(context.getResources().getInteger(R.integer.BONUS_ROW)).set(0, gameBoard.get(context.getResources().getInteger(R.integer.BONUS_ROW)).get(0));
        } catch (Exception e) {
            reportError("CreateGameBoard", e, TAG);
        }
        return gameBoard;
    }

    /** calculates the upper sum, the bonus and the total sum for each player on the game board
     * @param numberOfPlayers the number of players in the game
     * @param theGameBoard an array of all rows and columns used for the game
     * @return the game board with the sums filled in
     */
    public ArrayList<ArrayList<String>> calculateSums(int numberOfPlayers, ArrayList<ArrayList<String>> theGameBoard) {
        Log.i(TAG, "CalculateSums, numberOfPlayers = " + numberOfPlayers + ", gameBoard.size = " + theGameBoard.size());
        for (int player = 1; player <= numberOfPlayers; player++) {
            try {
                // A board with more than 20 rows is treated as Maxi Yatzy. Four of each face then
                // becomes the par for each upper row, and the Maxi bonus threshold and bonus
                // points apply.
                boolean maxi = theGameBoard.size() > 20;
                boolean allFirstBoxesSelected = true;
                int upperSum = 0;
                int sumForBonus = 0;
                // In upper rows 1 to 6, face i has a par of 3*i (4*i for Maxi). sumForBonus adds
                // each row's difference from par, and a crossed-out row counts as the full par
                // missed. Example: 12 in row 3 adds +3 and crossing out row 2 adds -6, which is
                // shown as "(-3)".
                try {
                    //the rows one to six
                    for (int i = 1; i <= 6; i++) {
                        String checkPosition = theGameBoard.get(i).get(player);
                        if (checkPosition.equals(context.getString(R.string.blank))) {
                            allFirstBoxesSelected = false;
                        } else {
                            //compare the points with the points needed for the bonus in that row
                            if (checkPosition.equals(context.getString(R.string.no_points))) {
                                sumForBonus += -i * (maxi ? 4 : 3);
                            } else {
                                upperSum += Integer.parseInt(theGameBoard.get(i).get(player));
                                sumForBonus += Integer.parseInt(theGameBoard.get(i).get(player)) - (maxi ? 4 : 3) * i;
                            }
                        }
                    }
                } catch (Exception e) {
                    // A non-numeric cell stops the loop, keeping the sums counted so far.
                    Log.d(TAG, "CalculateSums: bonusSum: e=" + e);
                }

                int totalSum = upperSum;
                try {
                    // The bonus is awarded once the upper sum reaches the threshold resource.
                    // Otherwise "---" is shown when all six upper rows are filled, or the distance
                    // from par in parentheses while some are still open, e.g. "(+3)".
                    theGameBoard.get(context.getResources().getInteger(R.integer.UPPER_SUM_ROW)).set(player, String.valueOf(upperSum));
                    //set bonus row
                    if (upperSum >= (maxi ? context.getResources().getInteger(R.integer.ToGetBonusMaxiYatzy) : context.getResources().getInteger(R.integer.ToGetBonusYatzy))) {
                        //bonus has been reached
                        theGameBoard.get(context.getResources().getInteger(R.integer.BONUS_ROW)).set(player, maxi ? context.getString(R.string.PointsBonusMaxiYatzy): context.getString(R.string.PointsBonusYatzy));
                        totalSum += Integer.parseInt(maxi ? context.getString(R.string.PointsBonusMaxiYatzy) : context.getString(R.string.PointsBonusYatzy));
                    } else {
                        if (allFirstBoxesSelected) {
                            //all upper rows are selected and no bonus has been reached
                            theGameBoard.get(context.getResources().getInteger(R.integer.BONUS_ROW)).set(player, "---");
                        } else {
                            //show how far from the bonus the player is
                            theGameBoard.get(context.getResources().getInteger(R.integer.BONUS_ROW)).set(player, "(" + (sumForBonus > 0 ? "+" : "") + sumForBonus + ")");
                        }
                    }
                } catch (Exception e) {
                    reportError("CalculateSums: sumForBonus", e, TAG);
                }

                // Rows 7 and 8 are not summed. Lower rows run from 9 to the second-to-last row,
                // because the last row receives the total. Blank and no_points cells add nothing.
                try {
                    //add the lower rows, up to the total row
                    for (int i = 9; i < theGameBoard.size() - 1; i++) {
                        String checkPosition = theGameBoard.get(i).get(player);
                        Log.d(TAG, "checkPosition = " + checkPosition);
                        if (!(checkPosition.equals(context.getString(R.string.blank)) || checkPosition.equals(context.getResources().getString(R.string.no_points)))) {
                            totalSum += Integer.parseInt(theGameBoard.get(i).get(player));
                        }
                    }
                } catch (Exception e) {
                    reportError("CalculateSums: total", e, TAG);
                }

                try {
                    String totalSumString = String.valueOf(totalSum);
                    theGameBoard.get(theGameBoard.size() - 1).set(player, totalSumString);
                } catch (Exception e) {
                    reportError("CalculateSums totalSumString", e, TAG);
                }
            } catch (Exception e) {
                reportError("CalculateSums", e, TAG);
                // A failure outside the inner blocks stops the sums for all later players as well.
                break;
            }
        }
        return theGameBoard;
    }

    /** get the date of the current or a given time
     * @param theMS use other ms or 0 to use the current time
     * @return the date as a string*/
    public String getDateFromMs(long theMS) {
        Log.d(TAG, "getDateFromMS, ms = " + theMS);
        try {
            Calendar myCalender = Calendar.getInstance();
            // Locale.US keeps the digits independent of the user's locale, and the Firebase time
            // zone makes dates the same on every device.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(context.getString(R.string.FirebaseDateTimeFormat), Locale.US);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone(context.getResources().getString(R.string.TimeZoneFirebase)));

            // theMS 0 means now, so the epoch itself cannot be requested. The substring below
            // assumes FirebaseDateTimeFormat starts with a 10-character date; a shorter result
            // throws and gives "no date found".
            if (theMS != 0) myCalender.setTimeInMillis(theMS);
            // 0-9 date
            return (simpleDateFormat.format(myCalender.getTime())).substring(0, 10);
        } catch (Exception e) {
            reportError("getDateFromMS", e, TAG);
        }
        return "no date found";
    }

    /** get the date and time of the current or a given time
     * @param theMS use other ms or 0 to use the current time
     * @return the date and time as a string*/
    public String getDateTimeFromMs(long theMS) {
        Log.d(TAG, "getDateFromMS, ms = " + theMS);
        try {
            Calendar myCalender = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(context.getString(R.string.FirebaseDateTimeFormat), Locale.US);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone(context.getResources().getString(R.string.TimeZoneFirebase)));

            if (theMS != 0) myCalender.setTimeInMillis(theMS);
            return simpleDateFormat.format(myCalender.getTime());
        } catch (Exception e) {
            reportError("getDateTimeFromMS", e, TAG);
        }
        return "no date time found";
    }

    /** get the time of the current or a given time
     * @param theMS use other ms or 0 to use the current time
     * @return the time as a string*/
    public String getTimeFromMs(long theMS) {
        Log.d(TAG, "getTimeFromMS, ms = " + theMS);
        try {
            Calendar myCalender = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(context.getString(R.string.FirebaseDateTimeFormat), Locale.US);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone(context.getResources().getString(R.string.TimeZoneFirebase)));

            // The time part is taken from index 11 onward, after the 10-character date and one
            // separator.
            if (theMS != 0) myCalender.setTimeInMillis(theMS);
            // from 11: time
            return (simpleDateFormat.format(myCalender.getTime())).substring(11);
        } catch (Exception e) {
            reportError("getTimeFromMS", e, TAG);
        }
        return "no time found";
    }

    /** clears shared preferences
     */
    public void clearAllPref() {
        Log.i(HelperClass.TAG, "ClearAllPref");
        try {
            if (context != null) {
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                if (sharedPrefs != null) {
                    SharedPreferences.Editor prefEditor = sharedPrefs.edit();
                    if (prefEditor != null) {
                        prefEditor.clear().apply();
                    } else {
                        reportError("ClearAllPref", "prefEditor == null", HelperClass.TAG);
                    }
                } else {
                    reportError("ClearAllPref", "sharedPrefs == null", HelperClass.TAG);
                }
            } else {
                reportError("ClearAllPref", "context == null", HelperClass.TAG);
            }
        } catch (Exception e) {
            reportError("ClearAllPref", e, HelperClass.TAG);
        }
    }

    /** clears shared preferences with commit()
     * should be used as few times as possible according to StrictMode
     */
    @SuppressLint("ApplySharedPref")
    public void clearAllPrefCommit() {
        Log.i(HelperClass.TAG, "ClearAllPref");
        try {
            if (context != null) {
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                if (sharedPrefs != null) {
                    SharedPreferences.Editor prefEditor = sharedPrefs.edit();
                    if (prefEditor != null) {
                        prefEditor.clear().commit();
                    } else {
                        reportError("ClearAllPref", "prefEditor == null", HelperClass.TAG);
                    }
                } else {
                   reportError("ClearAllPref", "sharedPrefs == null", HelperClass.TAG);
                }
            } else {
                reportError("ClearAllPref", "context == null", HelperClass.TAG);
            }
        } catch (Exception e) {
            reportError("ClearAllPref", e, HelperClass.TAG);
        }
    }

    /** uploads data about a set alarm
     * @param theEvent an eventID telling what alarm the call is from
     * @param theTime   time used to set the alarm
     * @param TAG     the caller of the method  */
    public void uploadSetAlarm(final int theEvent, final long theTime, String TAG) {
        Log.i(HelperClass.TAG, "uploadSetAlarm");
        try {
            Log.i(HelperClass.TAG, "eventID = " + theEvent + ", time = " + theTime + ", tag = " + TAG);
            HashMap<String, Object> data = new HashMap<>();
            String childKey = getTimeFromMs(0) + " " + context.getString(R.string.FirebaseSet) + " " + TAG;
            String childValue = "ID: " + theEvent + " " + theTime + "ms";
            data.put(childKey, childValue);
            uploadDataToFirebase(context.getString(R.string.FirebaseAlarms), data, "");
        } catch (Exception e) {
            reportError("uploadSetAlarm", "no e", HelperClass.TAG);
        }
    }

    /** uploads data about a triggered alarm
     * @param theEvent an eventID telling what alarm the call is from
     * @param theTime time used set or received
     * @param TAG     the caller of the method  */
    public void uploadTriggerAlarm(int theEvent, long theTime, String TAG) {
        Log.i(HelperClass.TAG, "uploadTriggerAlarm");
        try {
            // Skipped when the saved name fails isUserNameLengthValid. uploadAlarmTrigger below
            // has no such check and accepts any event object.
            if (isUserNameLengthValid()) {
                Log.i(HelperClass.TAG, "eventID = " + theEvent + ", time = " + theTime + ", tag = " + TAG);

                HashMap<String, Object> data = new HashMap<>();
                String childKey = getTimeFromMs(0) + " " + context.getString(R.string.FirebaseTrigger) + " " + TAG;
                String childValue = theEvent + " " + theTime;
                data.put(childKey, childValue);
                uploadDataToFirebase(context.getString(R.string.FirebaseAlarms), data, "");
            } else {
                Log.i(HelperClass.TAG, "name to short");
            }
        } catch (Exception e) {
            reportError("uploadTriggerAlarm", "no e", HelperClass.TAG);
        }
    }

    /** uploads data about a triggered alarm
     * @param theEvent an eventID telling what alarm the call is from
     * @param theTime   time used to set or received
     * @param TAG     the caller of the method  */
    public void uploadAlarmTrigger(Object theEvent, long theTime, String TAG) {
        Log.i(HelperClass.TAG, "uploadAlarmTrigger");
        try {
                Log.i(HelperClass.TAG, "eventID = " + theEvent + ", tag = " + TAG);
                HashMap<String, Object> data = new HashMap<>();
                String childKey = getTimeFromMs(0) + " " + context.getString(R.string.FirebaseTrigger) + " " + TAG;
                String childValue = theEvent + " " + theTime;
                data.put(childKey, childValue);
                uploadDataToFirebase(context.getString(R.string.FirebaseAlarms), data, "");
        } catch (Exception e) {
            reportError("uploadTriggerAlarm", "no e", HelperClass.TAG);
        }
    }

    /** Uploads to Firebase database when a username is checked or created
     * @param theUser the user name that is requested
     * @param TAG classname of the caller method
     * @param oldName the old user name, empty when the name is only checked*/
    public void uploadUserCreation(String theUser, String TAG, String oldName)  {
        Log.i(HelperClass.TAG, "uploadUserCreatetion triedNick = " + theUser);
        try {
            HashMap<String, Object> tempUsernameData = new HashMap<>();
            // An empty oldName marks a name check: the name maps to its lowercase form under the
            // check node. Otherwise it maps to the old name under the create node. oldName must
            // not be null.
            if (oldName.equals("")) {
                tempUsernameData.put(theUser, theUser.toLowerCase());
            } else {
                tempUsernameData.put(theUser, oldName);
            }

            uploadDataToFirebase(context.getString(R.string.FirebaseUsername) + "/" +
                            (oldName.equals("") ? context.getString(R.string.FirebaseUsernameCheck) : context.getString(R.string.FirebaseUsernameCreate)),
                    tempUsernameData, TAG);
        } catch (Exception NewException) {
            reportError("uploadTriggerAlarm", "no e", HelperClass.TAG);
        }
    }

    /**
     * @return return if the user is Alfa, Beta or Test (not standard)   */
    public boolean isAdvancedUser() {
        // A missing user type counts as standard.
        String whatUserType = getPrefString(context.getString(R.string.userTypePrefKey), context.getString(R.string.FirebaseStandard));
        Log.i(TAG, "userIsNotStandard: " + (whatUserType.equals(context.getString(R.string.FirebaseAlfa)) || whatUserType.equals(context.getString(R.string.FirebaseBeta)) || whatUserType.equals(context.getString(R.string.FirebaseTest))));
        return whatUserType.equals(context.getString(R.string.FirebaseAlfa)) || whatUserType.equals(context.getString(R.string.FirebaseBeta)) || whatUserType.equals(context.getString(R.string.FirebaseTest));
    }

    /**
     * @return return true if user type is correct  */
    public boolean isUserTypeLengthValid() {
        Log.d(TAG, "userTypeLengthIsCorrect");
        return getPrefString(context.getString(R.string.userTypePrefKey), "").length() >= 3 &&
                (!getPrefString(context.getString(R.string.namePrefKey), "").equals(context.getString(R.string.no_user_found)));
    }

    /**
     * @return return true if user has a correct name length
     */
    public boolean isUserNameLengthValid() {
        Log.d(TAG, "checkUserNameLength");
        return getPrefString(context.getString(R.string.namePrefKey), "").length() >= Integer.parseInt(context.getString(R.string.minCharacterUsername))
                && getPrefString(context.getString(R.string.namePrefKey), "").length() <= Integer.parseInt(context.getString(R.string.maxCharacterUsername));
    }

    /** check what type the user is
     * @return true for test user */
    public boolean isTestUser() {
        String whatUserType = getPrefString(context.getString(R.string.userTypePrefKey), context.getString(R.string.FirebaseStandard));
        Log.i(TAG, "userIsTest = " + (whatUserType.equals(context.getString(R.string.FirebaseTest))));
        return whatUserType.equals(context.getString(R.string.FirebaseTest));
    }

    /** return if the user is Test or Alfa
      * @return true if user is Test or Alfa   */
    public boolean isTestOrAlfaUser() {
        String whatUserType = getPrefString(context.getString(R.string.userTypePrefKey), context.getString(R.string.FirebaseStandard));
        Log.i(TAG, "userIsTestOrAlfa = " + (whatUserType.equals(context.getString(R.string.FirebaseTest))));
        return (whatUserType.equals(context.getString(R.string.FirebaseTest)) || whatUserType.equals(context.getString(R.string.FirebaseAlfa)));
    }

    /** check if chat is allowed for the user type
     * @return true if chat can be used   */
    public boolean getChatStatus() {
        Log.d(TAG, "getChatStatus");
        try {
            boolean appChatFunc;
            String userType = getPrefString(context.getResources().getString(R.string.userTypePrefKey), context.getString(R.string.FirebaseStandard));
            Log.d(TAG, "getChatStatus userType " + userType);
            // Test users share the Alfa chat flag, and an unknown user type never gets chat.
            if (context.getString(R.string.FirebaseAlfa).equals(userType) || context.getString(R.string.FirebaseTest).equals(userType)) {
                appChatFunc = getPrefBoolean(context.getResources().getString(R.string.ChatActiveAlfa), false);
                Log.d(TAG, "getChatStatus appChatFuncAlfa " + appChatFunc);
            } else if (context.getString(R.string.FirebaseBeta).equals(userType)) {
                appChatFunc = getPrefBoolean(context.getString(R.string.ChatActiveBeta), false);
                Log.d(TAG, "getChatStatus appChatFuncBeta " + appChatFunc);
            } else if (context.getString(R.string.FirebaseStandard).equals(userType)) {
                appChatFunc = getPrefBoolean(context.getResources().getString(R.string.ChatActiveStandard), false);
                Log.d(TAG, "getChatStatus appChatFuncStandard " + appChatFunc);
            } else {
                appChatFunc = false;
            }
            Log.d(TAG, "getChatStatus: " + (appChatFunc ? "chat is allowed for user" : "chat is not allowed for user"));
            return appChatFunc;
        } catch (Exception e) {
            reportError("getChatStatus", e, TAG);
        }
        return false;
    }

    /** gets the keys used in Firebase that are not usernames
     * @return a list of the keys */
    public ArrayList<String> getUploadKeys() {
        ArrayList<String> newSet = new ArrayList<>();
        newSet.add(context.getString(R.string.FirebaseRandom));
        newSet.add(context.getString(R.string.FirebaseChatMessage));
        newSet.add(context.getString(R.string.FirebaseLastMessageRead));
        newSet.add(context.getString(R.string.dummy));
        return newSet;
    }

    /** uploads data to Firebase for the users under the given game
     * @param theGameId the id of the game
     * @param theValue the data to upload
     * @param from the class were the call comes from
     * @param theUsername the user to upload the data for */
    public void setUsernameListData(String theGameId, HashMap<String, Object> theValue, String from, String theUsername) {
        Log.d(TAG, "setUsernameListData, " + from);
        try {
            for (Map.Entry<String, Object> entry : theValue.entrySet()) {
                Log.i(TAG, entry.getKey() + " = " + entry.getValue());
            }
            // Usernames that contain the anonymous marker are stored one level deeper, under a
            // node named after that marker. setValue replaces the whole game entry, so theValue
            // must hold every field to keep.
            DatabaseReference myRef = usernamesRef
                    .child(theUsername.contains(context.getString(R.string.FirebaseAnonymous)) ? context.getString(R.string.FirebaseAnonymous) : "")
                    .child(theUsername)
                    .child(context.getString(R.string.FirebaseGames))
                    .child(context.getString(R.string.FirebaseActive))
                    .child(theGameId);
            Log.d(TAG, context.getString(R.string.FirebaseCallFinder) + " setUsernameListData");
            myRef.setValue(theValue).addOnCompleteListener(task -> {
                if (!task.isSuccessful()) {
                    reportError(from + " setUsernameListData upload failed, " + theUsername, String.valueOf(task.getException()), TAG);
                } else {
                    Log.i(TAG, from + " setUsernameListData upload successfully, " + theUsername);
                }
            });
        } catch (Exception e) {
            reportError("setUsernameListData", e.toString(), from);
        }
    }

    /** uploads data to Firebase for each of the given users under the given game
     * @param theGameId the id of the game
     * @param theValue the data to upload
     * @param from the class were the call comes from
     * @param theUsernames the users to upload the data for */
    public void updateUsernameListData(String theGameId, HashMap<String, Object> theValue, String from, ArrayList<String> theUsernames) {
        Log.d(TAG, "updateUsernameListData, " + from);
        try {
            for (Map.Entry<String, Object> entry : theValue.entrySet()) {
                Log.i(TAG, entry.getKey() + " = " + entry.getValue());
            }
            // One write per user, without the anonymous nesting used in setUsernameListData. Each
            // failed write is reported on its own and does not stop the others.
            for (String username : theUsernames) {
                DatabaseReference myRef = usernamesRef
                        .child(username)
                        .child(context.getString(R.string.FirebaseGames))
                        .child(context.getString(R.string.FirebaseActive))
                        .child(theGameId);
                Log.d(TAG, context.getString(R.string.FirebaseCallFinder) + " updateUsernameListData");
                myRef.setValue(theValue).addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        reportError(from + " updateUsernameListData upload failed, " + username, String.valueOf(task.getException()), TAG);
                    } else {
                        Log.i(TAG, from + " updateUsernameListData upload successfully, " + username);
                    }
                });
            }
        } catch (Exception e) {
            reportError("updateUsernameListData", e.toString(), from);
        }
    }

    /** set a snapshot of data to be uploaded to the Firebase if the user is allowed
     * @param theKey the key of the data
     * @param theValue  the value of the data
     * @param TAG the class were the call comes from*/
    public void uploadDataToFirebase(String theKey, HashMap<String, Object> theValue, String TAG) {
        try {
            Log.i(HelperClass.TAG, "uploadDataToFirebase, ref = " + theKey);
            Log.i(HelperClass.TAG, "uploadDataToFirebase, data.toString = " + theValue.toString());
            Log.i(HelperClass.TAG, "uploadDataToFirebase, from = " + TAG);

            // Only Alfa, Beta and Test users upload; standard users are skipped without a report.
            // The path is FirebaseDataLogging / theKey / code [+ test] / TAG / name or uid / date.
            // setValue replaces that node, so only the last upload per key, caller, user and day
            // is kept. A "/" in theKey nests further, as uploadUserCreation and uploadMergeAccount
            // rely on.
            if (isAdvancedUser()) {
                if (theValue.size() > 0) {
                    DatabaseReference errorRef = FirebaseDatabase.getInstance().getReference(context.getString(R.string.FirebaseDataLogging))
                            .child(theKey)
                            .child(getAppCodeVersion() + ((isTestUser()) ? " " + context.getString(R.string.FirebaseTest) : ""))
                            .child(TAG)
                            .child(isUserNameLengthValid() ? getPrefString(context.getString(R.string.namePrefKey), "no username") : ((auth.getUid() != null) ? auth.getUid() : "no name or ID"))
                            .child(getDateFromMs(0));
                    Log.d(HelperClass.TAG, context.getString(R.string.FirebaseCallFinder) + " uploadDataToFirebase2");
                    errorRef.setValue(theValue);
                } else {
                    reportError("uploadDataToFirebase2", "data.size() not > 0", HelperClass.TAG);
                }
            }
        } catch (Exception e) {
            reportError("uploadDataToFirebase2", e, HelperClass.TAG);
        }
    }

    /** uploads the foreground time to Firebase if it is longer than the timeout or if all times should be uploaded
     * @param theValue  the foreground time
     * @param from the class were the call comes from
     * @param theStatus the status of the timer*/
    public void uploadForegroundTimer(Long theValue, String from, String theStatus) {
        try {
            Log.i(HelperClass.TAG, "uploadDataToFirebaseForeGroundTimer, time = " + theValue);
            Log.i(HelperClass.TAG, "uploadDataToFirebaseForeGroundTimer, from = " + from);
            Log.i(HelperClass.TAG, "uploadDataToFirebaseForeGroundTimer, status = " + theStatus);

            // && binds tighter than ||. Advanced users upload times above the timeout, and when
            // the upload-all flag is set every time is uploaded whatever the user type.
            if (isAdvancedUser() && theValue > context.getResources().getInteger(R.integer.foreground_timeout_MS)
                    || getPrefBoolean(context.getString(R.string.v319_foreground_timer_upload_all), false)) {
                // The last key is the current date and time, so calls at different times get
                // separate entries. The counter under "-" + from is updated afterwards.
                DatabaseReference errorRef = FirebaseDatabase.getInstance().getReference(context.getString(R.string.FirebaseDataLogging))
                        .child("ForeGroundTimer")
                        .child(getAppCodeVersion() +
                                context.getString(R.string.space) +
                                getPrefString(context.getString(R.string.userTypePrefKey), context.getString(R.string.FirebaseStandard)) +
                                context.getString(R.string.space) +
                                getPrefString(context.getString(R.string.namePrefKey), "no name"))
                        .child(from)
                        .child(getDateFromMs(0))
                        .child(theStatus)
                        .child(getDateTimeFromMs(0));

                Log.d(TAG, errorRef.toString());
                Log.d(HelperClass.TAG, context.getString(R.string.FirebaseCallFinder) + " uploadDataToFirebaseForeGroundTimer");
                errorRef.setValue(theValue);

                uploadForegroundTimerCounter(theValue, from, theStatus);
            }
        } catch (Exception e) {
            reportError("uploadDataToFirebaseForeGroundTimer", e, HelperClass.TAG);
        }
    }

    /** increases a counter in Firebase for the given caller and status
     * @param theValue the foreground time
     * @param from the class were the call comes from
     * @param theStatus the status of the timer*/
    public void uploadForegroundTimerCounter(Long theValue, String from, String theStatus) {
        try {
            Log.i(TAG, "uploadDataToFirebaseForeGroundTimerCounter, time = " + theValue);
            Log.i(TAG, "uploadDataToFirebaseForeGroundTimerCounter, status = " + theStatus);
            DatabaseReference mRef = FirebaseDatabase.getInstance().getReference(context.getString(R.string.FirebaseDataLogging))
                    .child("ForeGroundTimer")
                    .child("-" + from)
                    .child(theStatus);
            Log.d(TAG, "mAuth == null? --> " + (auth == null));

            Log.d(TAG, mRef.toString());
            Log.d(TAG, context.getString(R.string.FirebaseCallFinder) + " uploadDataToFirebaseForeGroundTimerCounter");
            // The transaction can call doTransaction more than once, the first time possibly with
            // a null local value, so it must compute only from mutableData. A missing value counts
            // as 0, so the first call stores 1.
            mRef.runTransaction(new Transaction.Handler() {

                @Override
                public Transaction.Result doTransaction(MutableData mutableData) {
                    Log.d(TAG, "uploadDataToFirebaseForeGroundTimerCounter, " + from + ", doTransaction");
                    Log.d(TAG, "uploadDataToFirebaseForeGroundTimerCounter, status = " + theStatus);
                    Log.d(TAG, "uploadDataToFirebaseForeGroundTimerCounter, currentData = " + mutableData);
                    Integer number;

                    if (mutableData.getValue() == null) {
                        Log.d(TAG, "uploadDataToFirebaseForeGroundTimerCounter, currentData.getValue() == null");
                        Log.d(TAG, "uploadDataToFirebaseForeGroundTimerCounter, set counter to 1");
                        number = 1;
                    } else {
                        Log.d(TAG, "uploadDataToFirebaseForeGroundTimerCounter, currentData.getValue() != null");
                        number = Integer.parseInt(String.valueOf(mutableData.getValue())) + 1;
                    }
                    mutableData.setValue(number);
                    Log.d(TAG, "uploadDataToFirebaseForeGroundTimerCounter, new currentData = " + mutableData);
                    return Transaction.success(mutableData);
                }

                @Override
                public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                    Log.d(TAG, "uploadDataToFirebaseForeGroundTimerCounter, runTransaction, success: " + b);
                    Log.d(TAG, "uploadDataToFirebaseForeGroundTimerCounter, runTransaction, onComplete: " + dataSnapshot);
                    if (!b) {
                        Log.d(TAG, "uploadDataToFirebaseForeGroundTimerCounter, runTransaction, onComplete: error: " + databaseError);
                        reportError("uploadDataToFirebaseForeGroundTimerCounter, runTransaction, onComplete", databaseError.getMessage() + ", " + databaseError.getDetails(), TAG);
                    }
                }
            });

        } catch (Exception e) {
            reportError("uploadDataToFirebaseForeGroundTimerCounter", e, TAG);
        }
    }

    /** upload SQL data to Firebase
     * @param theValue the value-map to upload
     * @param from the class were the call comes from
     * @param theKey the key of the data*/
    public void uploadSqlData(HashMap<String, Object> theValue, String from, String theKey) {
        try {
            Log.i(HelperClass.TAG, "uploadDataToFirebaseSQL, data.toString = " + theValue.toString());
            Log.i(HelperClass.TAG, "uploadDataToFirebaseSQL, from = " + from);

            // Uses the same user gate as uploadDataToFirebase. push() keeps each upload as its own
            // entry.
            if (isAdvancedUser()) {

                if (theValue.size() > 0) {

                    DatabaseReference errorRef = FirebaseDatabase.getInstance().getReference(context.getString(R.string.FirebaseDataLogging))
                            .child("SQL upload")
                            .child(getAppCodeVersion() + ((isTestUser()) ? " " + context.getString(R.string.FirebaseTest) : ""))
                            .child(from)
                            .child(getDateFromMs(0))
                            .child(theKey)
                            .push();

                    Log.d(HelperClass.TAG, context.getString(R.string.FirebaseCallFinder) + " uploadDataToFirebaseSQL");
                    errorRef.setValue(theValue);
                } else {
                    reportError("uploadDataToFirebaseSQL", "data.size() not > 0", HelperClass.TAG);
                }
            }
        } catch (Exception e) {
            reportError("uploadDataToFirebaseSQL", e, HelperClass.TAG);
        }
    }

    /** upload uploadMergeAccount to Firebase
     *
     * @param success  if the username changed succeeded
     * @param username  username to create
     * @param currentAccountID the current account id
     * @param firebaseID the current firebase uid
     * @param disconnectFrom  where the call is sent from
     */
    public void uploadMergeAccount(boolean success, String username, String currentAccountID, String firebaseID, String disconnectFrom) {
        try {
            Log.i(TAG, "uploadMergeAccountFirebase currentUsername = " + username);
            HashMap<String, Object> data = new HashMap<>();
            data.put("success", success);
            data.put("currentUsername", username);
            data.put("current_acountID", currentAccountID);
            data.put("current_userID", firebaseID);
            // The username becomes part of the key path, so each account gets its own node under
            // "Merge accounts".
            uploadDataToFirebase("Merge accounts/" + username, data, "");
        } catch (Exception e) {
            reportError("uploadTriggerAlarm", "no e", TAG);
        }
    }

    /** find the player place in the playground
     * @param theOrder the order of names in the string
     * @param theUsername my name
     * @return an int of what place in the theOrder I'm in
     * */
    public int findPlayerOrder(ArrayList<String> theOrder, String theUsername) {
        Log.i(TAG, "findPlayerOrder");
        try {
            // Index 0 is never compared, and -1 means the name was not found.
            for (int i = 1; i < theOrder.size(); i++) {
                Log.i(TAG, "findPlayerOrderFirebase name = " + theOrder.get(i));
                if (theOrder.get(i).equals(theUsername)) {
                    Log.i(TAG, "findPlayerOrderFirebase player1!");
                    return i;
                }
            }
        } catch (Exception e) {
            reportError("findPlayerOrder", e, TAG);
        }
        return -1;
    }

    /** gets number of ms for a given date in the Firebase time zone
     * @param theDate the date in the format used in getString(R.string.FirebaseDateTimeFormat)
     * @return a time in ms
      */
    public long getMsFromDate(String theDate) {
        Log.i(TAG, "getMSFromDate, date = " + theDate);
        try {
            // Strings of 15 characters or fewer are rejected. 0 is returned on any failure, which
            // is the same value as the epoch.
            if (theDate.length() > 15) {
                SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.FirebaseDateTimeFormat), Locale.getDefault());
                sdf.setTimeZone(TimeZone.getTimeZone(context.getResources().getString(R.string.TimeZoneFirebase)));

                Date mDate = sdf.parse(theDate);

                if (mDate != null) {
                    Log.i(TAG, "getMSFromDate date, " + mDate);
                    long timeInMilliseconds = mDate.getTime();
                    Log.i(TAG, "getMSFromDate ms, " + timeInMilliseconds);
                    return timeInMilliseconds;
                }
                Log.d(TAG, "getMSFromDate, mDate == null");
            } else {
                reportError("getMSFromDate, to short date was sent", "date = " + theDate, TAG);
            }
        } catch (Exception e) {
            reportError("getMSFromDate", e, TAG);
        }
        return 0;
    }

    /** registers a listener that saves if internet is available
      * @param theFrom the caller of the method */
    public void checkForInternet(String theFrom) {
        // The callback keeps the internet preference up to date, and isNetworkAvailable only reads
        // that preference. The callback of an earlier call is unregistered first; onDestroy
        // unregisters it too.
        Log.i(TAG, "checkForInternet");
        if (networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }

        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onLost(Network network) {
                Log.d(HelperClass.TAG, "checkForInternet, onLost, " + theFrom + ", internet connected = false");
                // Written with commit so the new state is on disk before the callback returns.
                setPrefBooleanCommit(context.getString(R.string.internetPrefKey), false);
                if (isTestUser()) {
                    showToastTester(context.getString(R.string.connection_lost_to_internet), Toast.LENGTH_LONG);
                }
                // After a loss, checkNetworkOld checks again after a delay and can set the flag
                // back to true.
                checkNetworkOld(); // check again the old way
            }

            @Override
            public void onAvailable(Network network) {
                Log.d(HelperClass.TAG, "checkForInternet, onAvailable, " + theFrom + " onAvailable, internet connected = true");
                setPrefBooleanCommit(context.getString(R.string.internetPrefKey), true);
                if (isTestUser()) {
                    showToastTester(context.getString(R.string.connected_to_internet), Toast.LENGTH_SHORT);
                }
                // check if it is needed to upload old error reports
                if (!getPrefBoolean(context.getString(R.string.lastErrorIsUploadedPrefKey), true)) {
                    Log.d(HelperClass.TAG, "checkForInternet, Uploading errors from earlier");
                    // Only signed-in users retry here. Without a user, each saved report would go
                    // through its own anonymous sign-in.
                    if (FirebaseAuth.getInstance().getCurrentUser() != null) uploadOldErrorReports();
                }
            }
        };

        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // Below N only registerNetworkCallback exists. registerDefaultNetworkCallback, from
            // API 24 on, follows only the default network.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                Log.i(TAG, "SDK < N");
                connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), networkCallback);
            } else {
                Log.i(TAG, "SDK >= N");
                Log.d(HelperClass.TAG, theFrom + " connectivityManager check internet, IsNetworkAvailableListenerAPI24");
                connectivityManager.registerDefaultNetworkCallback(networkCallback);
            }
        }
    }
}
