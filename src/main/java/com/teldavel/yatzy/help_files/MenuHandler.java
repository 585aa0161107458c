/*
 * Maps options-menu selections to navigation. Each recognised item id either starts a matching
 * activity or opens a share chooser. Intents are built with the application context and launched
 * through the hosting activity. handleMenuItem returns true for the about, settings, online, help
 * and title-matched items, so the caller can stop processing. Any other item falls to a title
 * check that can restart the online or offline main screen and finish the host.
 */
package com.teldavel.yatzy.help_files;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.MenuItem;

import com.teldavel.yatzy.LoginActivity;
import com.teldavel.yatzy.OnlineMode;
import com.teldavel.yatzy.R;
import com.teldavel.yatzy.SettingsActivity;
import com.teldavel.yatzy.offline.OfflineModeMain;

public class MenuHandler {
    /**
     * Static, so all handlers share one value. It is set by each constructor and is null until the
     * first MenuHandler is created.
     */
    private static String TAG;
    private final Activity activity;
    private final Context context;

    public MenuHandler(Activity activity) {
        this.activity = activity;
        // Intents use the application context, but startActivity is called on the activity itself,
        // so launches join the activity's task without extra flags.
        this.context = activity.getApplicationContext();
        TAG = MenuHandler.class.getSimpleName();
        Log.d(TAG, "MenuHandler");
    }

    public boolean handleMenuItem(MenuItem item) {
        Log.d(TAG, "itemSelect: "+item.getTitle());

        int id = item.getItemId();

        if (id == R.id.menu_about) {
            Intent intent = new Intent(context, About.class);
            activity.startActivity(intent);
            return true;
        }
        else if (id == R.id.menu_preference) {
            Intent intent = new Intent(context, SettingsActivity.class);
            activity.startActivity(intent);
            return true;
        } else if (id == R.id.menu_online) {
            Intent intent = new Intent(context, LoginActivity.class);
            activity.startActivity(intent);
            return true;
        }
        else if (id == R.id.menu_help_online || id == R.id.menu_help_offline) {
            Intent intent = new Intent(context, Instructions.class);
            activity.startActivity(intent);
            return true;
        }
        else if(id == R.id.menu_action_share) {
            // An implicit ACTION_SEND with text/plain carries a subject and a text. Wrapping it in
            // a chooser shows the app picker each time instead of using a saved default target.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.lets_play_some_yahtzee));
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.yatzy&ah=AH_PLACEHOLDER");

            Intent chooser= Intent.createChooser(sendIntent, "Share app");

            activity.startActivity(chooser);
        } else if (id == R.id.menu_action_admin_stat) {
            Intent intent= new Intent(context, Admin_statistics.class);
            activity.startActivity(intent);
        } else if (id == R.id.menu_feedback) {
            Intent intent= new Intent(context, Feedback.class);
            activity.startActivity(intent);
        } else {
            Log.d(TAG, "app name: " + context.getString(R.string.app_name));
            Log.d(TAG, "mi.getTitle(): " + item.getTitle());

            // Fallback for items without a known id: only titles containing the app-name string
            // qualify. For example, a title holding the app name and "OnlineMode" reopens
            // OnlineMode, while any other qualifying title opens OfflineModeMain.
            if (item.getTitle().toString().contains(context.getString(R.string.app_name))) {
                Log.i(TAG, "reloading OnlineMode activity");

                Intent intent = null;

                if (item.getTitle().toString().contains("OnlineMode"))
                    intent = new Intent(context, OnlineMode.class);
                else
                    intent = new Intent(context, OfflineModeMain.class);

                activity.startActivity(intent);
                // Finishing after starting replaces the current screen, so the restarted one is
                // not stacked on top of an old copy.
                activity.finish();
                return true;
            } else {
                return false;
            }
        }

        return false;
    }
}
