package com.teldavel.yatzy.help_files;

import static com.teldavel.yatzy.TestSupport.idle;
import static com.teldavel.yatzy.TestSupport.read;
import static com.teldavel.yatzy.TestSupport.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import com.google.firebase.database.FirebaseDatabase;
import com.teldavel.yatzy.R;
import com.teldavel.yatzy.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdminStatisticsTest {

    private Map<String, Object> user(String name) {
        long now = System.currentTimeMillis();
        return Map.of(s(R.string.FirebaseUsername), name, s(R.string.FirebaseCreated), "2026-12-01 10:00:00",
                s(R.string.FirebaseCreatedMS), now, s(R.string.FirebaseUserType), s(R.string.FirebaseStandard),
                s(R.string.FirebaseLastActive), now);
    }

    @Before
    public void setUp() {
        TestSupport.reset();
        com.google.firebase.auth.FirebaseAuth.getInstance().signInAnonymously();
        TestSupport.setPrefString(R.string.userTypePrefKey, s(R.string.FirebaseTest));
        Map<String, Object> seed = new HashMap<>();
        seed.put(s(R.string.FirebaseUsers) + "/u1", user("Anna"));
        seed.put(s(R.string.FirebaseUsers) + "/u2", user("Bertil"));
        String names = s(R.string.FirebaseUsernamesList) + "/";
        seed.put(names + s(R.string.Firebase_all_Username), Map.of("anna", "Anna", "bertil", "Bertil", "cesar", "Cesar"));
        seed.put(names + "Anna/" + s(R.string.FirebaseLastActive), System.currentTimeMillis());
        seed.put(names + "Bertil/" + s(R.string.FirebaseLastActive), System.currentTimeMillis());
        seed.put(s(R.string.FirebaseFriends) + "/Anna_Bertil", Map.of("Anna", s(R.string.FirebaseYes), "Bertil", s(R.string.FirebaseYes)));
        FirebaseDatabase.getInstance().getReference("").updateChildren(seed);
        idle();
    }

    @SuppressWarnings("unchecked")
    private static List<String> row(Admin_statistics admin, int i) {
        return (List<String>) ((ListView) admin.findViewById(R.id.AdminStatListViewTot)).getAdapter().getItem(i);
    }

    private Admin_statistics open() {
        Admin_statistics admin = Robolectric.buildActivity(Admin_statistics.class).setup().get();
        idle(1);
        return admin;
    }

    @Test
    public void liveCountsAreShownAndSaved() {
        Admin_statistics admin = open();
        assertEquals(List.of(s(R.string.FirebaseUsers), "2", "0"), row(admin, 1).subList(0, 3));
        assertEquals("3", row(admin, 3).get(1));
        assertEquals("1", row(admin, 4).get(1));
        admin.findViewById(R.id.button_save).performClick();
        assertEquals("2", TestSupport.pref(row(admin, 1).get(3), ""));
        Admin_statistics again = open();
        assertEquals(List.of("2", "2"), row(again, 1).subList(1, 3));
        FirebaseDatabase.getInstance().getReference(s(R.string.FirebaseUsers) + "/u3").setValue(user("Cesar"));
        idle();
        assertEquals(List.of("3", "2"), row(again, 1).subList(1, 3));
    }

    @Test
    public void checksAskBeforeEachCleanUpAndAskOnce() {
        Admin_statistics admin = open();
        admin.findViewById(R.id.button_run_checks).performClick();
        idle(1);
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("cesar", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(1);
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
        assertTrue(read(s(R.string.FirebaseUsernamesList) + "/" + s(R.string.Firebase_all_Username) + "/cesar").exists());

        Admin_statistics again = open();
        again.findViewById(R.id.button_run_checks).performClick();
        idle(1);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1);
        assertFalse(read(s(R.string.FirebaseUsernamesList) + "/" + s(R.string.Firebase_all_Username) + "/cesar").exists());
        // its own deletion does not start the question again; the chain ends by reloading
        assertEquals(2, ShadowAlertDialog.getShownDialogs().size());
        assertEquals(Admin_statistics.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals(new ArrayList<String>(), TestSupport.reportedErrors());
    }
}
