/*
 * Robolectric tests of the Admin_statistics screen. setUp signs in anonymously with the
 * FirebaseTest user type and seeds two user records, three names in the all-usernames index (only
 * Anna and Bertil have a LastActive entry), and one friendship. Each adapter item is a list of
 * strings. For row 1 the tests read the label, the live count, the saved count and the preference
 * key the count is saved under, while row 0 is the header. The run-checks button raises one dialog
 * per suspected problem: neutral skips to the next dialog, positive cleans up and reloads the
 * screen, and negative ends the chain.
 */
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

    /**
     * A complete user record, with username, creation text, creation milliseconds, the standard
     * user type, and last active set to now.
     */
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

    /**
     * Adapter items come back as Object, so the cast to a string list is unchecked.
     */
    @SuppressWarnings("unchecked")
    private static List<String> row(Admin_statistics admin, int i) {
        return (List<String>) ((ListView) admin.findViewById(R.id.AdminStatListViewTot)).getAdapter().getItem(i);
    }

    /**
     * Opens a new screen and gives its database listeners a turn to fill the counts.
     */
    private Admin_statistics open() {
        Admin_statistics admin = Robolectric.buildActivity(Admin_statistics.class).setup().get();
        idle(1);
        return admin;
    }

    @Test
    public void liveCountsAreShownAndSaved() {
        Admin_statistics admin = open();
        // Row 1 counts the two user records, with a saved value of "0" because nothing has been
        // saved yet. Row 3 counts the three index names and row 4 counts the one friendship.
        assertEquals(List.of(s(R.string.FirebaseUsers), "2", "0"), row(admin, 1).subList(0, 3));
        assertEquals("3", row(admin, 3).get(1));
        assertEquals("1", row(admin, 4).get(1));
        admin.findViewById(R.id.button_save).performClick();
        // Saving stores the live count under the preference key that the row carries in its fourth
        // column.
        assertEquals("2", TestSupport.pref(row(admin, 1).get(3), ""));
        Admin_statistics again = open();
        assertEquals(List.of("2", "2"), row(again, 1).subList(1, 3));
        FirebaseDatabase.getInstance().getReference(s(R.string.FirebaseUsers) + "/u3").setValue(user("Cesar"));
        idle();
        // The count stays live: a third user record raises "now" to 3 while the saved value stays
        // at 2.
        assertEquals(List.of("3", "2"), row(again, 1).subList(1, 3));
    }

    @Test
    public void reusedRowsAndClosedScreensShowNothingStale() {
        Admin_statistics admin = open();
        ListView list = admin.findViewById(R.id.AdminStatListViewTot);
        android.view.View header = list.getAdapter().getView(0, null, list);
        // The header view is passed back as the convertView for row 1. The row must reset the bold
        // header style to normal and mark its changed count (2 against a saved 0) in yellow.
        android.view.View changed = list.getAdapter().getView(1, header, list);
        assertEquals(android.graphics.Typeface.NORMAL, ((android.widget.TextView) changed.findViewById(R.id.whatColumn)).getTypeface().getStyle());
        assertEquals(android.graphics.Color.YELLOW, ((android.graphics.drawable.ColorDrawable) changed.findViewById(R.id.nowColumn).getBackground()).getColor());
        admin.findViewById(R.id.button_save).performClick();
        org.robolectric.android.controller.ActivityController<Admin_statistics> closed = Robolectric.buildActivity(Admin_statistics.class).setup();
        idle(1);
        ListView same = closed.get().findViewById(R.id.AdminStatListViewTot);
        // After saving, the counts match, so row 1 reused from the yellow view must clear that
        // background.
        android.view.View reused = same.getAdapter().getView(1, changed, same);
        assertFalse(reused.findViewById(R.id.nowColumn).getBackground() instanceof android.graphics.drawable.ColorDrawable
                && ((android.graphics.drawable.ColorDrawable) reused.findViewById(R.id.nowColumn).getBackground()).getColor() == android.graphics.Color.YELLOW);
        // Once the screen is destroyed its listener is gone, so the new user record leaves the
        // shown count at "2".
        closed.destroy();
        FirebaseDatabase.getInstance().getReference(s(R.string.FirebaseUsers) + "/u3").setValue(user("Cesar"));
        idle();
        assertEquals("2", row(closed.get(), 1).get(1));
    }

    @Test
    public void checksGoPastABrokenGameAndOfferNoKeptName() {
        Map<String, Object> seed = new HashMap<>();
        String games = s(R.string.FirebaseGames) + "/";
        String meta = "/" + s(R.string.FirebaseGameMetaData) + "/";
        String data = "/" + s(R.string.FirebaseGameData) + "/";
        // g1 has data and a next player but no players list. g2 has both players, with Anna
        // holding "5" and Bertil an empty value. Opening the screen must get past g1 and still set
        // g2's next player to Bertil.
        seed.put(games + "g1" + data + "dataplayer10", "Anna");
        seed.put(games + "g1" + meta + s(R.string.FirebaseNextPlayer), "Anna");
        seed.put(games + "g2" + data + "dataplayer10", "Anna");
        seed.put(games + "g2" + data + "dataplayer11", "5");
        seed.put(games + "g2" + data + "dataplayer20", "Bertil");
        seed.put(games + "g2" + data + "dataplayer21", "");
        seed.put(games + "g2" + meta + s(R.string.FirebaseNextPlayer), "Anna");
        seed.put(games + "g2" + meta + s(R.string.FirebasePlayers), Map.of("Anna", s(R.string.FirebaseYes), "Bertil", s(R.string.FirebaseYes)));
        String names = s(R.string.FirebaseUsernamesList) + "/";
        seed.put(names + "Dora/" + s(R.string.FirebaseLastActive), System.currentTimeMillis());
        seed.put(names + s(R.string.Firebase_all_Username) + "/dora", "Dora");
        // a guest whose record lacks only the name
        seed.put(s(R.string.FirebaseUsers) + "/" + s(R.string.FirebaseAnonymous) + "/a1", Map.of(s(R.string.FirebaseCreated), "2026-12-01 10:00:00",
                s(R.string.FirebaseCreatedMS), 1L, s(R.string.FirebaseUserType), s(R.string.FirebaseStandard)));
        FirebaseDatabase.getInstance().getReference("").updateChildren(seed);
        idle();
        Admin_statistics admin = open();
        assertEquals("Bertil", read(games + "g2" + meta + s(R.string.FirebaseNextPlayer)).getValue());

        admin.findViewById(R.id.button_run_checks).performClick();
        idle(1);
        AlertDialog guest = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("a1", shadowOf(guest).getTitle().toString());
        // The message splits on rowBreak into the missing-field heading, a blank line and the
        // missing field's name.
        assertEquals(List.of("Missing:" + s(R.string.FirebaseAnonymous), "", s(R.string.FirebaseUsername)),
                List.of(shadowOf(guest).getMessage().toString().split(s(R.string.rowBreak))));
        guest.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle(1);
        // Pressing neutral skips to the next question each time: first "Dora", then "cesar".
        assertEquals("Dora", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle(1);
        assertEquals("cesar", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle(1);
        // The index key "dora" belongs to Dora, who has a LastActive entry, so it must never be
        // offered for deletion.
        for (android.app.Dialog shown : ShadowAlertDialog.getShownDialogs()) {
            assertFalse("dora".equals(String.valueOf(shadowOf((AlertDialog) shown).getMessage())));
        }
    }

    @Test
    public void checksAskBeforeEachCleanUpAndAskOnce() {
        Admin_statistics admin = open();
        admin.findViewById(R.id.button_run_checks).performClick();
        idle(1);
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // With the default seed, the first question is the index name "cesar", which has no
        // LastActive entry of its own.
        assertEquals("cesar", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(1);
        // Negative ends the chain after this one dialog, and the name stays in the index.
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
