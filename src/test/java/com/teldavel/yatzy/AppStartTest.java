/*
 * Starts the app the way the system launcher does and checks that it goes on to start another
 * activity within five seconds of main-looper time. The launch intent comes from the package
 * manager, and the activity class is resolved from its component name at run time, so the test
 * follows whichever activity the manifest names.
 */
package com.teldavel.yatzy;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;


/** Starts the app the way Android does: the launcher activity from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherReachesTheNextScreen() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull(launch);
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        // Lets delayed posts on the main thread, such as a timed hand-off, run before the next
        // started activity is read.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        System.out.println("Started: " + launcher.getName());
        System.out.println("Reached: " + (next == null ? "nothing" : next.getComponent().getClassName()));
        assertNotNull(next);
    }
}
