/*
 * Shows a small title-less screen with the app's version name, version code and the time the
 * package was last updated, and closes when the user touches outside it.
 */
package com.teldavel.yatzy.help_files;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.teldavel.yatzy.R;
import com.teldavel.yatzy.binding.AboutBinding;

public class About extends myBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds content, or the framework
        // throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        AboutBinding aboutBinding = AboutBinding.inflate(this.getLayoutInflater());

        String TAG = this.getClass().getSimpleName();

        Log.i(TAG, "onCreate");

        View view = aboutBinding.getRoot();

        setContentView(view);

        this.setFinishOnTouchOutside(true);

        Context context = this.getApplicationContext();

        HelperClass helper = new HelperClass(context);

        try {

            String versionName = helper.getAppVersionName();

            long versionNr = helper.getAppCodeVersion();

            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(),0);

            Log.d(TAG, getString(R.string.app_version) + " " + versionName);

            aboutBinding.codeText.setText(getString(R.string.about_version, versionName, versionNr, helper.getDateTimeFromMs(packageInfo.lastUpdateTime)));

        } catch (Exception e) {
            // Any failure while reading the version data is reported, and the version text is then
            // not set.
            helper.reportError("trying to read package info", e, TAG);
        }

    }


} // class About
