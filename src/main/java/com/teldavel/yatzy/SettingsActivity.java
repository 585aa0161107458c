/*
 * Shows the app's preference screen. onCreate puts a SettingsFragment into the settings container,
 * and the fragment inflates the preferences from XML. The up arrow is turned on, and any options
 * item, up included, goes back.
 */
package com.teldavel.yatzy;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

public class SettingsActivity extends AppCompatActivity {
    private final String TAG = "SettingsActivityNew";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        setContentView(R.layout.activity_settings);
        // The fragment is replaced again on every onCreate, including after the activity is
        // recreated.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.settings, new SettingsFragment())
                .commit();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d(TAG, "onCreateOptionsMenu");
        // Returns true without inflating anything, so only the up arrow appears.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(TAG, "onOptionsItemSelected");
        // Logs the selected item's id next to a fixed number; the comparison is not used.
        Log.i(TAG, "1 "+item.getItemId());
        Log.i(TAG, "2 "+2131296661);
        // Every item leads back, whatever its id.
        onBackPressed();
        return true;
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            Log.i("SettingsFragment", "onCreatePreferences");
            // Loads the preferences XML, rooted at the key the framework passes in.
            setPreferencesFromResource(R.xml.preferences, rootKey);
        }
    }
}
