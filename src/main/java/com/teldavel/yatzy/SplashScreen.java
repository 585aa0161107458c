/*
 * Splash activity that shows a logo, prepares Firebase App Check, notifications and preferences,
 * checks the stored version code, and after a delay opens either the login screen or offline mode.
 * onCreate posts the delayed callback first and then runs checkAppVersion. The version check
 * either resets preferences and alarms or starts the two checker services. onStop sets appStopped,
 * which the delayed callback reads to decide whether to open the next screen; the splash always
 * finishes itself when the delay ends.
 */
package com.teldavel.yatzy;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.FirebaseApp;
import com.google.firebase.appcheck.FirebaseAppCheck;
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory;
import com.teldavel.yatzy.binding.SplashScreenBinding;
import com.teldavel.yatzy.firebase.AppCheckerService;
import com.teldavel.yatzy.firebase.DataCheckerService;
import com.teldavel.yatzy.help_files.HelperClass;
import com.teldavel.yatzy.help_files.MyBroadcastReceiver;
import com.teldavel.yatzy.help_files.myBaseActivity;
import com.teldavel.yatzy.offline.OfflineModeMain;

import java.util.Locale;

public class SplashScreen extends myBaseActivity {
    /**
     * Static and assigned in onCreate, so log calls made before onCreate see whatever value an
     * earlier instance left.
     */
    private static String TAG;
    /**
     * Delay in milliseconds before onSplashDelayEnded runs.
     */
    private int splashTimeOut = 1000;

    private Context context;
    private HelperClass helper;
    private SplashScreenBinding binding;

    private void startAppCheckerService() {
        Log.d(TAG, "AppCheckerService");
        try {
            Intent i = new Intent(context, AppCheckerService.class);
            i.putExtra("TAG", TAG);
            startService(i);
        } catch (Exception e) {
            helper.reportError("AppCheckerService", e, TAG);
        }
    }

    private void startDataCheckerService() {
        Log.d(TAG, "DataCheckerService");
        try {
            // The service starts only when the helper reports a valid username length; otherwise
            // the method just logs.
            if (helper.isUserNameLengthValid()) {
                Log.d(TAG, "DataCheckerService, username is correct");
                Intent i = new Intent(context, DataCheckerService.class);
                i.putExtra("TAG", TAG);
                // The sticky flag is sent under a key read from a string resource, so the service
                // must look it up with the same resource.
                i.putExtra(getString(R.string.service_sticky), true);
                startService(i);
            } else {
                Log.d(TAG, "username is to short");
            }
        } catch (Exception e) {
            helper.reportError("DataCheckerService", e, TAG);
        }
    }

    private void setBootAlarmEnabled() {
        Log.i(TAG, "SetOnBootAlarm");
        try {
            ComponentName receiver = new ComponentName(context, MyBroadcastReceiver.class);

            // Enables the MyBroadcastReceiver component. DONT_KILL_APP asks the system not to stop
            // the app process while the setting changes.
            context.getPackageManager().setComponentEnabledSetting(
                    receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            helper.reportError("SetOnBootAlarm", e, TAG);
        }
    }

    /**
     * Compares the stored version code with helper.getAppCodeVersion(). On a change it rewrites
     * the stored values and alarms, and on this launch it does not start the checker services.
     * With no change it starts the services instead.
     */
    private void checkAppVersion() {
        Log.d(TAG, "checkAppVersion");
        boolean updated = false;
        // lastVersionCode starts at 0 so the later comparison still has a value if the preference
        // read throws.
        int lastVersionCode = 0, currentVersionCode = helper.getAppCodeVersion();

        try {
            // A missing preference yields "-1". Example: no stored value gives -1, which takes the
            // first-time branch below and then the update branch.
            lastVersionCode = Integer.parseInt(helper.getPrefString(getString(R.string.myCodeVersionPrefKey), "-1"));
            Log.i(TAG, "lastVersionCode = " + lastVersionCode);
            Log.i(TAG, "currentVersionCode = " + currentVersionCode);
            if (lastVersionCode < 1) {
                Log.i(TAG, "first time player!");
                // These first-time values are written after onCreate has set LongTimeCheck to
                // true, so a first-time player ends with it false.
                helper.setPrefBoolean(getString(R.string.firstTimePlayerPrefKey), true);
                helper.setPrefString(getString(R.string.LanguageKey), Locale.getDefault().getLanguage());
                helper.setPrefBoolean(getString(R.string.LongTimeCheckPrefKey), false);
                helper.setPrefString(getString(R.string.CurrentLanguagePrefKey), Locale.getDefault().getDisplayLanguage());
            }
        } catch (Exception e) {
            helper.reportError("checkAppVersion, lastVersionCode < 1", e, TAG);
            // A parse failure is treated as 0, which sends the comparison below into the update
            // branch.
            lastVersionCode = 0;
        }

        try {
            // First installs (-1) and parse failures (0) always take this branch, as long as
            // helper.getAppCodeVersion() is above them.
            if (lastVersionCode < currentVersionCode) {
                Log.i(TAG, "newer version!");
                helper.setPrefString(getString(R.string.myCodeVersionPrefKey), String.valueOf(currentVersionCode));
                helper.setPrefString(getString(R.string.myAppVersionPrefKey), String.valueOf(helper.getAppVersionName()));
                // The name is cleared through setPrefStringCommit, unlike the setPrefString calls
                // around it.
                helper.setPrefStringCommit(getString(R.string.namePrefKey), "");
                helper.setPrefString(getString(R.string.userTypePrefKey), "");
                helper.setPrefString(getString(R.string.lastErrorPrefKey), "");

                cleanUpVersion(currentVersionCode);
                updated = true;
                try {
                    // All alarms are removed first. The Alarm48h and GameChecker alarms are then
                    // set again, with IDs and intervals taken from integer resources.
                    helper.removeAllAlarms();

                    try {
                        Log.i(TAG, "Set alarms");
                        helper.setRepeatingAlarm(context.getResources().getInteger(R.integer.Alarm48h_ID),
                        context.getResources().getInteger(R.integer.Alarm48h_Time), TAG);

                        helper.setRepeatingAlarm(context.getResources().getInteger(R.integer.GameChecker_ID),
                        context.getResources().getInteger(R.integer.GameChecker_Time), TAG);

                        setBootAlarmEnabled();
                    } catch (Exception e) {
                        helper.reportError("checkAppVersion, setStandardAlarms", e, TAG);
                    }
                } catch (Exception e) {
                    helper.reportError("checkAppVersion, lastVersionCode < currentVersionCode", e, TAG);
                }
            } else {
                // The services start only when no update was detected on this launch.
                startAppCheckerService();
                startDataCheckerService();

                Log.i(TAG, "app is updated");
            }
        } catch (Exception e) {
            helper.reportError("checkAppVersion, lastVersionCode < currentVersionCode", e, TAG);
        }

        Log.i(TAG, "check for newer version");
        // The toast needs a real earlier version. Example: stored 5 and current 6 shows it, while
        // a first install (-1) or a parse failure (0) updates silently.
        if (lastVersionCode > 0 && updated) {
            Log.i(TAG, "newer version 2!");
            helper.showToast(getString(R.string.updated_version), Toast.LENGTH_SHORT);
        }
    }

    private void cleanUpVersion(double currentVersionCode) {
        Log.i(TAG, "cleanUpVersion");
    }

    /**
     * Set only in onStop and read when the splash delay ends.
     */
    private boolean appStopped = false;

    private void onSplashDelayEnded() {
        Log.i(TAG, "splash screen delay ended");

        // If the activity has already been stopped, for example because the user left during the
        // delay, no next screen is opened.
        if (!appStopped) {
            try {
                Log.i(TAG, "app still running!");
                startOnlineOrOffline();
            } catch (Exception e) {
                helper.reportError("startOnlineOrOffline", e, TAG);
            }
        } else
            Log.i(TAG, "app is not running!");

        // The splash finishes whether or not a next screen was started.
        finish();
    }

    private void openLoginActivity() {
        try {
            Log.i(TAG, "onClickLogin");
            Intent intent = new Intent(this, LoginActivity.class);
            // The launching intent's action is passed on, so LoginActivity receives the same
            // action that opened the splash.
            String action = getIntent().getAction();
            if (action != null)
                intent.setAction(getIntent().getAction());
            else
                Log.d(TAG, "no action found");
            startActivity(intent);
        } catch (Exception e) {
            helper.reportError("onClickLogin", "e=" + e, TAG);
        }
    }

    private void openOfflineMode() {
        try {
            Log.i(TAG, "onClickOfflineMode");
            Intent intent = new Intent(this, OfflineModeMain.class);
            startActivity(intent);
            // This finish also runs before the one in onSplashDelayEnded, since openOfflineMode is
            // reached from there.
            finish();
        } catch (Exception e) {
            helper.reportError("onClickOfflineMode", "e=" + e, TAG);
        }
    }

    private void startOnlineOrOffline() {
        try {
            // The network check alone chooses the path; when there is no network, a long toast
            // explains the switch before offline mode opens.
            final boolean networkConnected = helper.isNetworkAvailable();
            if (networkConnected) {
                Log.d(TAG, "there is network, start OnlineMode");
                openLoginActivity();
            } else {
                Log.d(TAG, "there is NO network, start OfflineMode");
                helper.showToast(getString(R.string.no_internet_access_entering_offline_mode), Toast.LENGTH_LONG);
                openOfflineMode();
            }
        } catch (Exception e) {
            helper.reportError("startOnlineOrOffline", e, TAG);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // TAG is set before any log or error report in this instance uses it.
        TAG = getClass().getSimpleName();
        Log.d(TAG, "onCreate");

        try {
            binding = SplashScreenBinding.inflate(getLayoutInflater());
            setContentView(binding.getRoot());

            context = getApplicationContext();
            // helper is created before any call that uses it: notifications, preferences, the
            // version check and the final internet check.
            helper = new HelperClass(context);

            // The default FirebaseApp must exist before FirebaseAppCheck.getInstance() is called.
            // The Play Integrity provider factory is then installed as the App Check provider.
            FirebaseApp.initializeApp(this);
            FirebaseAppCheck firebaseAppCheck = FirebaseAppCheck.getInstance();
            firebaseAppCheck.installAppCheckProviderFactory(PlayIntegrityAppCheckProviderFactory.getInstance());

            // Clears the game, friend and Alarm48h notifications, each looked up by its integer
            // resource ID.
            helper.removeNotification(getResources().getInteger(R.integer.GameAlarm_ID));

            helper.removeNotification(getResources().getInteger(R.integer.FriendAlarm_ID));

            helper.removeNotification(getResources().getInteger(R.integer.Alarm48h_ID));
            // Set to true on every launch; checkAppVersion can then set it back to false for a
            // first-time player.
            helper.setPrefBoolean(getString(R.string.LongTimeCheckPrefKey), true);

            // The super tester flag is reset to false on every launch.
            helper.setPrefBoolean(getString(R.string.superTesterPrefKey), false);
            try {
                // A failure to create the notification channels is reported and does not stop the
                // rest of onCreate.
                helper.createNotificationChannels();
            } catch (Exception failed) {
                helper.reportError("unable to start AppVersionCheckServer", failed, TAG);
            }

            binding.logoImage.bringToFront();

            // the splash delay can be overridden by the "time" extra
            if (getIntent().hasExtra("time")) {
                Log.d(TAG, "intent has 'time'");
                splashTimeOut = getIntent().getIntExtra("time", splashTimeOut);
                Log.d(TAG, "new SPLASH_TIME_OUT = " + splashTimeOut);
            }

            // The callback is queued on the main looper before the version check runs. With the
            // default of 1000 ms, the next screen opens about one second after onCreate, unless
            // onStop has run by then.
            new Handler(Looper.getMainLooper()).postDelayed(this::onSplashDelayEnded, splashTimeOut);

            checkAppVersion();
        } catch (Exception e) {
            Log.i(TAG, "error");
            helper.reportError("failed in splash", e, TAG);
        }

        // Runs outside the try block, so the internet check also happens after a failure during
        // setup.
        helper.checkForInternet(TAG);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
        // Marks the activity as stopped so that a pending splash callback only finishes it.
        appStopped = true;
    }
}
