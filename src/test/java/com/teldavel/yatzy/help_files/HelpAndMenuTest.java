/*
 * Drives the help screens and the shared options menu through Robolectric. Instructions, About,
 * Feedback and SettingsActivity are built and clicked. MenuHandler is fed menu items to see which
 * activity or intent each one starts. Each test begins with TestSupport.reset, and results are
 * read back through TestSupport.prefs, TestSupport.read and reportedErrors. Toasts, result codes
 * and started intents are checked on Robolectric shadows, so the target screens are never actually
 * run.
 */
package com.teldavel.yatzy.help_files;

import static com.teldavel.yatzy.TestSupport.idle;
import static com.teldavel.yatzy.TestSupport.reportedErrors;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.teldavel.yatzy.LoginActivity;
import com.teldavel.yatzy.OnlineMode;
import com.teldavel.yatzy.R;
import com.teldavel.yatzy.SettingsActivity;
import com.teldavel.yatzy.TestSupport;
import com.teldavel.yatzy.offline.OfflineModeMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Instructions, About, Feedback, Settings and the options menu. */
@RunWith(RobolectricTestRunner.class)
public class HelpAndMenuTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void instructionsPageThroughTipsAndReportTheFirstVisit() {
        // setup() takes the activity through to resumed. The welcome toast and the first-visit
        // preference write have therefore already happened when the asserts run.
        ActivityController<Instructions> controller = Robolectric.buildActivity(Instructions.class).setup();
        Instructions help = controller.get();
        assertEquals(help.getString(R.string.welcome_here_are_some_instructions), ShadowToast.getTextOfLatestToast());
        // String.valueOf then parseBoolean lets the check pass whether the preference map holds a
        // Boolean or its string form.
        assertFalse(Boolean.parseBoolean(String.valueOf(TestSupport.prefs().get(help.getString(R.string.firstTimePlayerPrefKey)))));
        // Four clicks page through the tips until the image switcher is hidden. A fifth shows it
        // again, so paging wraps round to the start.
        for (int page = 1; page <= 4; page++) help.findViewById(R.id.bMoreInstructions).performClick();
        assertEquals(View.INVISIBLE, help.findViewById(R.id.imageSwitcher).getVisibility());
        help.findViewById(R.id.bMoreInstructions).performClick();
        assertEquals(View.VISIBLE, help.findViewById(R.id.imageSwitcher).getVisibility());
        // OK finishes with RESULT_OK and a true extra under the first-visit key, which the calling
        // screen can read.
        help.findViewById(R.id.bOkGotIt).performClick();
        assertTrue(help.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(help).getResultCode());
        assertTrue(shadowOf(help).getResultIntent().getBooleanExtra(help.getString(R.string.firstTimePlayerPrefKey), false));

        // A second visit left with Back returns no first-visit extra, so only the OK button
        // reports it.
        Instructions again = Robolectric.buildActivity(Instructions.class).setup().get();
        again.onBackPressed();
        assertFalse(shadowOf(again).getResultIntent().hasExtra(again.getString(R.string.firstTimePlayerPrefKey)));
        // The paging and closing must not have produced any error report.
        assertEquals(new ArrayList<String>(), reportedErrors());
    }

    @Test
    public void aboutShowsTheVersion() {
        About about = Robolectric.buildActivity(About.class).setup().get();
        String text = ((TextView) about.findViewById(R.id.CodeTextViewAbout)).getText().toString();
        // The About text opens with the version name followed by the version code in brackets.
        assertTrue(text, text.startsWith("Version 1.0.0.1 (1)"));
    }

    @Test
    public void feedbackNeedsAMessageAndIsStoredWithTheSettings() {
        TestSupport.setPrefString(R.string.namePrefKey, "Anna");
        Feedback feedback = Robolectric.buildActivity(Feedback.class).setup().get();
        // With an empty message, Send only shows a toast and the screen stays open.
        feedback.findViewById(R.id.sendFeedback).performClick();
        idle();
        assertEquals("No text found", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        // a full field takes nothing more: typed in the middle, the new text is what goes
        android.widget.EditText message = feedback.findViewById(R.id.feedbackMessage);
        // The text stays exactly these 200 characters after the insert, which shows the field
        // holds 200 and no more.
        String full = "a".repeat(100) + "b".repeat(100);
        message.setText(full);
        message.getText().insert(100, "cd");
        assertEquals(full, message.getText().toString());
        // its log lines carry the screen's name from the start
        feedback.finish();
        // ShadowLog keeps every logged line, so the line tagged Feedback can be looked for after
        // finish.
        assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("Feedback").stream().anyMatch(l -> l.msg.equals("finish")));

        ((TextView) feedback.findViewById(R.id.feedbackMessage)).setText("Nice game");
        ((TextView) feedback.findViewById(R.id.feedbackContactInfo)).setText("anna@example.org");
        feedback.findViewById(R.id.sendFeedback).performClick();
        idle();
        assertTrue(feedback.isFinishing());
        // The sent feedback sits under the FirebaseFeedback node, child "1". Its own key is not
        // fixed, so the first child is taken.
        DataSnapshot sent = TestSupport.read(feedback.getString(R.string.FirebaseFeedback) + "/1").getChildren().iterator().next();
        assertEquals("Nice game", sent.child("Message").getValue());
        assertEquals("anna@example.org", sent.child("Contact").getValue());
        assertEquals("Anna", sent.child("User").getValue());
        // The sender's preferences are copied under Settings, keyed by preference key. That is why
        // the name shows both as User and inside Settings.
        assertEquals("Anna", sent.child("Settings").child(feedback.getString(R.string.namePrefKey)).getValue());
    }

    @Test
    public void settingsShowThePreferencesAndGoBack() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        // Read after idle, from the container with id settings, where SettingsActivity puts its
        // PreferenceFragmentCompat.
        Fragment fragment = settings.getSupportFragmentManager().findFragmentById(R.id.settings);
        PreferenceFragmentCompat prefs = (PreferenceFragmentCompat) fragment;
        assertNotNull(prefs.findPreference(settings.getString(R.string.soundPrefKey)));
        assertNotNull(prefs.findPreference(settings.getString(R.string.autoTextSizeUpdatePrefKey)));
        assertNotNull(prefs.findPreference(settings.getString(R.string.showNotificationAllowedPrefKey)));
        // android.R.id.home is the Up arrow in the action bar, and selecting it must finish the
        // screen.
        settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(settings.isFinishing());
    }

    /**
     * Hands one item to a new MenuHandler and reports what it started. It returns the class name
     * for an explicit intent, the action for an implicit one, or null if nothing started.
     * getNextStartedActivity removes the intent it returns, so each call sees only its own.
     */
    private static String route(Activity from, int item) {
        new MenuHandler(from).handleMenuItem(new RoboMenuItem(item));
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    @Test
    public void menuRoutesEachItem() {
        // Clearing the first-visit flag stops the main screen from opening Instructions by itself.
        // Otherwise that intent would be the next started activity, ahead of the menu's.
        TestSupport.setPref(R.string.firstTimePlayerPrefKey, false);
        Activity screen = Robolectric.buildActivity(OfflineModeMain.class).setup().get();
        idle();
        assertEquals(About.class.getName(), route(screen, R.id.menu_about));
        assertEquals(SettingsActivity.class.getName(), route(screen, R.id.menu_preference));
        assertEquals(LoginActivity.class.getName(), route(screen, R.id.menu_online));
        // The online and offline help items both lead to Instructions.
        assertEquals(Instructions.class.getName(), route(screen, R.id.menu_help_online));
        assertEquals(Instructions.class.getName(), route(screen, R.id.menu_help_offline));
        assertEquals(Admin_statistics.class.getName(), route(screen, R.id.menu_action_admin_stat));
        assertEquals(Feedback.class.getName(), route(screen, R.id.menu_feedback));

        // Share goes through a chooser, so the share intent itself is the chooser's EXTRA_INTENT.
        new MenuHandler(screen).handleMenuItem(new RoboMenuItem(R.id.menu_action_share));
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(screen.getString(R.string.lets_play_some_yahtzee), share.getStringExtra(Intent.EXTRA_SUBJECT));

        // the reload item of each mode's screen
        RoboMenuItem reload = new RoboMenuItem(R.id.menu_reload_offline);
        // The reload item picks its target by title, not by id. This title restarts
        // OfflineModeMain and finishes the current screen.
        reload.setTitle("Yatzy start screen");
        assertTrue(new MenuHandler(screen).handleMenuItem(reload));
        assertEquals(OfflineModeMain.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // Any activity can host the menu. A fresh About screen is used so that no earlier started
        // intent is waiting to be read.
        Activity online = Robolectric.buildActivity(About.class).setup().get();
        reload.setTitle("Yatzy OnlineMode");
        new MenuHandler(online).handleMenuItem(reload);
        assertEquals(OnlineMode.class.getName(), shadowOf(online).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineScreenPassesItsMenuItemsOnUnchanged() {
        TestSupport.setPref(R.string.firstTimePlayerPrefKey, false);
        // Selecting through the screen's own onOptionsItemSelected, twice with the same item,
        // leaves the title as it was and still opens About.
        OfflineModeMain screen = Robolectric.buildActivity(OfflineModeMain.class).setup().get();
        RoboMenuItem about = new RoboMenuItem(R.id.menu_about);
        about.setTitle("About");
        screen.onOptionsItemSelected(about);
        screen.onOptionsItemSelected(about);
        assertEquals("About", about.getTitle().toString());
        assertEquals(About.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
