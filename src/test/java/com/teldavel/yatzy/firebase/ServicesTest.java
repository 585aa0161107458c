/*
 * Tests that start the background checkers, correction service, job service and boot receiver the
 * way the app starts them, then inspect stored preferences, posted notifications, pending jobs and
 * database values. setUp signs Anna in with the internet preference on, and each test seeds the
 * database paths it needs. Services are built through Robolectric controllers and given start
 * commands. idle runs their asynchronous database work before anything is asserted, and a longer
 * idle lets a one-shot checker reach the point where it stops itself. Notifications and jobs are
 * looked up by the integer ids that the app keeps as resources.
 */
package com.teldavel.yatzy.firebase;

import static com.teldavel.yatzy.TestSupport.idle;
import static com.teldavel.yatzy.TestSupport.pref;
import static com.teldavel.yatzy.TestSupport.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.PersistableBundle;

import com.google.firebase.database.FirebaseDatabase;
import com.teldavel.yatzy.R;
import com.teldavel.yatzy.SplashScreen;
import com.teldavel.yatzy.TestSupport;
import com.teldavel.yatzy.help_files.MyBroadcastReceiver;
import com.teldavel.yatzy.help_files.MyJobService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The background services, started the way the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.setPref(R.string.internetPrefKey, true);
        TestSupport.signInAs("Anna");
        idle();
    }

    /**
     * One entry in Anna's active-games list: whose turn it is, when the game was last active, the
     * Yatzy game-type flag, and both players marked FirebaseYes.
     */
    private Map<String, Object> game(String next, long lastActive, String other) {
        Map<String, Object> game = new HashMap<>();
        game.put(s(R.string.FirebaseNextPlayer), next);
        game.put(s(R.string.FirebaseLastActive), lastActive);
        game.put(s(R.string.FirebaseGameTypeYatzy), true);
        game.put(s(R.string.FirebasePlayers), Map.of("Anna", s(R.string.FirebaseYes), other, s(R.string.FirebaseYes)));
        return game;
    }

    /**
     * The seed is built so that every waiting count is 1 or more. g1 and g2 are Anna's turn, and
     * g2 was last active 28 days ago yet is still counted, which gives 2 games. g3 is Bertil's
     * turn with an unread chat, since the last-created key "k2" differs from Anna's last-read
     * "k1". Bertil_Anna with Anna's answer empty is one request waiting for her. Anna_Cesar is an
     * accepted friendship, so it counts as nothing.
     */
    private void seedGamesAndFriends() {
        long now = System.currentTimeMillis();
        Map<String, Object> seed = new HashMap<>();
        String active = s(R.string.FirebaseUsernamesList) + "/Anna/" + s(R.string.FirebaseGames) + "/" + s(R.string.FirebaseActive) + "/";
        seed.put(active + "g1", game("Anna", now, "Bertil"));
        seed.put(active + "g2", game("Anna", now - TimeUnit.DAYS.toMillis(28), "Cesar"));
        Map<String, Object> chat = game("Bertil", now, "Bertil");
        chat.put(s(R.string.FirebaseLastMessageRead), Map.of(s(R.string.FirebaseLastMessageCreated), "k2", "Anna", "k1"));
        seed.put(active + "g3", chat);
        seed.put(s(R.string.FirebaseFriends) + "/Bertil_Anna", Map.of("Bertil", s(R.string.FirebaseYes), "Anna", ""));
        seed.put(s(R.string.FirebaseFriends) + "/Anna_Cesar", Map.of("Cesar", s(R.string.FirebaseYes), "Anna", s(R.string.FirebaseYes)));
        // updateChildren at the root writes all of these deep paths in one call without replacing
        // their siblings.
        FirebaseDatabase.getInstance().getReference("").updateChildren(seed);
        idle();
    }

    /**
     * The notification posted under that resource id. The assertNull below relies on this
     * returning null when nothing was posted.
     */
    private Notification notification(int idRes) {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        return shadowOf(manager).getNotification(app.getResources().getInteger(idRes));
    }

    @Test
    public void dataCheckerCountsWhatWaitsAndNotifies() {
        seedGamesAndFriends();
        // The sticky extra set to false makes a one-shot run, which stops itself once the checks
        // are done.
        Intent start = new Intent(app, DataCheckerService.class).putExtra("TAG", "MyJob: 10")
                .putExtra(s(R.string.service_sticky), false);
        ServiceController<DataCheckerService> service = Robolectric.buildService(DataCheckerService.class, start).create();
        service.startCommand(0, 1);
        idle(1);
        // The counts are stored as strings, so "2" is compared with an empty-string default.
        assertEquals("2", pref(s(R.string.numberOfGamesWaitingPrefKey), ""));
        assertEquals("1", pref(s(R.string.numberOfFriendRequestWaitingPrefKey), ""));
        assertEquals("1", pref(s(R.string.numberOfNewChatMessageWaitingPrefKey), ""));
        Notification games = notification(R.integer.GameAlarm_ID);
        assertNotNull(games);
        // Tapping the games notification opens SplashScreen with the FirebaseGames action.
        Intent open = shadowOf(games.contentIntent).getSavedIntent();
        assertEquals(SplashScreen.class.getName(), open.getComponent().getClassName());
        assertEquals(s(R.string.FirebaseGames), open.getAction());
        assertNotNull(notification(R.integer.FriendAlarm_ID));
        assertNotNull(notification(R.integer.ChatAlarm_ID));
        idle(15);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // the notification's cancel action stops a running checker
        ServiceController<DataCheckerService> sticky = Robolectric.buildService(DataCheckerService.class,
                new Intent(app, DataCheckerService.class).putExtra(s(R.string.service_sticky), true)).create();
        sticky.startCommand(0, 1);
        idle();
        // The cancel arrives as a second start command, with start id 2, on the service that is
        // already running. It must stop a sticky checker that would otherwise keep running.
        sticky.withIntent(new Intent(app, DataCheckerService.class).setAction("ACTION_CANCEL")).startCommand(0, 2);
        idle(1);
        assertTrue(shadowOf(sticky.get()).isStoppedBySelf());
    }

    @Test
    public void appCheckerSetsTheUpdateFlagsChatAndFunctionSwitches() {
        String functions = s(R.string.AppFunctionsFirebase) + "/";
        Map<String, Object> seed = new HashMap<>();
        // The server advertises a newer standard version with code 2. The test expects only the
        // soft update flag to be set, not the forced one.
        seed.put(functions + s(R.string.FirebaseVersion) + "/" + s(R.string.FirebaseStandard),
                Map.of(s(R.string.FirebaseAppVersion), "1.0.0.2", s(R.string.FirebaseCodeVersion), 2));
        seed.put(functions + s(R.string.FirebaseChat) + "/" + s(R.string.FirebaseStandard), true);
        // Function switches arrive as strings: "done" becomes true and "false" becomes false under
        // the key of the same name.
        seed.put(functions + s(R.string.FirebaseFunctionChanges), Map.of("newBoardPrefKey", "done", "oldBoardPrefKey", "false"));
        FirebaseDatabase.getInstance().getReference("").updateChildren(seed);
        idle();
        Robolectric.buildService(AppCheckerService.class, new Intent(app, AppCheckerService.class).putExtra("TAG", "SplashScreen"))
                .create().startCommand(0, 1);
        idle(1);
        Map<String, ?> prefs = TestSupport.prefs();
        assertEquals(true, prefs.get(s(R.string.updateAvailableSoftPrefKey)));
        assertEquals(false, prefs.get(s(R.string.updateAvailablePrefKey)));
        assertEquals("1.0.0.2", prefs.get(s(R.string.serverAppVersionPrefKey)));
        assertEquals(true, prefs.get(s(R.string.ChatActiveStandard)));
        assertEquals(true, prefs.get("newBoardPrefKey"));
        assertEquals(false, prefs.get("oldBoardPrefKey"));

        // an older server version is raised to this app's by a signed-in player
        FirebaseDatabase.getInstance().getReference(functions + s(R.string.FirebaseVersion) + "/" + s(R.string.FirebaseStandard))
                .setValue(Map.of(s(R.string.FirebaseAppVersion), "0.9.0.0", s(R.string.FirebaseCodeVersion), 0));
        // This start has no TAG extra. With Anna signed in, the older server entry (code 0) is
        // raised so that its code version reads 1, and the soft update flag turns false.
        Robolectric.buildService(AppCheckerService.class, new Intent(app, AppCheckerService.class)).create().startCommand(0, 1);
        idle(1);
        assertEquals(1L, TestSupport.read(functions + s(R.string.FirebaseVersion) + "/" + s(R.string.FirebaseStandard)
                + "/" + s(R.string.FirebaseCodeVersion)).getValue());
        assertEquals(false, TestSupport.prefs().get(s(R.string.updateAvailableSoftPrefKey)));
    }

    /**
     * A cancel must stop both checkers before any check writes a preference, and a stopped app
     * checker must no longer copy function switches.
     */
    @Test
    public void checkersStopOnCancelOrWithoutANameAndLeaveNoListener() {
        // a cancel stops the checkers before any check runs
        ServiceController<AppCheckerService> app1 = Robolectric.buildService(AppCheckerService.class,
                new Intent(app, AppCheckerService.class).setAction("ACTION_CANCEL")).create();
        app1.startCommand(0, 1);
        ServiceController<DataCheckerService> data1 = Robolectric.buildService(DataCheckerService.class,
                new Intent(app, DataCheckerService.class).setAction("ACTION_CANCEL")).create();
        data1.startCommand(0, 1);
        idle(1);
        assertTrue(shadowOf(app1.get()).isStoppedBySelf());
        assertTrue(shadowOf(data1.get()).isStoppedBySelf());
        // The absence of these keys proves that no check ran before the stop.
        assertFalse(TestSupport.prefs().containsKey(s(R.string.chatActivePrefKey)));
        assertFalse(TestSupport.prefs().containsKey(s(R.string.numberOfGamesWaitingPrefKey)));

        // the function switches are followed only while the app checker runs
        String changes = s(R.string.AppFunctionsFirebase) + "/" + s(R.string.FirebaseFunctionChanges);
        ServiceController<AppCheckerService> app2 = Robolectric.buildService(AppCheckerService.class,
                new Intent(app, AppCheckerService.class)).create();
        app2.startCommand(0, 1);
        idle(1);
        // Destroying the service must remove its listener on the switches, so the later "laterKey"
        // write never reaches the preferences.
        app2.destroy();
        FirebaseDatabase.getInstance().getReference(changes).setValue(Map.of("laterKey", true));
        idle(1);
        assertFalse(TestSupport.prefs().containsKey("laterKey"));

        // without a stored name the data checker stops at once
        TestSupport.setPrefString(R.string.namePrefKey, "");
        ServiceController<DataCheckerService> data2 = Robolectric.buildService(DataCheckerService.class,
                new Intent(app, DataCheckerService.class)).create();
        data2.startCommand(0, 1);
        idle(1);
        assertTrue(shadowOf(data2.get()).isStoppedBySelf());
    }

    /** JobScheduler's parameters for a job; the framework makes them, the constructor is hidden. */
    private static JobParameters jobParameters(int jobId) throws Exception {
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            Class<?>[] types = c.getParameterTypes();
            if (types.length < 5) continue;
            Object[] args = new Object[types.length];
            boolean idSet = false;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == int.class) {
                    args[i] = idSet ? 0 : jobId;
                    idSet = true;
                } else if (types[i] == boolean.class) {
                    args[i] = false;
                } else if (types[i] == PersistableBundle.class) {
                    PersistableBundle extras = new PersistableBundle();
                    extras.putLong("time", 900000L);
                    args[i] = extras;
                }
            }
            c.setAccessible(true);
            return (JobParameters) c.newInstance(args);
        }
        throw new AssertionError("no JobParameters constructor");
    }

    @Test
    public void scheduledJobsRunTheirChecksAndBootReArmsThem() throws Exception {
        MyJobService jobs = Robolectric.buildService(MyJobService.class).create().get();
        // A game-checker job starts DataCheckerService. The default of true in the extra check
        // below proves that the job explicitly set sticky to false.
        jobs.onStartJob(jobParameters(app.getResources().getInteger(R.integer.GameChecker_ID)));
        Intent checker = shadowOf(app).getNextStartedService();
        assertEquals(DataCheckerService.class.getName(), checker.getComponent().getClassName());
        assertFalse(checker.getBooleanExtra(s(R.string.service_sticky), true));

        // The default job schedules both the 48-hour job and the game-checker job.
        jobs.onStartJob(jobParameters(app.getResources().getInteger(R.integer.DefaultAlarm_ID)));
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        assertNotNull(scheduler.getPendingJob(app.getResources().getInteger(R.integer.Alarm48h_ID)));
        assertNotNull(scheduler.getPendingJob(app.getResources().getInteger(R.integer.GameChecker_ID)));

        // the 48 hour job: the first run only arms it, the next reminds the player and checks
        TestSupport.setPref(R.string.LongTimeCheckPrefKey, false);
        jobs.onStartJob(jobParameters(app.getResources().getInteger(R.integer.Alarm48h_ID)));
        assertNull(notification(R.integer.Alarm48h_ID));
        jobs.onStartJob(jobParameters(app.getResources().getInteger(R.integer.Alarm48h_ID)));
        assertNotNull(notification(R.integer.Alarm48h_ID));

        // Pending jobs are cleared first, so the job found afterwards can only have been scheduled
        // by the boot receiver. Boot also resets the games-waiting count from "3" to "0".
        scheduler.cancelAll();
        TestSupport.setPrefString(R.string.numberOfGamesWaitingPrefKey, "3");
        new MyBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals("0", pref(s(R.string.numberOfGamesWaitingPrefKey), ""));
        assertNotNull(scheduler.getPendingJob(app.getResources().getInteger(R.integer.DefaultAlarm_ID)));
    }

    @Test
    public void correctionAppliesTheUpdateItCarriesAndStops() {
        FirebaseDatabase.getInstance().getReference("games/g1/gameMetaData").setValue(Map.of("nextPlayer", "Bertil", "lastActive", 5));
        HashMap<String, Object> data = new HashMap<>();
        data.put("nextPlayer", "Anna");
        Intent start = new Intent(app, FirebaseCorrection.class).putExtra("path", "games/g1/gameMetaData")
                .putExtra("data", data).putExtra("where", "test");
        ServiceController<FirebaseCorrection> service = Robolectric.buildService(FirebaseCorrection.class, start).create();
        // as the system delivers it, with the write still to complete: it keeps running until then
        service.get().onStartCommand(start, 0, 1);
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        idle(1);
        assertEquals("Anna", TestSupport.read("games/g1/gameMetaData/nextPlayer").getValue());
        // The correction merges into the node: nextPlayer is replaced while lastActive keeps 5,
        // which reads back as a Long. Only after the write does the service stop itself.
        assertEquals(5L, TestSupport.read("games/g1/gameMetaData/lastActive").getValue());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
