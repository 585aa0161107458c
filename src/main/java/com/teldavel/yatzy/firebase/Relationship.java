/*
 * Shows the signed-in player's friend relationships in three tabs (friends, pending and search),
 * kept live from a Firebase Realtime Database node of relationship records, and lets the player
 * send, accept, decline or withdraw requests and pick opponents for a match. onCreate builds the
 * views and tabs, and then loadRelationship attaches a listener that sorts every record involving
 * the current user into friends, pending and rejected lists. Later searches of the username list
 * use those lists to mark each hit. FriendsAdapter draws every list from rows of [name, status,
 * request ID] and routes star, name and checkbox taps back into the activity. Selected players and
 * the friend count return to the caller through a result Intent when the activity closes.
 */
package com.teldavel.yatzy.firebase;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.teldavel.yatzy.R;
import com.teldavel.yatzy.binding.FriendsBinding;
import com.teldavel.yatzy.binding.RelationshipBinding;
import com.teldavel.yatzy.help_files.HelperClass;
import com.teldavel.yatzy.help_files.MenuHandler;
import com.teldavel.yatzy.help_files.myBaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Database callbacks, the adapter and the click handlers all read and replace the same list
 * fields. Firebase delivers its callbacks on the main thread, where the UI handlers also run.
 */
public class Relationship extends myBaseActivity implements View.OnKeyListener {

    /**
     * Static, so every instance shares it. onCreate sets it to the class's simple name before any
     * logging.
     */
    private static String logTag4;
    private Context context;
    private MenuHandler optionsMenuHandler;
    /**
     * One Intent is reused for the whole life of the activity. onClickStartMatch stores the chosen
     * players in it and onBackPressed adds the friend count, so both extras arrive together
     * through setResult.
     */
    private final Intent resultIntent = new Intent();
    private HelperClass helper;

    /**
     * View binding for the activity layout. initializeViews takes every view reference below from
     * it.
     */
    private RelationshipBinding layoutBinding;

    // Tabs
    private TabHost tabHost;
    /**
     * Titles double as tab tags. setupTabs uses each one as both tag and indicator, and the swipe,
     * tab-change and click handlers compare the current tag against these strings to know which
     * tab is showing.
     */
    private static String friendsTabTitle;
    private static String pendingTabTitle;
    private static String searchTabTitle;
    /**
     * Tag of the showing tab, updated by onTabChanged. onStarClicked and onFriendClicked branch on
     * it.
     */
    private String activeTab;
    /**
     * Visibility given to a row's checkbox only when that row view is first inflated. It starts at
     * 0, the value of View.VISIBLE. onTabChanged makes it VISIBLE on the friends tab and GONE on
     * the other tabs.
     */
    private static int friendCheckboxVisibility;

    // List view: Friends
    private static String YES;
    /**
     * Status strings read from resources. They are compared with the answer stored under each
     * user's key in a relationship record, and they also fill the second slot of each list row.
     */
    private static String NO;
    /**
     * Read from preferences in initializeViews. It is the key under which this user's answer is
     * stored in each relationship record, and it is the part of a new record key that comes first.
     */
    private String currentUserName;
    private ListView listView;

    // Search
    private int limitSearchNumber = -1;
    /**
     * limitSearchNumber above starts at -1, which shows no search rows and keeps the adapter from
     * starting height checks until onClickSearch sets it to 10. This flag lets the search list
     * schedule another height check. adjustSearchListHeight clears it once the list fills its view
     * or the results run out, and onClickSearch sets it again.
     */
    private boolean canAdaptSearchListViewHeight = true;
    /**
     * Each relationship list holds rows of three strings: the other user's name, a status (YES or
     * NO) and the key of the relationship record. loadRelationship replaces all of these lists on
     * every database change.
     */
    private ArrayList<ArrayList<String>> friendsArray = new ArrayList<>();
    private ArrayList<ArrayList<String>> mePendingArray = new ArrayList<>();
    private ArrayList<ArrayList<String>> theyPendingArray = new ArrayList<>();
    private ArrayList<ArrayList<String>> meRejectedArray = new ArrayList<>();
    private ArrayList<ArrayList<String>> notFriendsArray = new ArrayList<>();
    /**
     * Unlike the other lists it holds only names. Search uses it to leave out users who declined
     * this user's request.
     */
    private ArrayList<String> theyRejectedArray = new ArrayList<>();
    /**
     * Single placeholder rows, shown when the friends list or a pending list is empty. Their blank
     * request ID makes the adapter hide the checkbox and star, and makes a tap on the name switch
     * to the search tab.
     */
    private ArrayList<ArrayList<String>> defaultFriendsArray;
    private ArrayList<ArrayList<String>> defaultPendingArray;
    /**
     * Null until the first search completes. Each search rebuilds it from the matches found in the
     * friends and pending lists, plus the other names from extraSearchResultArray.
     * showSearchResults shows only its first limitSearchNumber rows.
     */
    private ArrayList<ArrayList<String>> searchResultArray;
    private ArrayList<ArrayList<String>> extraSearchResultArray;
    private ListView listViewSearch;
    private ListView listViewTheyPending;
    private ListView listViewMePending;
    private Button startMatchButton;
    /**
     * Holds whichever adapter was built last. Each list view keeps its own adapter, so this field
     * refers only to the most recent one.
     */
    private FriendsAdapter arrayAdapter = null;
    private EditText searchFriendsEditText;

    // Firebase references
    private DatabaseReference friendsRef;
    /**
     * Points at the usernames list. Each search reads its all-users child once.
     */
    private DatabaseReference mFirebaseUsernamesRef;

    // Player selection
    private ArrayList<String> selectedPlayersArray = new ArrayList<>();

    /**
     * X position of the last ACTION_DOWN. It is compared with the ACTION_UP position to detect a
     * horizontal swipe.
     */
    private float x1;
    /**
     * Toggled from the test menu item. When it is true, loadRelationship replaces the database
     * results with ten numbered rows in each pending list.
     */
    private boolean showTestData = false;

    /**
     * Sees every touch before the views do. A swipe counts when the finger moves more than 300
     * pixels horizontally between down and up. For example, down at x=800 and up at x=400 gives
     * 400, which is more than 300, and since 800 > 400 the next tab is shown. The event is still
     * passed to super, so list taps and scrolls keep working; only a null event is swallowed with
     * false.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    x1 = ev.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    float x2 = ev.getX();
                    float minimumMovementX = 300;
                    float deltaX = Math.abs(x1 - x2);
                    if (deltaX > minimumMovementX) {
                        // Right to left swipe action
                        if (x1 > x2) {
                            swipeLeft();
                        }
                        // Left to right swipe action
                        if (x1 < x2) {
                            swipeRight();
                        }
                    }
                    break;
            }
            return super.dispatchTouchEvent(ev);
        } else {
            return false;
        }
    }

    /**
     * Stores the number of confirmed friends in the result Intent, marks the result OK and then
     * closes. The caller gets the friend count whether the user leaves by the back key, the menu
     * item or a match start.
     */
    @Override
    public void onBackPressed() {
        Log.d(logTag4, "onBackPressed");
        try {
            Log.d(logTag4, "myFriends.size() = " + friendsArray.size());
            resultIntent.putExtra(getString(R.string.friendsTotalIntent), friendsArray.size());
            setResult(Activity.RESULT_OK, resultIntent);
        } catch (Exception e) {
            helper.reportError("onBackPressed", e, logTag4);
        }
        super.onBackPressed();
    }

    /**
     * Replacing the text fires the TextWatcher from setupSearchListeners, which sets the clear
     * button's visibility from the new text length.
     */
    public void onClearClick(View view) {
        Log.i(logTag4, "onClearClick");
        searchFriendsEditText.setText(getString(R.string.blank));
    }

    /**
     * Runs a search only when a network is available. It resets the row limit to 10 and allows
     * height adaptation again, so each new search starts with ten rows and can then grow to fill
     * the list view.
     */
    public void onClickSearch(View view) {
        Log.d(logTag4, "OnClickSearch");

        try {
            if (helper.isNetworkAvailable()) {
                limitSearchNumber = 10;
                canAdaptSearchListViewHeight = true;
                String search;
                search = searchFriendsEditText.getText().toString();
                Log.d(logTag4, "searching for: " + search);
                searchUsernames(search);
            } else {
                Log.i(logTag4, "No internet connection");
                helper.showToast(getString(R.string.no_internet_connection), Toast.LENGTH_LONG);
            }

        } catch (Exception e) {
            helper.reportError("relationship, search", e, logTag4);
        }
    }

    /**
     * Appends this user's name after the picked opponents, stores the list in the result Intent
     * and leaves through onBackPressed, which adds the friend count and sets the result.
     */
    public void onClickStartMatch(View view) {
        Log.d(logTag4, "onClickStartMatch");
        selectedPlayersArray.add(currentUserName);
        resultIntent.putExtra(getString(R.string.playAgainstID), selectedPlayersArray);
        onBackPressed();
    }

    /**
     * The action bar feature has to be requested before any content is set, so requestFeature
     * comes before super.onCreate and setContentView. initializeViews must run before
     * loadRelationship and setupSearchListeners, because it sets the database references, the user
     * name, the search field and the placeholder rows those two use.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        layoutBinding = RelationshipBinding.inflate(getLayoutInflater());
        setContentView(layoutBinding.getRoot());

        logTag4 = getClass().getSimpleName();
        Log.d(logTag4, "onCreate");

        initializeViews();
        setupActionBar();
        loadRelationship();
        setupSearchListeners();
    }

    /**
     * Inflates four menu resources into the same menu, in this order, so all their items appear
     * together. A failure is reported and the menu is still shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        try {
            getMenuInflater().inflate(R.menu.test_menu, menu);
            getMenuInflater().inflate(R.menu.online_menu_challange_share, menu);
            getMenuInflater().inflate(R.menu.help_menu, menu);
            getMenuInflater().inflate(R.menu.default_menu, menu);
        } catch (Exception e) {
            helper.reportError("onCreateOptionsMenu", e, logTag4);
        }
        return true;

    }

    /**
     * Consumes a key only when it is Enter or matches the search or done codes, Shift is not held
     * and the view is the search image button; it then runs the search as if the button had been
     * clicked. Any other key returns false, so normal handling continues.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        Log.d(logTag4, "onKey");

        try {
            if ((keyCode == EditorInfo.IME_ACTION_SEARCH || keyCode == EditorInfo.IME_ACTION_DONE || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                Log.d(logTag4, "AAA");
                if (!event.isShiftPressed()) {
                    Log.v(logTag4, "onKey, Enter Key Pressed!");
                    if (v.getId() == R.id.ImageButtonSearchRelationship) {
                        onClickSearch(null);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            helper.reportError("onKey", e, logTag4);
        }

        return false;
    }

    /**
     * The back item closes the activity like the back key. The test item flips showTestData and
     * reloads the lists. Any other item goes to the shared MenuHandler, whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Log.i(logTag4, "onOptionsItemSelected");
        if (item.getItemId() == R.id.menu_back) {
            onBackPressed();
        } else if (item.getItemId() == R.id.menu_action_test) {
            showTestData = !showTestData;
            loadRelationship();
        } else {
            return optionsMenuHandler.handleMenuItem(item);
        }

        return true;

    }

    /**
     * Always returns true, so the menu is always shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    /**
     * When the activity was started with the friends action, it opens the pending tab (index 1)
     * and then blanks the intent's action. Later resumes therefore stay on whatever tab the user
     * picked.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Log.i(logTag4, "onResume");

        try {
            helper.setPrefBoolean("appActive", true);

            FirebaseAuth mAuth = FirebaseAuth.getInstance();
            Log.d(logTag4, "mAuth: " + (mAuth.getCurrentUser() != null));

            Log.d(logTag4, "intent check extra");
            if (getIntent().getAction() != null && getIntent().getAction().equals(getString(R.string.FirebaseFriends))) {
                Log.d(logTag4, "has action: " + getIntent().getAction());
                tabHost.setCurrentTab(1);
                getIntent().setAction(getString(R.string.blank));
            }

        } catch (Exception e) {
            helper.reportError("setParameters 1", e, logTag4);
        }

    }

    /**
     * bringToFront lifts the progress view above the lists that share its parent, so it stays
     * visible while data loads.
     */
    private void showSpinner() {
        Log.i(logTag4, "showSpinner");
        layoutBinding.progressDialog.setVisibility(View.VISIBLE);
        layoutBinding.progressDialog.bringToFront();
    }

    /**
     * Rewrites a tab's title as its base title plus a count in parentheses, using the TextView
     * with android.R.id.title inside that tab's indicator. loadRelationship calls it for tab 1
     * with the sum of both pending lists. For example, 2 requests waiting for this user and 1
     * waiting for others give the pending title followed by " (3)". The count is shown even when
     * it is 0.
     */
    private void updateTabTitle(int tab, int number) {

        Log.i(logTag4, "updateSpecificTabTitle");
        Log.i(logTag4, "tab" + tab + ", number " + number);

        // Extracting parent Tab widget
        TabWidget tabWidget = tabHost.getTabWidget();
        // Extracting Tab Layout using TabWidget(Tabs)
        View tabLayout = tabWidget.getChildAt(tab);
        // Extracting TextView for Title
        TextView tabTitleTextView = tabLayout.findViewById(android.R.id.title);

        String friend;
        if (tab == 0) {
            friend = friendsTabTitle;
        } else if (tab == 1) {
            friend = pendingTabTitle;
        } else if (tab == 3) {
            friend = searchTabTitle;
        } else {
            friend = "no tab";
        }

        String friendsText = friend + " (" + number + ")";
        tabTitleTextView.setText(friendsText);

    }

    /**
     * Called from the adapter when a row at or past the current limit is drawn. It posts
     * adjustSearchListHeight to the main thread after a delay set in resources, so the list has
     * laid out its rows before their positions are measured. When canAdaptSearchListViewHeight is
     * false nothing is posted, which ends the growth loop.
     */
    private void adaptSearchListView() {

        Log.i(logTag4, "adaptSearchListView");

        try {
            Log.i(logTag4, "adaptSearchListView, limitSearchNumber = " + limitSearchNumber + ", searchResultArray.size() " + searchResultArray.size());
            Log.i(logTag4, "canAdaptSearchListViewHeight = " + canAdaptSearchListViewHeight);
            if (canAdaptSearchListViewHeight) {
                Log.i(logTag4, "lets check heights!");
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(this::adjustSearchListHeight, getResources().getInteger(R.integer.timeForAdaptingMatchListHeights_ms));
            } else {
                Log.i(logTag4, logTag4 + " not checking height");
            }
        } catch (Exception e) {
            helper.reportError("adaptSearchListView", e, logTag4);
        }
    }

    /**
     * Looks for the user name in the first slot of each row of one relationship list. On the first
     * match it appends a search row with that name, the given status and the request ID from the
     * matched row, and returns false. It returns true when nothing matches, so the caller goes on
     * to the next list. For example, a user found in mePendingArray gets one search row with that
     * relationship's key and is never checked against theyPendingArray.
     */
    private boolean addToSearchResults(ArrayList<ArrayList<String>> arrayToCheck, String currentUserResult, String yes) {
        try {
            for (ArrayList<String> arrayList : arrayToCheck) {
                if (arrayList.get(0).equals(currentUserResult)) {
                    searchResultArray.add(new ArrayList<>());
                    searchResultArray.get(searchResultArray.size() - 1).add(currentUserResult);
                    searchResultArray.get(searchResultArray.size() - 1).add(yes);
                    searchResultArray.get(searchResultArray.size() - 1).add(arrayList.get(2));
                    return false;
                }
            }
        } catch (Exception e) {
            helper.reportError("addToSearch2", e, logTag4);
        }
        return true;
    }

    /**
     * Adds a row for a user who has no relationship with this one. The status slot holds NO, so
     * the star shows off and a star tap sends a request. The ID slot also holds NO rather than
     * blank, so the adapter keeps the checkbox and star visible.
     */
    private void addToExtraResults(String currentUserResult, String no) {
        extraSearchResultArray.add(new ArrayList<>());
        extraSearchResultArray.get(extraSearchResultArray.size() - 1).add(currentUserResult);
        extraSearchResultArray.get(extraSearchResultArray.size() - 1).add(no);
        extraSearchResultArray.get(extraSearchResultArray.size() - 1).add(no);
    }

    /**
     * GONE rather than INVISIBLE, so the progress view also gives up its layout space.
     */
    private void dismissSpinner() {

        Log.i(logTag4, "dismissSpinner");
        layoutBinding.progressDialog.setVisibility(View.GONE);

    }

    /**
     * Copies at most limitSearchNumber rows from the front of searchResultArray into a new adapter
     * on the search list. With 25 results and a limit of 10, rows 0 to 9 are shown; with the
     * starting limit of -1 the loop never runs and the list is empty. Each call builds a fresh
     * adapter, so the list redraws and getView can start the next height check.
     */
    private void showSearchResults() {

        try {
            Log.i(logTag4, "getArrayToShow");
            Log.i(logTag4, "searchResultArray.size() = " + searchResultArray.size() + ", limitSearchNumber = " + limitSearchNumber);

            ArrayList<ArrayList<String>> toShowArray = new ArrayList<>();
            for (int i = 0; i < limitSearchNumber && i < searchResultArray.size(); i++) {
                toShowArray.add(searchResultArray.get(i));
            }
            Log.i(logTag4, "toShowArray.size() = " + toShowArray.size() + ", toShowArray.toString() = " + toShowArray.toString());

            // Display the array using an Adapter
            Log.i(logTag4, "setAdapter 4");
            arrayAdapter = new FriendsAdapter(context, R.layout.adapter_friends_cl, toShowArray);
            listViewSearch.setAdapter(arrayAdapter);

            hideSoftKeyboard();
        } catch (Exception e) {
            helper.reportError("getArrayToShow", e, logTag4);
        }
    }

    /**
     * Hides the soft keyboard for the window that holds the search field. A missing input service
     * is skipped and any failure is reported.
     */
    private void hideSoftKeyboard() {

        try {
            InputMethodManager imm;
            imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(searchFriendsEditText.getWindowToken(), 0);
            }
        } catch (Exception e) {
            helper.reportError("hideSoftKeyBoard", e, logTag4);
        }

    }

    /**
     * Sets up everything later code relies on, in dependency order: the helper and database
     * references first, then the views, the user name and the status strings, then the tab titles
     * before setupTabs uses them as tags, and finally the placeholder rows. A failure is reported
     * and skips the remaining steps, which leaves their fields unset.
     */
    private void initializeViews() {

        Log.i(logTag4, "initiation");
        try {

            // Context
            context = getApplicationContext();

            // Helper
            helper = new HelperClass(context);

            // optionsMenuHandler
            optionsMenuHandler = new MenuHandler(this);

            // Firebase references
            friendsRef = FirebaseDatabase.getInstance().getReference(getString(R.string.FirebaseFriends));
            mFirebaseUsernamesRef = FirebaseDatabase.getInstance().getReference(getString(R.string.FirebaseUsernamesList));

            // Views
            listView = layoutBinding.friendsList;
            listViewTheyPending = layoutBinding.theyPendingList;
            listViewSearch = layoutBinding.searchList;
            searchFriendsEditText = layoutBinding.searchEditText;
            listViewMePending = layoutBinding.mePendingList;
            startMatchButton = layoutBinding.startMatchButton;

            // Username
            currentUserName = helper.getPrefString(getString(R.string.namePrefKey), getString(R.string.blank));

            // Values
            YES = getString(R.string.FirebaseYes);
            NO = getString(R.string.noFirebase);

            // Tabs
            friendsTabTitle = getString(R.string.friends);
            pendingTabTitle = getString(R.string.pending);
            searchTabTitle = getString(R.string.Search);
            // The friends tab is added first and is the one shown at start, so it is the starting
            // active tab.
            activeTab = friendsTabTitle;
            setupTabs();

            // Listener for tab changes
            setupTabListener();

            // Arrays
            defaultFriendsArray = new ArrayList<>();
            // The placeholder carries YES in the status slot and a blank ID, so the adapter hides
            // its star and checkbox, and a tap on the name jumps to the search tab.
            defaultFriendsArray.add(new ArrayList<>());
            defaultFriendsArray.get(0).add(getString(R.string.no_friends_found_search_for_new_ones));
            defaultFriendsArray.get(0).add(YES);
            defaultFriendsArray.get(0).add(getString(R.string.blank));
            defaultPendingArray = new ArrayList<>();
            defaultPendingArray.add(new ArrayList<>());
            defaultPendingArray.get(0).add(getString(R.string.no_pending_requests));
            defaultPendingArray.get(0).add(YES);
            defaultPendingArray.get(0).add(getString(R.string.blank));

        } catch (Exception e) {
            helper.reportError("initiation", e, logTag4);
        }

    }

    /**
     * Returns false as soon as an exact, case-sensitive match is found, and true otherwise,
     * including for an empty list.
     */
    private boolean isNotInList(ArrayList<String> theyRejectedArray, String currentUserResult) {

        for (String teyRejected : theyRejectedArray) {

            if (teyRejected.equals(currentUserResult)) {
                return false;
            }

        }

        return true;
    }

    /**
     * Grows the number of shown search rows one at a time until the list view is full. It adds the
     * bottom of the last visible row to the bottom of the first, which is about one row height
     * when the list is at its top, and checks that the sum still fits in the view's measured
     * height. With 100-pixel rows, 10 rows shown and a 1500-pixel view, 1000 + 100 = 1100 fits, so
     * the limit becomes 11 and the list is redrawn. This repeats until 15 rows give 1600, or until
     * there are no more results than the limit.
     */
    private void adjustSearchListHeight() {

        Log.i(logTag4, "searchListView.getChildCount() = " + listViewSearch.getChildCount());
        if (listViewSearch.getChildCount() > 0) {

            int bottomList = listViewSearch.getChildAt(listViewSearch.getChildCount() - 1).getBottom();
            int bottomListviewRows = listViewSearch.getChildAt(0).getBottom();
            Log.i(logTag4, "bottomList = " + bottomList);
            int bottomView = listViewSearch.getMeasuredHeight();
            Log.i(logTag4, "bottomView = " + bottomView);
            int bottomView2 = listViewSearch.getHeight();
            Log.i(logTag4, "bottomView2 = " + bottomView2);
            boolean value;
            value = (bottomList + bottomListviewRows) <= bottomView;
            Log.i(logTag4, "bottomList+listviewRow = " + (bottomList + bottomListviewRows));
            // Growth also stops once every result is shown. Clearing the flag stops
            // adaptSearchListView from posting further checks until the next search sets it again.
            canAdaptSearchListViewHeight = (value && searchResultArray.size() > limitSearchNumber);
            Log.i(logTag4, "canAdaptSearchListViewHeight = " + canAdaptSearchListViewHeight);
            if (canAdaptSearchListViewHeight) {
                limitSearchNumber++;
                Log.i(logTag4, "new limitSearchNumber = " + limitSearchNumber);
                showSearchResults();
            } else {
                Log.d(logTag4, "adaption completed");
            }

        } else {
            Log.i(logTag4, "searchListView == null!!!");
        }

    }

    /**
     * Writes this user's YES into the relationship record and adds two entries under the dates
     * child: the last-active date and a log entry keyed by the date string. Slash-separated keys
     * in updateChildren update only those nested paths, so the friend's answer is left untouched.
     * With the friend already at YES, the listener in loadRelationship then moves the pair into
     * friendsArray.
     */
    private void acceptFriendRequest(String friendIDString, DialogInterface dialog, int which) {

        Log.d(logTag4, "YES!");
        Map<String, Object> updatesRequest = new HashMap<>();
        updatesRequest.put(currentUserName, getString(R.string.FirebaseYes));
        updatesRequest.put(getString(R.string.FirebaseDates) + "/" + getString(R.string.FirebaseLastActiveDate), helper.getDateTimeFromMs(0));
        updatesRequest.put(getString(R.string.FirebaseDates) + "/" + helper.getDateTimeFromMs(0), currentUserName + ": " + getString(R.string.FirebaseYes));
        Log.d(logTag4, getString(R.string.FirebaseCallFinder));
        friendsRef.child(friendIDString).updateChildren(updatesRequest);

    }

    /**
     * Uses the same update shape as acceptFriendRequest but stores NO as this user's answer. On
     * the next database event the record counts as rejected by this user, so the friend goes into
     * meRejectedArray and notFriendsArray and can appear in search again as someone to ask.
     */
    private void declineFriendRequest(String friendIDString, DialogInterface dialog, int which) {

        Log.d(logTag4, "NO!");
        Map<String, Object> updatesRequest = new HashMap<>();
        updatesRequest.put(currentUserName, getString(R.string.noFirebase));
        updatesRequest.put(getString(R.string.FirebaseDates) + "/" + getString(R.string.FirebaseLastActiveDate), helper.getDateTimeFromMs(0));
        updatesRequest.put(getString(R.string.FirebaseDates) + "/" + helper.getDateTimeFromMs(0), currentUserName + ": " + getString(R.string.noFirebase));
        Log.d(logTag4, getString(R.string.FirebaseCallFinder));
        friendsRef.child(friendIDString).updateChildren(updatesRequest);

    }

    /**
     * Blanks this user's answer in a record that this user had said yes to, and logs a withdraw
     * entry under the dates child. With both answers blank afterwards, loadRelationship files the
     * friend under notFriendsArray, so the request leaves the pending tab.
     */
    private void withdrawFriendRequest(String requestID, DialogInterface dialog, int which) {
        Log.d(logTag4, "YES!");
        Map<String, Object> updatesRequest = new HashMap<>();
        updatesRequest.put(currentUserName, getString(R.string.blank));
        updatesRequest.put(getString(R.string.FirebaseDates) + "/" + getString(R.string.FirebaseLastActiveDate), helper.getDateTimeFromMs(0));
        updatesRequest.put(getString(R.string.FirebaseDates) + "/" + helper.getDateTimeFromMs(0), currentUserName + ": " + getString(R.string.withdrawFirebase));
        Log.d(logTag4, getString(R.string.FirebaseCallFinder));
        friendsRef.child(requestID).updateChildren(updatesRequest);

    }

    /**
     * Reads the full username list once and builds the search rows from it. A name other than this
     * user's is kept when it starts with the search text, ignoring case. For a blank search, a
     * name is kept when it does not contain the R.string.dummy text, or when this is a test user.
     * Kept names are checked in turn against friends, this-user-pending and they-pending; the
     * first hit becomes a search row with its relationship key. Names found in none of them become
     * extra rows, unless that user rejected this one.
     */
    private void searchUsernames(String search) {

        Log.d(logTag4, "searchUsernames_all_");
        mFirebaseUsernamesRef.child(getString(R.string.Firebase_all_Username)).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                helper.reportError("searchUsernames_all_", databaseError.getMessage() + " - " + databaseError.getDetails(), logTag4);
            }

            @Override
            public void onDataChange(DataSnapshot snapshot) {

                Log.d(logTag4, "searchUsernames_all_, onDataChange");
                // New lists for every search, so rows from an earlier search never mix in.
                searchResultArray = new ArrayList<>();
                extraSearchResultArray = new ArrayList<>();

                Log.d(logTag4, "my Friends: " + friendsArray.toString());
                Log.d(logTag4, "my pending: " + mePendingArray.toString());
                Log.d(logTag4, "they pending: " + theyPendingArray.toString());
                Log.d(logTag4, "me Rejected: " + meRejectedArray.toString());
                Log.d(logTag4, "they Rejected: " + theyRejectedArray.toString());
                Log.d(logTag4, "not friends: " + notFriendsArray.toString());

                Log.d(logTag4, search.equals(getString(R.string.blank)) ? "search is blank" : "search is not blank");

                // Check all usernames in database
                for (DataSnapshot data : snapshot.getChildren()) {
                    // The name comes from each child's value, not its key, so the list stores
                    // names as values.
                    String usernameResult = String.valueOf(data.getValue());
                    Log.d(logTag4, "usernameResult = " + usernameResult);

                    if (!usernameResult.equals(currentUserName)) {

                        if (!search.equals(getString(R.string.blank))) {

                            Log.d(logTag4, "search is not blank, filter out for " + search);
                            Log.d(logTag4, "usernameResult.startsWith(searchText) " + usernameResult.startsWith(search));

                            // Filter on search
                            if (usernameResult.toLowerCase().startsWith(search.toLowerCase())) {

                                // Friends
                                if (addToSearchResults(friendsArray, usernameResult, YES)) {
                                    // mePending
                                    if (addToSearchResults(mePendingArray, usernameResult, YES)) {
                                        // theyPending
                                        if (addToSearchResults(theyPendingArray, usernameResult, YES)) {
                                            // theyRejected
                                            if (isNotInList(theyRejectedArray, usernameResult)) {
                                                // Other names
                                                Log.d(logTag4, "not found, adding to list");
                                                addToExtraResults(usernameResult, NO);
                                            } else {
                                                Log.d(logTag4, "They rejected, do not add");
                                            }
                                        } else {
                                            Log.d(logTag4, "found in theyPending");
                                        }
                                    } else {
                                        Log.d(logTag4, "found in mePending");
                                    }
                                } else {
                                    Log.d(logTag4, "found in friends");
                                }

                            }

                        } else {

                            Log.d(logTag4, "search is blank");

                            if (!usernameResult.toLowerCase().contains(getString(R.string.dummy)) || helper.isTestUser()) {

                                // Friends
                                if (addToSearchResults(friendsArray, usernameResult, YES)) {
                                    // mePending
                                    if (addToSearchResults(mePendingArray, usernameResult, YES)) {
                                        // theyPending
                                        if (addToSearchResults(theyPendingArray, usernameResult, YES)) {
                                            // theyRejected
                                            if (isNotInList(theyRejectedArray, usernameResult)) {
                                                // Other names
                                                Log.d(logTag4, "not found in lists, adding to default");
                                                addToExtraResults(usernameResult, NO);
                                            } else {
                                                Log.d(logTag4, "They rejected, do not add");
                                            }
                                        } else {
                                            Log.d(logTag4, "found in theyPending");
                                        }
                                    } else {
                                        Log.d(logTag4, "found in mePending");
                                    }
                                } else {
                                    Log.d(logTag4, "found in friends");
                                }

                            } else {
                                Log.d(logTag4, "contains 'dummy;, skipping");
                            }

                        }

                    } else {
                        Log.d(logTag4, "usernameResult is user!");
                    }

                }

                // A blank search shuffles the matched rows, so their order differs between
                // searches.
                if (searchResultArray != null) {
                    Log.d(logTag4, "searchResultArray.size() = " + searchResultArray.size() + ", searchResultArray = " + searchResultArray.toString());
                    if (search.equals(getString(R.string.blank))) {
                        Collections.shuffle(searchResultArray);
                    }
                }
                // Extras are shuffled and appended after the matches, and the reverse below then
                // puts the reversed extras ahead of the reversed matches. Matches [A, B] and
                // shuffled extras [C, D] become [A, B, C, D] and are shown as [D, C, B, A].
                if (extraSearchResultArray != null) {
                    Collections.shuffle(extraSearchResultArray);
                    // Move other names to the end of list
                    searchResultArray.addAll(extraSearchResultArray);
                }

                if (searchResultArray != null) {
                    Collections.reverse(searchResultArray);
                }

                // If searchResultArray = 0
                if (searchResultArray != null && searchResultArray.size() == 0) {
                    layoutBinding.challengeSearchText.setVisibility(View.GONE);
                    layoutBinding.addFriendSearchText.setVisibility(View.GONE);
                    searchResultArray.add(new ArrayList<>());
                    searchResultArray.get(searchResultArray.size() - 1).add(getString(R.string.no_user_found));
                    searchResultArray.get(searchResultArray.size() - 1).add(YES);
                    searchResultArray.get(searchResultArray.size() - 1).add(getString(R.string.blank));
                } else {
                    layoutBinding.challengeSearchText.setVisibility(View.VISIBLE);
                    layoutBinding.addFriendSearchText.setVisibility(View.VISIBLE);
                }

                Log.d(logTag4, "searchResultArray.size() 2 = " + searchResultArray.size() + ", searchResultArray = " + searchResultArray.toString());

                showSearchResults();

            }
        });

    }

    /**
     * Turns on the up arrow and shows the title, home and logo, with the app name as title and a
     * subtitle. A null action bar is reported rather than thrown.
     */
    private void setupActionBar() {
        try {

            if (getActionBar() != null) {

                getActionBar().setDisplayHomeAsUpEnabled(true);
                ActionBar actionBar = getActionBar();

                if (actionBar != null) {
                    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_USE_LOGO);
                    actionBar.setTitle(getString(R.string.app_name));
                    actionBar.setSubtitle(R.string.Because_I_can);
                } else {
                    helper.reportError("createActionBar", "actionBar is null", logTag4);
                }

            }
        } catch (NullPointerException e) {
            helper.reportError("getActionBar failed: e=", e.toString(), logTag4);
        }

    }

    /**
     * The TextWatcher shows the clear button only while the field has text. The editor action
     * listener runs a search on Enter or on the keyboard's done or search action. The KeyEvent is
     * null for plain IME actions, hence the null checks. Returning true consumes the action.
     */
    private void setupSearchListeners() {

        try {

            searchFriendsEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                }

                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                }

                @Override
                public void afterTextChanged(Editable arg0) {
                    layoutBinding.clearSearchButton.setVisibility(arg0.length() > 0 ? View.VISIBLE : View.GONE);
                }
            });

            searchFriendsEditText.setOnEditorActionListener((v, actionId, event) -> {

                Log.d(logTag4, "onEditorAction");
                try {
                    if (event != null) {
                        Log.d(logTag4, "setOnEditorActionListener, key pressed getKeyCode = " + event.getKeyCode());
                    }
                    Log.d(logTag4, "setOnEditorActionListener, key pressed actionId = " + actionId);
                    // Enter key, "done" or "search" action
                    if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                        Log.d(logTag4, "ENTER/SEARCH pressed!");
                        onClickSearch(null);
                        return true;
                    }
                } catch (Exception e) {
                    helper.reportError("searchFriends.setOnEditorActionListener", e, logTag4);
                }

                return false;

            });

        } catch (NullPointerException e) {
            helper.reportError("setSearchListener failed", e.toString(), logTag4);
        }

    }

    /**
     * Sends every tab switch to onTabChanged with the new tab's tag, which is always one of the
     * three titles.
     */
    private void setupTabListener() {
        try {

            tabHost.setOnTabChangedListener(tagID -> onTabChanged(tagID));

        } catch (Exception e) {
            helper.reportError("setParameters 2", e, logTag4);
        }
    }

    /**
     * Adds three tabs in a fixed order, so their indices are 0 for friends, 1 for pending and 2
     * for search; swipeLeft, swipeRight, onResume and onFriendClicked rely on these indices. Each
     * tab's tag equals its title. The pending indicator gets a count only when the pending lists
     * are non-empty. During onCreate they are still empty, so the count appears later through
     * updateTabTitle.
     */
    private void setupTabs() {

        try {
            Log.i(logTag4, "setTabLayout");
            tabHost = layoutBinding.tabHost;
            tabHost.setup();
            // Friends
            TabHost.TabSpec spec = tabHost.newTabSpec(friendsTabTitle);
            spec.setContent(R.id.tab1Relationship);
            spec.setIndicator(friendsTabTitle);
            tabHost.addTab(spec);
            // Pending
            TabHost.TabSpec spec2 = tabHost.newTabSpec(pendingTabTitle);
            spec2.setContent(R.id.tab2Relationship);
            String tab2Text = pendingTabTitle;
            Log.d(logTag4, "mePending = " + mePendingArray.size());
            Log.d(logTag4, "theyPending = " + theyPendingArray.size());
            if (mePendingArray.size() + theyPendingArray.size() > 0) {
                tab2Text += " (" + (mePendingArray.size() + theyPendingArray.size()) + ")";
            }
            Log.d(logTag4, "tab2Text = " + tab2Text);
            spec2.setIndicator(tab2Text);
            tabHost.addTab(spec2);
            // Search
            TabHost.TabSpec spec3 = tabHost.newTabSpec(searchTabTitle);
            spec3.setContent(R.id.tab3Relationship);
            spec3.setIndicator(searchTabTitle);
            tabHost.addTab(spec3);
        } catch (Exception e) {
            helper.reportError("failed while setting up tabs", e, logTag4);
        }

    }

    /**
     * Shows the spinner and attaches a listener to the whole relationships node. The listener
     * fires once with the current data and again on every change, each time rebuilding all six
     * lists from scratch and replacing the three list adapters. Each call adds a further listener.
     * If friendsRef was never set, no listener is added and the spinner stays up.
     */
    private void loadRelationship() {

        Log.i(logTag4, "loadRelationship");

        showSpinner();

        if (friendsRef != null) {

            // Read from the database
            friendsRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Log.i(logTag4, "loadRelationship: onDataChange");
                    Log.i(logTag4, "dataSnapshot.getChildrenCount() = " + dataSnapshot.getChildrenCount());

                    // The lists are replaced rather than cleared, so the rows held by the previous
                    // adapters are not changed under them.
                    friendsArray = new ArrayList<>();
                    mePendingArray = new ArrayList<>();
                    theyPendingArray = new ArrayList<>();
                    meRejectedArray = new ArrayList<>();
                    theyRejectedArray = new ArrayList<>();
                    notFriendsArray = new ArrayList<>();

                    // Check all relationships in database
                    try {
                        for (DataSnapshot data : dataSnapshot.getChildren()) {
                            if (data.getKey() != null) {
                                Log.i(logTag4, data.getKey() + " = " + data.getValue());
                                // A record is matched when it has a child keyed by this user's
                                // name. Its other child that is not the dates child is taken as
                                // the friend; if several such children exist, the last one read
                                // wins.
                                String friendName2 = getString(R.string.blank);
                                // Check if user is part of this relationship
                                if (data.hasChild(currentUserName)) {
                                    Log.i(logTag4, "user is part of this one!");

                                    // Read friend's name
                                    for (DataSnapshot snapshot : data.getChildren()) {
                                        if (!String.valueOf(snapshot.getKey()).equals(currentUserName) && !String.valueOf(snapshot.getKey()).equals(getString(R.string.FirebaseDates))) {
                                            if (snapshot.getKey() != null) {
                                                friendName2 = snapshot.getKey();
                                            } else {
                                                friendName2 = getString(R.string.blank);
                                            }
                                            Log.i(logTag4, "found friend: " + friendName2);
                                        }
                                    }

                                    // An answer of NO from either side counts as a rejection.
                                    // Values are compared as strings, and String.valueOf turns a
                                    // missing child into the text "null".
                                    boolean meRejected = String.valueOf(data.child(currentUserName).getValue()).equals(NO);
                                    boolean theyRejected = String.valueOf(data.child(friendName2).getValue()).equals(NO);
                                    Log.i(logTag4, "rejectedMe: " + meRejected + ", rejectedThey: " + theyRejected);

                                    if (!meRejected && !theyRejected) {

                                        // Not rejected by anyone
                                        Log.i(logTag4, "not rejected by anyone!");

                                        // skip if both questions are unanswered
                                        boolean skipIt = false;
                                        // Both answers blank, which is the state
                                        // withdrawFriendRequest leaves when the friend never
                                        // answered, files the friend only in notFriendsArray.
                                        // There onStarClicked can find the old key and reuse it.
                                        if (String.valueOf(data.child(currentUserName).getValue()).equals(getString(R.string.blank)) && String.valueOf(data.child(friendName2).getValue()).equals(getString(R.string.blank))) {
                                            Log.i(logTag4, "no answers, skip!");
                                            skipIt = true;
                                        }

                                        if (!skipIt) {

                                            // false if no answer from currentUser, true if answered Yes
                                            Log.i(logTag4, "not skipping!");
                                            boolean myResponse = String.valueOf(data.child(currentUserName).getValue()).equals(YES);
                                            boolean waitingMyResponse = String.valueOf(data.child(currentUserName).getValue()).equals(getString(R.string.blank));
                                            boolean theirResponse = String.valueOf(data.child(friendName2).getValue()).equals(YES);
                                            boolean waitingTheirResponse = String.valueOf(data.child(friendName2).getValue()).equals(getString(R.string.blank));
                                            Log.i(logTag4, "responses --> myResponse " + myResponse + ", theirResponse " + theirResponse + ", waitingMyResponse " + waitingMyResponse + ", waitingTheirResponse " + waitingTheirResponse);

                                            try {

                                                // Friend rows carry YES. Rows waiting for this user
                                                // carry NO, so their star is off and a tap answers
                                                // them. Rows waiting for the friend carry YES. Any
                                                // other mix of answers is only reported.
                                                if (myResponse && theirResponse) {
                                                    // I have said Yes, they have said Yes = friends!
                                                    Log.i(logTag4, "adding " + friendName2 + " to 'friends'");
                                                    friendsArray.add(new ArrayList<>());
                                                    friendsArray.get(friendsArray.size() - 1).add(friendName2);
                                                    friendsArray.get(friendsArray.size() - 1).add(YES);
                                                    friendsArray.get(friendsArray.size() - 1).add(data.getKey());
                                                } else if (waitingMyResponse && theirResponse) {
                                                    // They have said yes. Me awaits a reply.
                                                    Log.i(logTag4, "adding " + friendName2 + " to 'me pending'");
                                                    mePendingArray.add(new ArrayList<>());
                                                    mePendingArray.get(mePendingArray.size() - 1).add(friendName2);
                                                    mePendingArray.get(mePendingArray.size() - 1).add(NO);
                                                    mePendingArray.get(mePendingArray.size() - 1).add(data.getKey());
                                                } else if (myResponse && waitingTheirResponse) {
                                                    // They has not said Yes yet. We still wait.
                                                    Log.i(logTag4, "adding " + friendName2 + " to 'they pending'");
                                                    theyPendingArray.add(new ArrayList<>());
                                                    theyPendingArray.get(theyPendingArray.size() - 1).add(friendName2);
                                                    theyPendingArray.get(theyPendingArray.size() - 1).add(YES);
                                                    theyPendingArray.get(theyPendingArray.size() - 1).add(data.getKey());
                                                } else {
                                                    helper.reportError("no matching responses", getString(R.string.blank), logTag4);
                                                }

                                            } catch (Exception e) {
                                                helper.reportError("error while reading children in loadRelationship", e, logTag4);
                                            }

                                        } else {
                                            Log.d(logTag4, "skip!");
                                            Log.d(logTag4, "key = " + data.getKey());
                                            Log.i(logTag4, "adding " + friendName2 + " to 'not friends (yet)'");
                                            notFriendsArray.add(new ArrayList<>());
                                            notFriendsArray.get(notFriendsArray.size() - 1).add(friendName2);
                                            notFriendsArray.get(notFriendsArray.size() - 1).add(NO);
                                            notFriendsArray.get(notFriendsArray.size() - 1).add(data.getKey());
                                        }

                                    } else {
                                        // Rejected by 1 or both
                                        if (!meRejected) {
                                            // Thy rejected me
                                            Log.i(logTag4, "adding " + friendName2 + " to 'they rejected'");
                                            theyRejectedArray.add(friendName2);
                                        } else {
                                            // I have rejected thy
                                            Log.i(logTag4, "adding " + friendName2 + " to 'me rejected'");
                                            meRejectedArray.add(new ArrayList<>());
                                            meRejectedArray.get(meRejectedArray.size() - 1).add(friendName2);
                                            meRejectedArray.get(meRejectedArray.size() - 1).add(NO);
                                            meRejectedArray.get(meRejectedArray.size() - 1).add(data.getKey());
                                            notFriendsArray.add(new ArrayList<>());
                                            notFriendsArray.get(notFriendsArray.size() - 1).add(friendName2);
                                            notFriendsArray.get(notFriendsArray.size() - 1).add(NO);
                                            notFriendsArray.get(notFriendsArray.size() - 1).add(data.getKey());
                                        }
                                    }

                                } else {

                                    Log.i(logTag4, "User was not part of this!");

                                }
                            }
                        }
                    } catch (Exception e) {
                        helper.reportError("loadAllRelationship, onDataChange, part 1", e, logTag4);
                    }

                    // Replace with test data
                    if (showTestData) {
                        friendsArray = new ArrayList<>();
                        mePendingArray = new ArrayList<>();
                        theyPendingArray = new ArrayList<>();
                        meRejectedArray = new ArrayList<>();
                        theyRejectedArray = new ArrayList<>();
                        notFriendsArray = new ArrayList<>();
                        for (int i = 1; i <= 10; i++) {
                            mePendingArray.add(new ArrayList<>());
                            mePendingArray.get(mePendingArray.size() - 1).add(String.valueOf(i));
                            mePendingArray.get(mePendingArray.size() - 1).add(NO);
                            mePendingArray.get(mePendingArray.size() - 1).add("");
                            theyPendingArray.add(new ArrayList<>());
                            theyPendingArray.get(theyPendingArray.size() - 1).add(String.valueOf(i));
                            theyPendingArray.get(theyPendingArray.size() - 1).add(YES);
                            theyPendingArray.get(theyPendingArray.size() - 1).add("");
                        }
                    }
                    try {

                        Log.i(logTag4, "myFriends: " + friendsArray.size());
                        Log.i(logTag4, "theyPending: " + theyPendingArray.size());
                        Log.i(logTag4, "mePending: " + mePendingArray.size());
                        Log.i(logTag4, "notFriends: " + notFriendsArray.size());
                        Log.i(logTag4, "meRejected: " + meRejectedArray.size());
                        Log.i(logTag4, "theyRejected: " + theyRejectedArray.size());
                        // Only the pending tab's title shows a count, and both pending lists add
                        // to it.
                        updateTabTitle(1, theyPendingArray.size() + mePendingArray.size());

                        try {
                            // Display the array using an Adapter
                            Log.i(logTag4, "setAdapter 1");
                            // Each empty list falls back to its placeholder, and both pending list
                            // views share defaultPendingArray.
                            arrayAdapter = new FriendsAdapter(context, R.layout.adapter_friends_cl, (friendsArray.size() > 0) ? friendsArray : defaultFriendsArray);
                            listView.setAdapter(arrayAdapter);
                        } catch (Exception e) {
                            helper.reportError("pendingFriendsList: adapter", e, logTag4);
                        }

                        try {
                            // Display the array using an Adapter
                            Log.i(logTag4, "setAdapter 2");
                            arrayAdapter = new FriendsAdapter(context, R.layout.adapter_friends_cl, (theyPendingArray.size() > 0) ? theyPendingArray : defaultPendingArray);
                            listViewTheyPending.setAdapter(arrayAdapter);
                        } catch (Exception e) {
                            helper.reportError("pendingFriendsList: adapter", e, logTag4);
                        }

                        try {
                            // Display the array using an Adapter
                            Log.i(logTag4, "setAdapter 3");
                            arrayAdapter = new FriendsAdapter(context, R.layout.adapter_friends_cl, (mePendingArray.size() > 0) ? mePendingArray : defaultPendingArray);
                            listViewMePending.setAdapter(arrayAdapter);
                        } catch (Exception e) {
                            helper.reportError("pendingFriendsList: adapter", e, logTag4);
                        }

                        dismissSpinner();

                    } catch (Exception e) {
                        helper.reportError("loadAllRelationship, onDataChange, part 2", e, logTag4);
                    }

                }

                // On a failed or refused read, only the friends list gets its placeholder, the
                // pending lists keep their previous adapters, and the spinner is hidden.
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.i(logTag4, "loadRelationship: onCancelled");
                    try {
                        Log.i(logTag4, "databaseError1: " + databaseError.getMessage());
                        Log.i(logTag4, "databaseError2: " + databaseError.getDetails());
                        Log.i(logTag4, "databaseError3: " + databaseError.getCode());
                        helper.reportError("loadAllRelationship, onCancelled", databaseError.getMessage() + ", " + databaseError.getDetails() + ", " + databaseError.getCode(), logTag4);
                        // Display the array using an Adapter
                        Log.i(logTag4, "setAdapter 1");
                        arrayAdapter = new FriendsAdapter(context, R.layout.adapter_friends_cl, defaultFriendsArray);
                        listView.setAdapter(arrayAdapter);

                        dismissSpinner();

                    } catch (Exception e) {
                        helper.reportError("loadAllRelationship, onCancelled", e, logTag4);
                    }

                }

            });

        }

    }

    /**
     * A left-to-right swipe shows the previous tab and wraps round: friends (0) goes to search
     * (2), pending (1) goes to friends (0), and search goes to pending. Nothing happens while no
     * tab has a tag.
     */
    private void swipeRight() {

        String tabTitle = tabHost.getCurrentTabTag();

        if (tabTitle != null) {

            if (tabTitle.equals(friendsTabTitle)) {
                tabHost.setCurrentTab(2);
            } else if (tabTitle.equals(pendingTabTitle)) {
                tabHost.setCurrentTab(0);
            } else {
                tabHost.setCurrentTab(1);
            }

        }
    }

    /**
     * A right-to-left swipe shows the next tab and wraps round: friends goes to pending, pending
     * goes to search, and search goes back to friends.
     */
    private void swipeLeft() {

        String tabTitle = tabHost.getCurrentTabTag();

        if (tabTitle != null) {

            if (tabTitle.equals(friendsTabTitle)) {
                tabHost.setCurrentTab(1);
            } else if (tabTitle.equals(pendingTabTitle)) {
                tabHost.setCurrentTab(2);
            } else {
                tabHost.setCurrentTab(0);
            }

        }
    }

    /**
     * Draws rows of [name, status, request ID] for every list in the activity. Each row view keeps
     * its binding as the view tag, so a recycled view is refilled without inflating again. The
     * click listeners read the row's current texts at tap time, not the values the row had when it
     * was created.
     */
    private class FriendsAdapter extends ArrayAdapter<ArrayList<String>> {

        private final ArrayList<ArrayList<String>> list;

        /**
         * Keeps its own reference to the list handed to the ArrayAdapter, and getView reads rows
         * by position from it.
         */
        FriendsAdapter(Context context, int resource, ArrayList<ArrayList<String>> list) {
            super(context, resource, list);
            this.list = list;
            Log.i(logTag4, "MyCustomFriendsAdapter");
        }

        /**
         * Inflates a binding and attaches its listeners only for a new view. For a recycled view,
         * the binding comes from the tag set at the end of this method. If that fails, a plain
         * binding without listeners is inflated so the row still shows.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            FriendsBinding customBinding;
            Log.d(logTag4, "getView");
            try {
                // check to see if the reused view is null or not, if is not null then reuse it
                if (convertView == null) {
                    Log.d(logTag4, "customBinding == null");
                    // a new view instance - using bindings
                    customBinding = FriendsBinding.inflate(getLayoutInflater(), parent, false);
                    FriendsBinding finalCustomBinding = customBinding;
                    customBinding.friendNameText.setOnClickListener(v -> onFriendNameClicked(finalCustomBinding, v));
                    customBinding.statusButton.setOnClickListener(v -> onStarIconClicked(finalCustomBinding, v));
                    customBinding.checkBox.setVisibility(friendCheckboxVisibility);
                    customBinding.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onPlayerCheckChanged(finalCustomBinding, buttonView, isChecked));
                    convertView = customBinding.getRoot();
                } else {
                    Log.d(logTag4, "convertView != null");
                    // get already initialized binding
                    customBinding = (FriendsBinding) convertView.getTag();
                }
            } catch (Exception e) {
                helper.reportError("MyCustomAdminAdapter, getView", e, logTag4);
                customBinding = FriendsBinding.inflate(getLayoutInflater(), parent, false);
                convertView = customBinding.getRoot();
            }

            Log.d(logTag4, "position = " + position);
            try {
                // The name is written before the checkbox is set, because setChecked can fire
                // onPlayerCheckChanged, which reads the name from this row.
                String name = list.get(position).get(0);
                customBinding.friendNameText.setText(name);
                // A reused row shows this friend's own selection, not the one it was drawn with.
                customBinding.checkBox.setChecked(selectedPlayersArray.contains(name));
                customBinding.friendsText.setText(list.get(position).get(1));
                customBinding.requestIdText.setText(list.get(position).get(2));
                // YES shows a filled star and NO an empty one; any other status also shows a
                // filled star.
                if (list.get(position).get(1).equals(YES)) {
                    customBinding.statusButton.setImageResource(android.R.drawable.btn_star_big_on);
                } else if (list.get(position).get(1).equals(NO)) {
                    customBinding.statusButton.setImageResource(android.R.drawable.btn_star_big_off);
                } else {
                    customBinding.statusButton.setImageResource(android.R.drawable.btn_star_big_on);
                }
                // Check if non-friends.
                if (list.get(position).get(2).equals(getString(R.string.blank))) {
                    // Placeholder rows have a blank ID, so their checkbox and star are hidden
                    // here.
                    customBinding.checkBox.setVisibility(View.GONE);
                    customBinding.statusButton.setVisibility(View.GONE);
                }
                // check to see of last row
                Log.i(logTag4, "position = " + position);
                Log.i(logTag4, "limitSearchNumber = " + limitSearchNumber);
                Log.i(logTag4, "position >= limitSearchNumber - 1 = " + (position >= (limitSearchNumber - 1)));
                // Once the drawn position reaches the last allowed row, for example position 9
                // with a limit of 10, the height check starts. The test uses the activity's single
                // limit for whichever list this adapter serves, and it stays off while the limit
                // is -1.
                if (position >= (limitSearchNumber - 1) && limitSearchNumber > 0) {
                    adaptSearchListView();
                }
            } catch (Exception e) {
                helper.reportError("MyCustomFriendsAdapter, adding data", e, logTag4);
            }

            // store the holder with the view
            convertView.setTag(customBinding);

            return convertView;

        }

        /**
         * Star taps go to onStarClicked, which decides what to do from the active tab. Failures
         * are reported, not thrown.
         */
        private void onStarIconClicked(FriendsBinding customBinding, View v) {

            try {
                Relationship.this.onStarClicked(customBinding);
            } catch (Exception e) {
                helper.reportError("MyCustomFriendsAdapter: onClick star", e, logTag4);
                Log.d(logTag4, "MyCustomFriendsAdapter: onClick star: " + "e=" + e + ", friendName=" + customBinding.friendNameText);

            }

        }

        /**
         * Name taps go to onFriendClicked in the same way, with failures reported.
         */
        private void onFriendNameClicked(FriendsBinding customBinding, View v) {

            try {
                Relationship.this.onFriendClicked(customBinding);
            } catch (Exception e) {
                helper.reportError("MyCustomFriendsAdapter: onClick friend", e, logTag4);
                Log.d(logTag4, "MyCustomFriendsAdapter: onClick friend: " + "e=" + e + ", friendName=" + customBinding.friendNameText);
            }

        }

        /**
         * Keeps selectedPlayersArray in step with the checkboxes without duplicate names. It then
         * enables the start button only for one to three picks; this user's name is appended when
         * the match starts.
         */
        private void onPlayerCheckChanged(FriendsBinding customBinding, CompoundButton buttonView, boolean isChecked) {

            if (isChecked && !selectedPlayersArray.contains(customBinding.friendNameText.getText().toString())) {
                selectedPlayersArray.add(customBinding.friendNameText.getText().toString());
                Log.d(logTag4, "Adding to player array: " + customBinding.friendNameText.getText().toString());
            } else if (!isChecked) {
                selectedPlayersArray.remove(customBinding.friendNameText.getText().toString());
                Log.d(logTag4, "Removing player array: " + customBinding.friendNameText.getText().toString());
            }
            startMatchButton.setEnabled(selectedPlayersArray.size() > 0 && selectedPlayersArray.size() < 4);

        }

    }

    /**
     * Closes the keyboard on every tab switch. The friends tab makes checkboxes visible for rows
     * inflated afterwards and disables the start button when nothing is picked. The pending tab
     * clears the friend notification with the ID set in resources. An unknown tag is reported.
     * activeTab is updated last, so the click handlers see the new tab.
     */
    private void onTabChanged(String tabTitle) {

        Log.i(logTag4, "activeTab1=" + activeTab);

        hideSoftKeyboard();
        Log.i(logTag4, "TAB x = " + activeTab);


        if (tabTitle.equals(friendsTabTitle)) {
            friendCheckboxVisibility = View.VISIBLE;

            // If no friends are selected
            if (selectedPlayersArray.size() == 0) {
                startMatchButton.setEnabled(false);
            }
        } else if (tabTitle.equals(pendingTabTitle)) {

            friendCheckboxVisibility = View.GONE;

            helper.removeNotification(context.getResources().getInteger(R.integer.FriendAlarm_ID));
        } else if (tabTitle.equals(searchTabTitle)) {
            friendCheckboxVisibility = View.GONE;

            Log.d(logTag4, "tab3");
        } else {
            Log.d(logTag4, "no tab found");
            helper.reportError("no tab found, tabId = " + tabTitle, "no error message", logTag4);
        }
        activeTab = tabTitle;

        Log.i(logTag4, "setOnTabChangedListener, activeTab=" + activeTab);

    }

    /**
     * Looks up the row's name in mePendingArray to decide whether the friend is waiting for this
     * user's answer. If so, the answer dialog opens. Otherwise the row is a request this user
     * sent, so a toast and a dialog offer to withdraw it, using the record key from the row's ID
     * field.
     */
    private void acceptDeclineUser(FriendsBinding customBinding) {
        String friendName = customBinding.friendNameText.getText().toString();
        String tvRequestID = customBinding.requestIdText.getText().toString();
        String friendIDString;
        boolean isPending = false;
        Log.d(logTag4, "friendName = " + friendName);
        Log.d(logTag4, "tvRequestID = " + tvRequestID);


        friendIDString = tvRequestID;

        // Check whether the user waits for my answer
        for (ArrayList<String> stringArrayList : mePendingArray) {
            if (stringArrayList.get(0).equals(friendName)) {
                isPending = true;
                break;
            }
        }

        if (isPending) {
            popup(customBinding, friendIDString);
        } else {
            helper.showToast("still waiting for response", Toast.LENGTH_LONG);
            helper.createAlertDialogBuilder(this)
                    .setTitle("Do you want to withdraw your friend request?")
                    .setPositiveButton(R.string.Yes, (dialog, which) -> withdrawFriendRequest(friendIDString, dialog, which))
                    .setNegativeButton(R.string.No, (dialog, which) -> Log.d(logTag4, "NO!"))
                    .create().show();
        }

    }

    /**
     * Asks for an answer and names the friend. Yes calls acceptFriendRequest and No calls
     * declineFriendRequest, both with the same record key.
     */
    private void popup(FriendsBinding customBinding, String friendIDString) {

        String friendName = customBinding.friendNameText.getText().toString();
        String tvRequestID = customBinding.requestIdText.getText().toString();
        Log.d(logTag4, "Answer friend request here!");
        Log.d(logTag4, "tvRequestID = " + tvRequestID);

        helper.createAlertDialogBuilder(this)
                .setTitle(getString(R.string.what_is_your_answer, friendName))
                .setPositiveButton(R.string.Yes, (dialog, which) -> acceptFriendRequest(friendIDString, dialog, which))
                .setNegativeButton(R.string.No, (dialog, which) -> declineFriendRequest(friendIDString, dialog, which))
                .create().show();

    }

    /**
     * A blank ID, as on placeholder rows, switches to the search tab (index 2). On the search tab,
     * tapping any real user replaces the selection with that one name and starts a match at once.
     * On the friends and pending tabs a name tap only logs.
     */
    private void onFriendClicked(FriendsBinding customBinding) {

        try {

            Log.i(logTag4, "onClickFriend: activeTab=" + activeTab);
            Log.i(logTag4, "customBinding.friendName = " + customBinding.friendNameText);
            Log.i(logTag4, "customBinding.tvRequestID = " + customBinding.requestIdText);
            Log.i(logTag4, "customBinding.friendStatus = " + customBinding.statusButton);

            if (customBinding.requestIdText.getText().toString().equals(getString(R.string.blank))) {
                Log.i(logTag4, "tvRequestID = ''");
                tabHost.setCurrentTab(2);
            } else {

                Log.i(logTag4, "tvRequestID != ''");
                if (activeTab.equals(friendsTabTitle)) {
                    Log.i(logTag4, "case1=" + activeTab);
                } else if (activeTab.equals(pendingTabTitle)) {
                    Log.i(logTag4, "case2=" + activeTab);
                } else if (activeTab.equals(searchTabTitle)) {
                    Log.i(logTag4, "case3=" + activeTab);
                    if (!customBinding.friendNameText.getText().toString().equals(getString(R.string.no_user_found))) {
                        selectedPlayersArray = new ArrayList<>();
                        selectedPlayersArray.add(customBinding.friendNameText.getText().toString());
                        onClickStartMatch(null);
                    }
                }

            }
        } catch (Exception e) {
            helper.reportError("onClickFriend", e, logTag4);
        }

    }

    /**
     * Needs a network. What happens depends on the active tab: the friends tab only shows a toast,
     * the pending tab opens the answer or withdraw flow, and the search tab sends a friend request
     * for a row whose status is NO and shows a toast for any other status.
     */
    private void onStarClicked(FriendsBinding customBinding) {

        Log.i(logTag4, "onClickStar");

        try {

            Log.i(logTag4, "onClickStar: activeTab=" + activeTab);
            if (helper.isNetworkAvailable()) {

                if (activeTab.equals(friendsTabTitle)) {
                    // Youre friends
                    helper.showToast(getString(R.string.you_are_friends), Toast.LENGTH_SHORT);
                } else if (activeTab.equals(pendingTabTitle)) {
                    // Accept friend?
                    acceptDeclineUser(customBinding);
                } else if (activeTab.equals(searchTabTitle)) {
                    Log.i(logTag4, "TAB3");

                    if (customBinding.friendNameText.getText().toString().equals(getString(R.string.no_user_found))) {
                        onFriendClicked(customBinding);
                    } else {
                        // A NO status marks a user with no live request; search rows get it from
                        // addToExtraResults.
                        if (customBinding.friendsText.getText().toString().equals(NO)) {
                            Log.i(logTag4, "possible to become friends!");

                            String friendName = customBinding.friendNameText.getText().toString();
                            // The record key is this user's name, an underscore and the friend's
                            // name, unless an older record keyed the other way round is found. For
                            // example, when anna asks bo the key is anna_bo; if notFriendsArray or
                            // meRejectedArray holds a row with ID bo_anna, that record is reused,
                            // so the pair keeps a single record.
                            String newFriendID = currentUserName + "_" + friendName;
                            Log.i(logTag4, "newID = " + newFriendID);
                            for (ArrayList<String> arrayList : notFriendsArray) {
                                Log.i(logTag4, "arrayList = " + arrayList);
                                if (arrayList.get(2).equals(friendName + "_" + currentUserName)) {
                                    Log.d(logTag4, "old id found! lets reuse it!");
                                    newFriendID = friendName + "_" + currentUserName;
                                    Log.i(logTag4, "newID = " + newFriendID);
                                    break;
                                }
                            }
                            // Records this user declined are checked too, so asking someone this
                            // user once declined overwrites the answers in that record.
                            for (ArrayList<String> arrayList : meRejectedArray) {
                                Log.i(logTag4, "arrayList = " + arrayList);
                                if (arrayList.get(2).equals(friendName + "_" + currentUserName)) {
                                    Log.d(logTag4, "old id found! lets reuse it!");
                                    newFriendID = friendName + "_" + currentUserName;
                                    Log.i(logTag4, "newID = " + newFriendID);
                                    break;
                                }
                            }


                            if (!friendName.equals(getString(R.string.no_user_found))) {
                                // This user's answer becomes YES and the friend's becomes blank,
                                // so the listener files the pair under theyPendingArray. The
                                // created date and a created log entry go under the dates child.
                                Map<String, Object> updatesRequest = new HashMap<>();
                                updatesRequest.put(currentUserName, getString(R.string.FirebaseYes));
                                updatesRequest.put(friendName, getString(R.string.blank));
                                updatesRequest.put(getString(R.string.FirebaseDates) + "/" + getString(R.string.FirebaseCreatedDate), helper.getDateTimeFromMs(0));
                                updatesRequest.put(getString(R.string.FirebaseDates) + "/" + helper.getDateTimeFromMs(0), currentUserName + ": " + getString(R.string.FirebaseCreated));
                                Log.d(logTag4, getString(R.string.FirebaseCallFinder));
                                friendsRef.child(newFriendID).updateChildren(updatesRequest);

                                // The matching search row is switched to YES and the views are
                                // redrawn, so its star turns on without another search.
                                int user = 0;
                                while (searchResultArray.size() > 0) {
                                    if (searchResultArray.get(user).get(0).equals(friendName)) {
                                        searchResultArray.get(user).set(1, YES);
                                        break;
                                    }
                                    user++;
                                }
                                listViewSearch.invalidateViews();


                            }
                        } else {
                            helper.showToast(getString(R.string.you_are_already_friends_woho), Toast.LENGTH_SHORT);
                        }
                    }
                }
            } else {
                Log.i(logTag4, "No internet connection");
                helper.showToast(getString(R.string.no_internet_connection), Toast.LENGTH_LONG);

            }
        } catch (Exception e) {
            helper.reportError("onClickStar", e, logTag4);
        }
    }
}
