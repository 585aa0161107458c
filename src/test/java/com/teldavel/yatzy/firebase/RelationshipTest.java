/*
 * Robolectric tests drive the Relationship screen through its tabs, lists, star buttons and
 * dialogs, and check the friendship records that land in the database behind
 * FirebaseDatabase.getInstance(). setUp seeds three players in the all-usernames index, and each
 * test then signs a player in, opens a fresh screen and acts. Each step is followed by idle so
 * that listener callbacks and list refreshes finish before anything is read back. Friendship
 * records sit under FirebaseFriends, keyed requester first and then the other player, with each
 * player's answer as a child value. Several screens for different players can be open in one test,
 * and each reads the same shared data.
 */
package com.teldavel.yatzy.firebase;

import static com.teldavel.yatzy.TestSupport.idle;
import static com.teldavel.yatzy.TestSupport.read;
import static com.teldavel.yatzy.TestSupport.reportedErrors;
import static com.teldavel.yatzy.TestSupport.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.teldavel.yatzy.R;
import com.teldavel.yatzy.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Friends between two players on the database stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class RelationshipTest {

    // The application context that every screen intent in these tests is built from.
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before the seeding below, so each test starts from exactly the three names written
        // here.
        TestSupport.reset();
        TestSupport.setPref(R.string.internetPrefKey, true);
        String all = s(R.string.FirebaseUsernamesList) + "/" + s(R.string.Firebase_all_Username);
        // Keys are lowercase and values are display names, so the search "BER" in the first test
        // finds both Berit and Bertil whatever case the player typed.
        FirebaseDatabase.getInstance().getReference(all).setValue(Map.of("anna", "Anna", "bertil", "Bertil", "berit", "Berit"));
        // Lets the write settle before any screen is opened to read the index.
        idle();
    }

    // Each call builds a new activity for the signed-in player, and earlier screens stay alive. A
    // null action opens the friends tab (0), while the FirebaseFriends action, which a
    // friend-request notification carries, opens the pending tab (1).
    private Relationship signInAs(String name, String action) {
        TestSupport.signInAs(name);
        Relationship screen = Robolectric.buildActivity(Relationship.class, new Intent(app, Relationship.class).setAction(action)).setup().get();
        // Gives the screen's database listeners a turn so its lists are filled before the caller
        // inspects them.
        idle(1);
        return screen;
    }

    // Builds every row afresh with a null convertView and returns the first row whose friendName
    // text matches. A missing name fails the test with an AssertionError rather than returning
    // null.
    private static View row(Relationship screen, int list, String name) {
        ListView view = screen.findViewById(list);
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            View row = view.getAdapter().getView(i, null, view);
            if (((TextView) row.findViewById(R.id.friendName)).getText().toString().equals(name)) return row;
        }
        throw new AssertionError(name + " not in the list");
    }

    private static int count(Relationship screen, int list) {
        return ((ListView) screen.findViewById(list)).getAdapter().getCount();
    }

    // Switches to tab 2, which holds the search field and button, before typing and pressing
    // search. The search list then fills after idle.
    private static void search(Relationship screen, String text) {
        ((TabHost) screen.findViewById(R.id.TabHostRelationship)).setCurrentTab(2);
        ((TextView) screen.findViewById(R.id.EditTextSearchRelationship)).setText(text);
        screen.findViewById(R.id.ImageButtonSearchRelationship).performClick();
        idle(1);
    }

    // The id order is significant: "Anna_Bertil" is the record created when Anna asked Bertil, and
    // it is a different record from "Bertil_Anna".
    private DataSnapshot friendship(String id) {
        return read(s(R.string.FirebaseFriends) + "/" + id);
    }

    /** Taps the star on a row, on the tab that shows that list. */
    private static void star(Relationship screen, int list, String name) {
        ((TabHost) screen.findViewById(R.id.TabHostRelationship)).setCurrentTab(list == R.id.ListViewFriendsRelationship ? 0
                : list == R.id.ListViewSearchRelationship ? 2 : 1);
        // The star is found inside the row that row() builds, so the click reaches the adapter's
        // own listener for that player.
        row(screen, list, name).findViewById(R.id.friendStatus).performClick();
        idle(1);
    }

    // Presses a button on the most recent dialog. In these tests, positive confirms the asked
    // action (accept or withdraw) and negative declines a request.
    private static void answer(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        idle(1);
    }

    // Reads the names in adapter order. An empty list still yields one entry, the placeholder text
    // that the adapter shows in its only row.
    private static List<String> names(Relationship screen, int list) {
        ListView view = screen.findViewById(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            names.add(((TextView) view.getAdapter().getView(i, null, view).findViewById(R.id.friendName)).getText().toString());
        }
        return names;
    }

    @Test
    public void aSearchedPlayerIsAskedAcceptsAndIsPickedToPlay() {
        Relationship anna = signInAs("Anna", null);
        assertEquals(0, ((TabHost) anna.findViewById(R.id.TabHostRelationship)).getCurrentTab());
        search(anna, "BER");
        // The search order is not fixed, so the names are sorted before comparing.
        assertEquals(List.of("Berit", "Bertil"), names(anna, R.id.ListViewSearchRelationship).stream().sorted().collect(java.util.stream.Collectors.toList()));
        star(anna, R.id.ListViewSearchRelationship, "Bertil");
        DataSnapshot asked = friendship("Anna_Bertil");
        assertEquals(s(R.string.FirebaseYes), asked.child("Anna").getValue());
        // A new request marks the asker with FirebaseYes and leaves the asked player's answer as
        // an empty string until they reply.
        assertEquals("", asked.child("Bertil").getValue());
        assertTrue(asked.child(s(R.string.FirebaseDates)).hasChild(s(R.string.FirebaseCreatedDate)));
        assertEquals(List.of("Bertil"), names(anna, R.id.ListViewTheyPendingRelationship));

        // the friend request notification opens Bertil's pending tab
        Relationship bertil = signInAs("Bertil", s(R.string.FirebaseFriends));
        // Tab 1 is chosen because of the FirebaseFriends action passed to signInAs.
        assertEquals(1, ((TabHost) bertil.findViewById(R.id.TabHostRelationship)).getCurrentTab());
        assertEquals(List.of("Anna"), names(bertil, R.id.ListViewMePendingRelationship));
        star(bertil, R.id.ListViewMePendingRelationship, "Anna");
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(s(R.string.FirebaseYes), friendship("Anna_Bertil").child("Bertil").getValue());
        assertEquals(List.of("Anna"), names(bertil, R.id.ListViewFriendsRelationship));
        // Starring someone who is already a friend only shows a toast and changes no data.
        star(bertil, R.id.ListViewFriendsRelationship, "Anna");
        assertEquals(s(R.string.you_are_friends), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        ((CheckBox) row(bertil, R.id.ListViewFriendsRelationship, "Anna").findViewById(R.id.checkBoxFriends)).setChecked(true);
        // Checking one friend is enough to enable the start button. The result intent lists the
        // picked friends first and the signed-in player last, and friendsTotal is 1.
        assertTrue(bertil.findViewById(R.id.ButtonStartMatchRelationship).isEnabled());
        bertil.findViewById(R.id.ButtonStartMatchRelationship).performClick();
        Intent result = shadowOf(bertil).getResultIntent();
        assertEquals(List.of("Anna", "Bertil"), result.getStringArrayListExtra(s(R.string.playAgainstID)));
        assertEquals(1, result.getIntExtra(s(R.string.friendsTotalIntent), 0));
        assertEquals(new ArrayList<String>(), reportedErrors());
    }

    @Test
    public void requestsCanBeDeclinedOrWithdrawn() {
        Relationship anna = signInAs("Anna", null);
        search(anna, "ber");
        star(anna, R.id.ListViewSearchRelationship, "Bertil");
        star(anna, R.id.ListViewSearchRelationship, "Berit");
        // Starring one's own open request and confirming it withdraws the request: the asker's
        // answer goes back to an empty string and the row leaves the pending list.
        star(anna, R.id.ListViewTheyPendingRelationship, "Berit");
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("", friendship("Anna_Berit").child("Anna").getValue());
        assertEquals(List.of("Bertil"), names(anna, R.id.ListViewTheyPendingRelationship));

        Relationship bertil = signInAs("Bertil", null);
        star(bertil, R.id.ListViewMePendingRelationship, "Anna");
        answer(AlertDialog.BUTTON_NEGATIVE);
        // Declining writes noFirebase as Bertil's answer. Both of his lists then fall back to
        // their placeholder rows.
        assertEquals(s(R.string.noFirebase), friendship("Anna_Bertil").child("Bertil").getValue());
        assertEquals(List.of(s(R.string.no_pending_requests)), names(bertil, R.id.ListViewMePendingRelationship));
        assertEquals(List.of(s(R.string.no_friends_found_search_for_new_ones)), names(bertil, R.id.ListViewFriendsRelationship));
    }

    @Test
    public void aBlankSearchKnowsAnOpenRequestAndReusedRowsShowTheirOwnPick() {
        Relationship anna = signInAs("Anna", null);
        search(anna, "bertil");
        star(anna, R.id.ListViewSearchRelationship, "Bertil");
        Relationship bertil = signInAs("Bertil", null);
        // An empty search term lists every player, including Anna, who has already asked Bertil.
        search(bertil, "");
        star(bertil, R.id.ListViewSearchRelationship, "Anna");
        // Starring a player who already has an open request to you must not create a second record
        // in the reverse order.
        assertFalse(friendship("Bertil_Anna").exists());

        // Two accepted friendships are written straight into the database. Anna signs in again so
        // that a new screen loads them.
        for (String friend : List.of("Cesar", "Dora")) {
            FirebaseDatabase.getInstance().getReference(s(R.string.FirebaseFriends) + "/Anna_" + friend)
                    .setValue(Map.of("Anna", s(R.string.FirebaseYes), friend, s(R.string.FirebaseYes)));
        }
        anna = signInAs("Anna", null);
        ListView list = anna.findViewById(R.id.ListViewFriendsRelationship);
        View first = list.getAdapter().getView(0, null, list);
        ((CheckBox) first.findViewById(R.id.checkBoxFriends)).setChecked(true);
        String picked = ((TextView) first.findViewById(R.id.friendName)).getText().toString();
        // Row 0's view, now checked, is passed back as the convertView for row 1. The adapter must
        // set the checkbox from row 1's own pick, which is unchecked.
        View reused = list.getAdapter().getView(1, first, list);
        assertFalse(((CheckBox) reused.findViewById(R.id.checkBoxFriends)).isChecked());
        anna.findViewById(R.id.ButtonStartMatchRelationship).performClick();
        // Only the one checked friend goes into the result, followed by Anna.
        assertEquals(List.of(picked, "Anna"), shadowOf(anna).getResultIntent().getStringArrayListExtra(s(R.string.playAgainstID)));
    }

    @Test
    public void tappingASearchedNameChallengesThatPlayer() {
        Relationship anna = signInAs("Anna", null);
        search(anna, "berit");
        // Tapping the name rather than the star challenges that player at once. The screen returns
        // Berit, then Anna, and finishes.
        row(anna, R.id.ListViewSearchRelationship, "Berit").findViewById(R.id.friendName).performClick();
        assertEquals(List.of("Berit", "Anna"), shadowOf(anna).getResultIntent().getStringArrayListExtra(s(R.string.playAgainstID)));
        assertTrue(anna.isFinishing());
    }
}
