/*
 * Runs as an Android started service that checks the signed-in player's Firebase data for games
 * waiting on their turn, unanswered friend requests, unread chat messages and the stored user
 * type, and turns changes into notifications. Each start either attaches long-lived listeners
 * (sticky) or does one-off reads. Every pending piece of work holds a shared counter through
 * updateForeGround, whose labels fill the foreground notification. When the counter drops to zero
 * or below, stopForegroundService logs network use, reports timing, cancels the two main-looper
 * timers and stops the service half a second later. The counts last reported are kept in
 * preferences through HelperClass, so a notification is raised only when a count grows.
 */
package com.teldavel.yatzy.firebase;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.teldavel.yatzy.R;
import com.teldavel.yatzy.help_files.HelperClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class DataCheckerService extends Service {
    /**
     * TAG is rebuilt on every onStartCommand and may get the intent's TAG extra appended.
     * myUsername is read only in initiation, so a running instance keeps the name it was created
     * with. gamesText and gamesListText come from the same string resource, so their entries in
     * the label list are equal and interchangeable.
     */
    private String TAG,gamesListText, startText, myUsername = "",gamesText,friendsText,userText;
    private HelperClass h;
    /**
     * foreGroundCount is the number of pending holds taken through updateForeGround; it can go
     * below zero after a stop, and onStartCommand clears that. userHasNewMessageCount is
     * recomputed from zero by collectMyTurnGames on each games read and compared with the stored
     * chat count.
     */
    private int userHasNewMessageCount = 0,foreGroundCount = 0;
    /**
     * Labels of the current holds, one entry per positive update, joined into the foreground
     * notification text and dumped into timeout reports.
     */
    private final ArrayList<String> foreGroundText = new ArrayList<>();
    /**
     * Both timers post on the main looper, and removeCallbacksAndMessages(null) in onStartCommand
     * and stopForegroundService cancels anything they have pending. TotControl bounds a whole run;
     * StartControl checks once, after the first-start delay, whether any hold is still pending.
     */
    private final Handler foreGroundHandlerTotControl = new Handler(Looper.getMainLooper());
    private final Handler foreGroundHandlerStartControl = new Handler(Looper.getMainLooper());
    private Context c;
    /**
     * Start sample of this app's received bytes and its time. lastTimeStamp 0 means no sample is
     * open, which makes any later stop of the same run log nothing.
     */
    private long lastTotalRxBytes = 0,lastTimeStamp = 0;
    /** Set when the total timeout stops a run, so the stop neither reports success nor shortens the timeout. */
    private boolean timedOut = false;
    /**
     * Both listeners are built once in initiation and reused across starts; onDestroy detaches
     * them.
     */
    private ValueEventListener friendsValueEventListener; //listener friends
    private ChildEventListener usernameGameChildListener;//game listener username
    /**
     * Keys skipped when looping the children of the active games node; filled by initIgnoredKeys
     * on each start before any games read.
     */
    private ArrayList<String> ignoreKeys;
    /**
     * Set in onStartCommand once the user is signed in. For anonymous users usernameListenerRef
     * descends into the anonymous branch of the usernames list.
     */
    private DatabaseReference friendsListenerRef,usernameListenerRef;
    /**
     * One-element arrays so the anonymous listener classes can change them; firstTimeUsernameInbox
     * is cleared when attaching the games listener throws and is logged in onChildAdded.
     */
    private final boolean[] firstTimeUsernameInbox = {true},firstTimeFriends = {true};
    private FirebaseAuth mAuth;

    /**
     * Returning null makes the service unbindable, so it runs only through start intents handled
     * in onStartCommand.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs once per service instance, before the first onStartCommand; TAG is set first because
     * initiation logs with it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        TAG = getClass().getSimpleName();//set tag
        Log.d(TAG, "onCreate");
        initiation();
    }

    /**
     * Detaches the persistent listeners attached in sticky mode. The null checks cover a service
     * that never reached the reference setup in onStartCommand, or whose listener creation threw.
     * The games listener is removed from the same username/games path that setGameChildListener
     * used, which is built from myUsername and does not change after initiation.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");

        Log.d(TAG, "friendsListenerRef != null? " + (friendsListenerRef != null));
        Log.d(TAG, "usernameListenerRef != null? " + (usernameListenerRef != null));
        Log.d(TAG, "friendsValueEventListener != null? " + (friendsValueEventListener != null));
        Log.d(TAG, "usernameGameChildListener != null? " + (usernameGameChildListener != null));

        if(friendsListenerRef != null && friendsValueEventListener != null){
            Log.d(TAG, "remove friendsValueEventListener");
            friendsListenerRef.removeEventListener(friendsValueEventListener);
        }
        if(usernameListenerRef != null && usernameGameChildListener != null){
            Log.d(TAG, "remove usernameGameChildListener");
            usernameListenerRef.child(myUsername).child(c.getString(R.string.FirebaseGames)).removeEventListener(usernameGameChildListener);
        }
    }

    //start of application
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Reset to the class name on each start, so an earlier start's TAG extra is not appended a
        // second time.
        TAG = getClass().getSimpleName();//set tag
        Log.i(TAG, "onStartCommand");
        boolean sticky = false;

        // Clears what a stop left below zero, keeps the holds of reads still pending from an earlier
        // start (their answers release them), and holds the count with the Start label. Without this
        // hold, a check that adds and removes its own entry right away (setGameChildListener,
        // checkFriendsNotification) would take the count to 0 and stop the service before the
        // async reads come back.
        foreGroundCount = Math.max(foreGroundCount, 0);
        timedOut = false;
        updateForeGround(1,startText);

        // Without a valid stored name no check runs. The -664 step in the else branch takes the
        // count from the Start hold to zero or below, so updateForeGround stops the service.
        if (h.isUserNameLengthValid()) {
            try {
                if (intent != null) {
                    // The extra is appended to the log tag for the rest of this start.
                    if (intent.hasExtra("TAG")) {//TAG is extra to intent
                        TAG = TAG + " " + intent.getStringExtra("TAG");
                        Log.i(TAG, "TAG changed to --> " + TAG);
                    }
                    if (intent.getAction() != null) {
                        String str = intent.getAction();
                        Log.i(TAG, "intent.getAction = " + str);
                        // A cancel action ends the run at once. -666 takes the count below zero
                        // whatever holds are pending, updateForeGround then calls
                        // stopForegroundService, and the next start clamps the count back to zero.
                        if (str.equals("ACTION_CANCEL")) {
                            Log.i(TAG, "user did cancel!");
                            updateForeGround(-666, "User canceled");
                            return START_NOT_STICKY;
                        }
                    }
                }
            } catch (Exception e) {
                h.reportError("onStartCommand, part 1", e, TAG);
            }
            try {
                if (h.isNetworkAvailable()) {
                    Log.d(TAG, "onStartCommand, network available");

                    // Kept in a field because checkUserType reads the same instance later in this
                    // start.
                    mAuth = FirebaseAuth.getInstance();
                    // When not signed in, the -665 step already drives the count to zero or below
                    // and stops the service through updateForeGround before the direct call.
                    if (mAuth.getCurrentUser() != null) {
                        if (h.isUserNameLengthValid()) {
                            Log.i(TAG, "check game data");
                            // Samples received bytes for advanced users and uploads the time since
                            // the last trigger; the matching stop sample is taken in
                            // stopForegroundService.
                            logNetworkData(true);

                            //decide if check games or start game listener
                            if (intent != null && intent.hasExtra(c.getString(R.string.service_sticky))) {
                                //has extra save flag if sticky or not
                                sticky = intent.getBooleanExtra(c.getString(R.string.service_sticky), true);
                            }
                            // sticky stays false when the intent or the extra is missing. When the
                            // extra is present, getBooleanExtra falls back to true only if the
                            // value cannot be read as a boolean.
                            Log.i(TAG, "sticky = " + sticky);
                            try {
                                friendsListenerRef = FirebaseDatabase.getInstance().getReference(c.getString(R.string.FirebaseFriends));//to track friends
                                usernameListenerRef = FirebaseDatabase.getInstance().getReference(c.getString(R.string.FirebaseUsernamesList)).child((mAuth.getCurrentUser().isAnonymous() ? c.getString(R.string.FirebaseAnonymous) : ""));//point to username list

                                // ignoreKeys must be set before checkGamesNotification, whose
                                // answer loops through collectMyTurnGames.
                                initIgnoredKeys();//init ignore names in games
                                // Sticky: the two listeners stay attached, and each holds the
                                // count only while attaching. After the Start hold is released,
                                // only the user type read still holds it, so in the normal case
                                // the service stops when that read answers, and onDestroy then
                                // detaches the listeners. Non-sticky: the games and friends single
                                // reads each hold the count until their answers arrive.
                                if (sticky) {
                                    setGameChildListener();
                                    checkFriendsNotification();
                                    checkUserType();
                                } else {
                                    checkGamesNotification();
                                    checkFriendsNotificationOnce();

                                }
                            } catch (Exception e) {
                                h.reportError("FirebaseDataCheckerService, gameCheck", e, TAG);
                            }

                            // The total timeout grows with each earlier timeout. With a base of T
                            // ms and two earlier timeouts, the wait is T + 1000 ms. Each successful
                            // stop takes 50 ms off the extra time. The timers of an earlier start
                            // give way to this start's.
                            foreGroundHandlerTotControl.removeCallbacksAndMessages(null);
                            foreGroundHandlerStartControl.removeCallbacksAndMessages(null);
                            foreGroundHandlerTotControl.postDelayed(this::onForegroundTimeout, c.getResources().getInteger(R.integer.foreground_timeout_MS) + h.getPrefLong("addedForeGroundTimeTotDataChecker", 0L));
                            foreGroundHandlerStartControl.postDelayed(this::onForegroundFirstStart, c.getResources().getInteger(R.integer.foreground_firstStart_MS));

                            // Drops the Start hold, so from here the count equals the holds of
                            // reads still waiting. Example for a non-sticky start: Start makes the
                            // count 1, the games read 2, the friends read 3, and this step 2. Each
                            // answer then takes one off, and reaching 0 stops the service.
                            updateForeGround(-1, startText);
                        } else {
                            Log.d(TAG, "myUsername = '" + myUsername + "'");
                            //no name. do not start service
                            Log.i(TAG, "no username available. stopping FirebaseDataCheckerService");
                            updateForeGround(-664, startText);
                        }
                    } else {
                        Log.d(TAG, "mAuth is null, user not logged in");
                        updateForeGround(-665, startText);
                        stopForegroundService();
                    }
                } else {
                    Log.i(TAG, "no internet available. stopping FirebaseDataCheckerService");
                    // With no network, releasing the Start hold stops the service when no earlier
                    // reads are pending. The direct call stops it even when holds from an earlier
                    // start keep the count above zero.
                    updateForeGround(-1, startText);
                    stopForegroundService();
                }
            } catch (Exception e) {
                h.reportError("onStartCommand, part 2", e, TAG);
                // -662 takes the count below zero, so any exception in this block stops the
                // service.
                updateForeGround(-662, startText);
            }
        } else {
            Log.i(TAG, "no username stored. stopping FirebaseDataCheckerService");
            updateForeGround(-664, startText);
        }
        // START_STICKY lets the system recreate the service if its process is killed. The one-off
        // mode returns START_NOT_STICKY, as do the cancel path and every path that ends before the
        // extra is read.
        if (sticky) {
            return START_STICKY;
        } else {
            return START_NOT_STICKY;
        }
    }

    /**
     * Final step of a stop, reached only through the 500 ms delay posted by stopForegroundService.
     * It removes the foreground notification and then calls stopSelf, which leads to onDestroy.
     */
    private void stopService() {
        stopForeground(true);//remove notification
        stopSelf();//stop this
    }

    /**
     * Runs once from onCreate. It caches the context, helper, user name and hold labels, and
     * builds the two reusable listeners so onStartCommand and onDestroy find them set.
     */
    private void initiation() {
        Log.d(TAG, "initiation");
        c = this;
        h = new HelperClass(c);
        myUsername = h.getPrefString(c.getString(R.string.namePrefKey), "");
        startText = c.getString(R.string.Start);
        gamesText = c.getString(R.string.my_games);
        friendsText = c.getString(R.string.friends);
        gamesListText = c.getString(R.string.my_games);
        userText = getString(R.string.user);

        createGameChildListener();
        createFriendsListener();
    }

    /**
     * Builds the listener that sticky mode attaches to the user's games node. Only added and
     * changed children are passed to countWaitingGames, which itself acts only on the active
     * child; moves and removals are just logged. If building throws, the field stays null and
     * setGameChildListener tries again.
     */
    private void createGameChildListener(){
        Log.i(TAG, "createUsernameGameChildEventListener");
        try{
            usernameGameChildListener = new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String prevChildKey) {//on add child
                    Log.d(TAG, "createUsernameGameChildEventListener, onChildAdded, dataSnapshot.key() = " + dataSnapshot.getKey());
                    // On attach, Firebase calls onChildAdded once for each existing child, so the
                    // first count is taken right away.
                    countWaitingGames(dataSnapshot);
                    Log.d(TAG, "firstTimeUsernameGame = " + firstTimeUsernameInbox[0]);
                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                    Log.d(TAG, "createUsernameGameChildEventListener, onChildChanged");
                    Log.d(TAG, "createUsernameGameChildEventListener, dataSnapshot.getKey() = " + dataSnapshot.getKey());
                    Log.d(TAG, "createUsernameGameChildEventListener, dataSnapshot.getValue() = " + dataSnapshot.getValue());
                    countWaitingGames(dataSnapshot);
                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String s) {
                    Log.d(TAG, "createUsernameGameChildEventListener, onChildMoved");
                    Log.d(TAG, "createUsernameGameChildEventListener, dataSnapshot.getKey() = " + dataSnapshot.getKey());
                    Log.d(TAG, "createUsernameGameChildEventListener, dataSnapshot.getValue() = " + dataSnapshot.getValue());
                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {
                    Log.d(TAG, "createUsernameGameChildEventListener, onChildRemoved");
                    Log.d(TAG, "createUsernameGameChildEventListener, dataSnapshot.getKey() = " + dataSnapshot.getKey());
                    Log.d(TAG, "createUsernameGameChildEventListener, dataSnapshot.getValue() = " + dataSnapshot.getValue());
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    h.reportError("createUsernameGameChildEventListener", error.getMessage() + ", " + error.getDetails(), TAG);
                }
            };
        } catch (Exception e) {
            h.reportError("createUsernameGameChildEventListener, usernameGameChildEventListener", e, TAG);
        }
    }

    /**
     * Builds the reusable friends listener used in sticky mode. Each change delivers the whole
     * friends list, which is scanned and passed to updateFriendsCount, so the stored count follows
     * the latest snapshot.
     */
    private void createFriendsListener(){
        Log.d(TAG, "friendsValueEventListener");
        try {
            friendsValueEventListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Log.d(TAG, "friendsValueEventListener addListenerForSingleValueEvent onDataChange");
                    ArrayList<String> newFriends = new ArrayList<>();

                    // Each child is one friendship node; the user takes part when the node has a
                    // child named after them.
                    for(DataSnapshot childDataSnapshot : dataSnapshot.getChildren()) {//check others
                        Log.i(TAG, childDataSnapshot.getKey() + " = " + childDataSnapshot.getValue());
                        //check if date for friendship and you are involved

                        if(childDataSnapshot.hasChild(myUsername)){
                            Log.d(TAG, "you are part of this");
                            Log.d(TAG, "you response = " + childDataSnapshot.child(myUsername).getValue());
                            // A request counts as pending only when the user's own entry reads as
                            // an empty string; a null value becomes "null" through String.valueOf
                            // and is not pending. Example with user alice: a node holding alice
                            // empty, bob "x" and dates adds bob, while alice "yes" adds nothing.
                            if(String.valueOf(childDataSnapshot.child(myUsername).getValue()).equals("")){
                                Log.d(TAG, "you have not responded!");
                                for(DataSnapshot child : childDataSnapshot.getChildren()){
                                    // Every other child except the user and the dates entry is
                                    // taken as a requester, so a node with two other names adds
                                    // both.
                                    if(!((String.valueOf(child.getKey()).equals(myUsername)) || (String.valueOf(child.getKey()).equals("dates")))){// ensure you is not added to list
                                        Log.d(TAG, "other person found, " + child.getKey());
                                        newFriends.add(child.getKey());
                                        //you have not responded
                                    }
                                }
                            }
                    }
                    }
                    //inform number of new friends
                    updateFriendsCount(newFriends);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    h.reportError("friendsValueEventListener ", (databaseError.getMessage() + ", " + databaseError.getDetails()), TAG);
                }
            };
        } catch (Exception e) {
            h.reportError("friendsValueEventListener", e, TAG);
        }
    }

    /**
     * Attaches the persistent games listener under the user's games node. The gamesListText hold
     * spans only the synchronous attach and is released in finally, so it never keeps the service
     * alive while waiting for data.
     */
    private void setGameChildListener() {
        //get all games from user
        Log.d(TAG, "SetUsernameGameListChildEventListener");
        try {
            updateForeGround(1, gamesListText);
            // createGameChildListener leaves the field null when it throws; retrying here gives
            // addChildEventListener a listener, or lets the call throw into the catch.
            if (usernameGameChildListener == null) {//create listener if not exists
                createGameChildListener();
            }
            // gamesListText is set in initiation from a string resource, so this check passes once
            // initiation has run.
            if(gamesListText != null) {
                //hook game new listener
                usernameListenerRef.child(myUsername).child(c.getString(R.string.FirebaseGames)).addChildEventListener(usernameGameChildListener);
            }
        } catch (Exception e) {
            h.reportError("SetUsernameGameListChildEventListener", e, TAG);
            if (firstTimeUsernameInbox[0]) {
                firstTimeUsernameInbox[0] = false;
            }
        }finally {
            updateForeGround(-1, gamesListText);
        }
    }

    /**
     * Fires when the whole-run delay ends. If holds are still pending, it reports them, uploads
     * the failed wait, adds 500 ms to the stored extra time used by the next start, and sets
     * timedOut so stopForegroundService skips its success report and reduction. It then stops the
     * service whatever the count.
     */
    private void onForegroundTimeout() {
        //activated if service is foreground for some time
        Log.d(TAG, "foregroundHandlerTotalTimer, foreground timer stop");

        if(foreGroundCount > 0){
            Log.d(TAG, "foregroundHandlerTotalTimer text left = " + foreGroundText.toString());
            h.reportError("foregroundHandlerTotalTimer timeout", "foregroundCount: " + foreGroundCount + ", foreGroundText: " + foreGroundText.toString(), TAG);
            h.uploadForegroundTimer((c.getResources().getInteger(R.integer.foreground_timeout_MS) + h.getPrefLong("addedForeGroundTimeTotDataChecker", 0L)), TAG, "fail");
            // Example: a stored extra of 1000 becomes 1500, so the next start waits for the base
            // time plus 1500 ms.
            h.setPrefLong("addedForeGroundTimeTotDataChecker", (h.getPrefLong("addedForeGroundTimeTotDataChecker",0L) + 500));
            timedOut = true;
            Log.d(TAG, "new uploadDatatimer = " + h.getPrefLong("addedForeGroundTimeTotDataChecker", 0L));
        }else{
            Log.e(TAG, "foregroundHandlerTotalTimer was 0 or less... should not come here");
        }

        stopForegroundService();
    }

    /**
     * Fires once after the first-start delay. If the count is zero or below at that moment, it
     * stops the service and reports the state; otherwise it leaves the whole-run timer in charge.
     */
    private void onForegroundFirstStart() {
        //stops the service if nothing is running in foreground after the first start delay
        Log.d(TAG, "foregroundHandlerTimerFirstStart, foreground timer stop");
        if(foreGroundCount <= 0){
            Log.d(TAG, "foregroundHandlerTimerFirstStart, foregroundCount = " + foreGroundCount);

            stopForegroundService();
            h.reportError("foregroundHandlerTimerFirstStart, timeout", "foregroundCount: " + foreGroundCount + ", foreGroundText: " + foreGroundText.toString(), TAG);
        }
        else{
            Log.i(TAG, "foregroundHandlerTimerFirstStart, all well, foreground is running");
        }
    }

    //----------------------- BUSINESS LOGIC ---------------------

    //trigger notification
    private void checkFriendsNotification() {//check friends
        Log.d(TAG, "CheckingFriendsAndSetsNotification");
        try {
            // Attaches the persistent friends listener to the friends list ordered by the created
            // field. The hold covers only the attach and is released in finally; the data arrives
            // later through the onDataChange built in createFriendsListener, which takes no hold.
            updateForeGround(1, friendsText);
            if (friendsValueEventListener == null) {//create if not exists
                createFriendsListener();
            }
            if(friendsValueEventListener != null) {

                //set new listener for value changes
                friendsListenerRef.orderByChild(c.getString(R.string.FirebaseCreated)).addValueEventListener(friendsValueEventListener);
                Log.d(TAG, "CheckingFriendsAndSetsNotification, listener set");
            }
        } catch (Exception e) {
            h.reportError("CheckingFriendsAndSetsNotification", e, TAG);
        }finally {
            updateForeGround(-1, friendsText);
        }
    }

    /**
     * Compares the fresh number of pending requests with the stored one. It notifies only on
     * growth, clears the notification when none are left, and always stores the new size. Example:
     * stored 1 and now 2 gives a notification and stores 2; stored 2 and now 1 stores 1 quietly;
     * now 0 removes the notification.
     */
    private void updateFriendsCount(ArrayList<String> list) {//update friends count, notify if increase
        Log.d(TAG, "updateFriendsCount");

        int old = Integer.parseInt(h.getPrefString(c.getString(R.string.numberOfFriendRequestWaitingPrefKey), getString(R.string.zero)));
        Log.d(TAG, "currentWaitingResponses = " + old);
        Log.d(TAG, "newFriends = " + list.size());
        if (list.size() > old) {//notify new numbers of friends
            createFriendsNotification(c.getResources().getInteger(R.integer.FriendAlarm_ID), list);
        } else if (list.size() == 0) {
            h.removeNotification(c.getResources().getInteger(R.integer.FriendAlarm_ID));//remove notification
        }

        h.setPrefString(c.getString(R.string.numberOfFriendRequestWaitingPrefKey), String.valueOf(list.size()));
    }

    //trigger notification
    private void checkFriendsNotificationOnce() {//check friends
        // One-off version of the friends scan, used for non-sticky starts. The friendsText hold is
        // taken before the read and released after updateFriendsCount on data, in onCancelled, or
        // in the catch when starting the read throws.
        Log.d(TAG, "CheckingFriendsAndSetsNotificationSingleEvent");
        updateForeGround(1, friendsText);
        // Declared outside the callback so the anonymous listener can fill it; it starts empty on
        // every call.
        ArrayList<String> friends = new ArrayList<>();
        try {
            friendsListenerRef.orderByChild(c.getString(R.string.FirebaseCreated)).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Log.d(TAG, "CheckingFriendsAndSetsNotificationSingleEvent addListenerForSingleValueEvent onDataChange");
                    for(DataSnapshot childDataSnapshot : dataSnapshot.getChildren()) {//check others
                        Log.i(TAG, childDataSnapshot.getKey() + " = " + childDataSnapshot.getValue());
                        //check if date for friendship and you are involved
                        if(childDataSnapshot.hasChild(myUsername)){
                            Log.d(TAG, "you are part of this");
                            Log.d(TAG, "you response = " + childDataSnapshot.child(myUsername).getValue());
                            if(String.valueOf(childDataSnapshot.child(myUsername).getValue()).equals("")){
                                Log.d(TAG, "you have not responded!");
                                for(DataSnapshot child : childDataSnapshot.getChildren()){
                                    if(!((String.valueOf(child.getKey()).equals(myUsername)) || (String.valueOf(child.getKey()).equals("dates")))){// ensure you is not added to list
                                        Log.d(TAG, "other person found, " + child.getKey());
                                        friends.add(child.getKey());
                                        //you have not responded
                                    }
                                }
                            }
                        }
                    }
                    //inform number of new friends
                    updateFriendsCount(friends);
                    updateForeGround(-1, friendsText);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    h.reportError("CheckingFriendsAndSetsNotification " + databaseError.getMessage(), databaseError.getDetails(), TAG);
                    updateForeGround(-1, friendsText);
                }
            });
        } catch (Exception e) {
            h.reportError("CheckingFriendsAndSetsNotificationSingleEvent", e, TAG);
            updateForeGround(-1, friendsText);
        }
    }

    //trigger notification
    private void checkGamesNotification() {
        // One-off read of the user's active games for non-sticky starts. It holds gamesText until
        // the answer or cancel arrives, or until starting the read throws.
        updateForeGround(1, gamesText);

        Log.d(TAG, "CheckingAllGamesAndSetsNotificationForSingleValueEventUsername");
        // trace records the last step reached inside onDataChange and is 10 after a cancel; the
        // outer catch writes its value into the report label.
        final int []trace = {0};
        try {
            //listener for user's games tracking. all games
            usernameListenerRef.child(myUsername).child(c.getString(R.string.FirebaseGames)).child(getString(R.string.FirebaseActive)).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    h.reportError("CheckingAllGamesAndSetsNotificationForSingleValueEventUsername " + usernameListenerRef.child(myUsername).child(c.getString(R.string.FirebaseGames)).child(getString(R.string.FirebaseActive)), databaseError.getMessage() + " & " + databaseError.getDetails(), TAG);
                    updateForeGround(-1, gamesText);
                    trace[0] = 10;
                }

                @Override
                public void onDataChange(DataSnapshot inBox) {
                    Log.d(TAG, "CheckingAllGamesAndSetsNotificationForSingleValueEventUsername, addListenerForSingleValueEvent onDataChange");

                    trace[0] = 1;
                    // collectMyTurnGames also resets and recounts userHasNewMessageCount, and the
                    // chat comparison below depends on that, so this call must come first.
                    ArrayList<ArrayList<String>> data = collectMyTurnGames(inBox);//loop firebase data
                    Log.i(TAG, "dataFirebase.size = " + data.size());
                    // Runs before the stored games count is updated below, because notifyIfNewData
                    // compares against the stored value; storing first would hide every increase.
                    notifyIfNewData(data, getString(R.string.numberOfGamesWaitingPrefKey), c.getResources().getInteger(R.integer.GameAlarm_ID));//notify user depending of old data
                    trace[0] = 2;
                    // Example: stored 1 unread chat and now 3 gives a chat notification and stores
                    // 3; now 0 stores 0 without a notification.
                    int userHasNewMessageCountOld = Integer.parseInt(h.getPrefString(c.getString(R.string.numberOfNewChatMessageWaitingPrefKey), getString(R.string.zero)));
                    Log.i(TAG, "userHasNewMessageCount = " + userHasNewMessageCount + ", OldChatMessageCount = " + userHasNewMessageCountOld);
                    if (userHasNewMessageCountOld < userHasNewMessageCount) {
                        Log.i(TAG, "create notification for CHAT");
                        createChatNotification(c.getResources().getInteger(R.integer.ChatAlarm_ID));
                    }
                    trace[0] = 3;
                    if(userHasNewMessageCountOld != userHasNewMessageCount){
                        h.setPrefString(c.getString(R.string.numberOfNewChatMessageWaitingPrefKey), String.valueOf(userHasNewMessageCount));
                    }
                    trace[0] = 4;
                    // Stores the number of games where it is the user's turn, so the next run
                    // notifies only on growth.
                    if(Integer.parseInt(h.getPrefString(c.getString(R.string.numberOfGamesWaitingPrefKey), getString(R.string.zero))) != data.size()){
                        h.setPrefString(c.getString(R.string.numberOfGamesWaitingPrefKey), String.valueOf(data.size()));
                    }
                    trace[0] = 5;
                    updateForeGround(-1, gamesText);
                    trace[0] = 6;
                }
            });//gives back all waiting games
        } catch (Exception e) {
            h.reportError("CheckingAllGamesAndSetsNotificationForSingleValueEventUsername, faultTrace = " + trace[0], e, TAG);
            updateForeGround(-1, gamesText);
        }
    }

    /**
     * Logs the collected games. When their number is larger than the value stored under prefKey
     * and the notification preference (default true) allows it, it builds the games notification.
     * It does not store the new count; the caller does that afterwards. Null data is reported and
     * nothing else happens.
     */
    private void notifyIfNewData(ArrayList<ArrayList<String>> data, String prefKey, int eventID) {
        Log.i(TAG, "CheckingNotifications");
        Log.i(TAG, "prefKey = " + prefKey);
        Log.i(TAG, "eventID = " + eventID);

        try{
            if (data != null) {
                for(ArrayList<String> a : data){
                    StringBuilder sb = new StringBuilder();
                    for(String s : a){
                        sb.append(s);
                    }
                    Log.i(TAG, sb.toString());
                }

                // dataToSave joins each game's entries with ':' and closes each game with ';'.
                // Example: [Yatzy, bob, true] gives "Yatzy:bob:true:;".
                Log.d(TAG, "data.size = " + data.size());
                //convert firebaseData
                StringBuilder dataToSave = new StringBuilder();
                for(ArrayList<String> l : data){
                    for(String s : l){
                        dataToSave.append(s).append(":");
                    }
                    dataToSave.append(";");
                }
                Log.i(TAG, "dataToSave = " + dataToSave);

                if(data.size() > Integer.parseInt(h.getPrefString(prefKey, getString(R.string.zero)))){//new size larger than stored
                    if (h.getPrefBoolean(c.getString(R.string.showNotificationAllowedPrefKey), true)) {//user allows notifications
                        Log.i(TAG, "Creating notification");
                        createGamesNotification(eventID, data, prefKey);
                    }
                    else{
                        Log.i(TAG, "User does not want notification");
                    }
                }
                else{
                    Log.i(TAG, "new data.size less or equal than pref, do nothing");
                }
            }
            else{
                h.reportError("CheckingNotifications", "data = null", TAG);
            }
        }catch (Exception e) {
            h.reportError("CheckingNotification", e, TAG);
        }
    }

    /**
     * Reads the user's type once and stores it locally only when it matches one of the four known
     * values, so an unknown or missing value leaves the stored type unchanged. The userText hold
     * is released after the answer, on cancel, or when starting the read throws.
     */
    private void checkUserType() {
        //read user type from database and store it locally
        Log.d(TAG, "CheckingUsertypeSingleEvent");
        updateForeGround(1, userText);

        try {
            if(mAuth.getUid() != null){
                Log.d(TAG, "mAuth.getUid() = " + mAuth.getUid());
            }

            // Path: the users list, then the anonymous branch for anonymous users, then the uid,
            // then the user type field.
            DatabaseReference userTypeRef = FirebaseDatabase.getInstance().getReference(c.getString(R.string.FirebaseUsers)).child((mAuth.getCurrentUser().isAnonymous()?c.getString(R.string.FirebaseAnonymous):"")).child(mAuth.getUid()).child(c.getString(R.string.FirebaseUserType));
            Log.d(TAG, "CheckingUsertypeSingleEvent, " + userTypeRef.toString());
            userTypeRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    h.reportError("CheckingUsertypeSingleEvent " + databaseError.getMessage(), databaseError.getDetails(), TAG);
                    updateForeGround(-1, userText);
                }

                @Override
                public void onDataChange(DataSnapshot inBox) {
                    Log.d(TAG, "CheckingUsertypeSingleEvent, addListenerForSingleValueEvent onDataChange");
                    try {
                        // The key check rejects a snapshot from any other node. A missing value
                        // becomes "null" through String.valueOf and matches none of the known
                        // types.
                        if (inBox.getKey() != null && inBox.getKey().equals(c.getString(R.string.FirebaseUserType))) {
                            String userType = String.valueOf(inBox.getValue());
                            Log.i(TAG, "CheckingUsertypeSingleEvent, userType = " + userType);
                            if((userType.equals(c.getString(R.string.FirebaseTest)) || (userType.equals(c.getString(R.string.FirebaseAlfa))) || (userType.equals(c.getString(R.string.FirebaseBeta))) || (userType.equals(c.getString(R.string.FirebaseStandard))) ) ){
                                Log.i(TAG, "valid user type, lets set it to make sure user has the latest!");
                                h.setPrefString(c.getString(R.string.userTypePrefKey), userType);
                            }
                        } else {
                            Log.e(TAG, "CheckingUsertypeSingleEvent, not userType!");
                        }
                    }catch (Exception e) {
                        h.reportError("CheckingUsertypeSingleEvent", e, TAG);
                    }
                    updateForeGround(-1, userText);
                }
            });
        } catch (Exception e) {
            h.reportError("CheckingUsertypeSingleEvent", e, TAG);
            updateForeGround(-1, userText);
        }
    }

    /**
     * Adds one to userHasNewMessageCount when the game's last created message key differs from the
     * key the user last read. Both keys are read as children of the last-message-read node. If the
     * user has no read entry, or there is no created entry, nothing new is counted. Example: read
     * k5 and created k7 counts one; both k7 counts none.
     */
    private void checkNewChatMessages(DataSnapshot gameSnapshot) {
        Log.i(TAG,"checkForNewChatMessagesUsername");
        boolean newMessage = false;
        try {
            Log.i(TAG, "Checking for message, " + gameSnapshot.getKey());
            if (gameSnapshot.child(c.getString(R.string.FirebaseLastMessageRead)).hasChild(myUsername)) {//user has read
                Log.i(TAG, "user has lastMessageRead");
                String lastMessageKeyRead = "", lastMessageKeyCreated = "";
                if (gameSnapshot.child(c.getString(R.string.FirebaseLastMessageRead)).child(myUsername).getValue() != null) {
                    lastMessageKeyRead = String.valueOf(gameSnapshot.child(c.getString(R.string.FirebaseLastMessageRead)).child(myUsername).getValue());
                }
                if (gameSnapshot.child(c.getString(R.string.FirebaseLastMessageRead)).hasChild(c.getString(R.string.FirebaseLastMessageCreated))) {
                    Log.i(TAG, "game has lastMessageCreated");
                    if (gameSnapshot.child(c.getString(R.string.FirebaseLastMessageRead)).child(c.getString(R.string.FirebaseLastMessageCreated)).getValue() != null) {
                        lastMessageKeyCreated = String.valueOf(gameSnapshot.child(c.getString(R.string.FirebaseLastMessageRead)).child(c.getString(R.string.FirebaseLastMessageCreated)).getValue());
                    }
                    Log.i(TAG, "lastMessageKeyRead = " + lastMessageKeyRead);
                    Log.i(TAG, "lastMessageKeyCreated = " + lastMessageKeyCreated);
                    //a differing key means the last message is unread
                    boolean lastMessageCheck = !lastMessageKeyCreated.equals(lastMessageKeyRead);
                    Log.i(TAG, "lastMessageCheck = " + lastMessageCheck);
                    if (lastMessageCheck) {
                        Log.i(TAG, "user has not read this last message!");
                        newMessage = true;
                    }else {Log.i(TAG, "there are no newer messages");}
                }else {Log.i(TAG, "there is no lastMessageCreated");}
            }else {Log.i(TAG, "user has no lastMessageRead");}
        } catch (Exception e) {
            h.reportError("failed while checking for chat messages", e, TAG);
        }
        try {
            Log.d(TAG, "userHasNewMessage = " + newMessage);
            // The count is summed over all games by collectMyTurnGames, which zeroes it first.
            if (newMessage) {
                userHasNewMessageCount += 1;
                Log.i(TAG, "New message in game " + gameSnapshot.getKey() + ", new message count = " + userHasNewMessageCount);
            }
        } catch (Exception e) {
            h.reportError("checkForNewChatMessagesUsername", e, TAG);
        }
    }

    /**
     * Loops every child of the active games node except the ignored keys. It collects one entry
     * list for each game where it is the user's turn, and counts games with unread chat whether or
     * not it is the user's turn. An exception stops the loop and returns what was gathered so far.
     */
    private ArrayList<ArrayList<String>> collectMyTurnGames(DataSnapshot snapshot) {//all games
        Log.i(TAG, "MyTurnLoopingSnapshotUsername");
        ArrayList<ArrayList<String>> data = new ArrayList<>();

        try {
            // Reset here so each games read counts unread chats from scratch instead of adding to
            // the previous run's total.
            userHasNewMessageCount = 0;
            for (DataSnapshot snap : snapshot.getChildren()) {
                if (snap != null) {
                    if (!ignoreKeys.contains(snap.getKey())) {
                        Log.i(TAG, "MyTurnLoopingSnapshot: GameID = " + snap.getKey());
                        ArrayList<String> d = collectYourTurnData(snap);
                        // collectYourTurnData returns an empty list when it is not the user's
                        // turn, so only the user's turns reach the notification data.
                        if(d.size() > 0){
                            data.add(d);
                        }
                        checkNewChatMessages(snap);
                    } else {
                        Log.i(TAG, "MyTurnLoopingSnapshotUsername: do not loop!");
                    }
                }
                Log.d(TAG, "MyTurnLoopingSnapshotUsername: onDataChange data.size = " + data.size());
            }
        } catch (Exception e) {
            h.reportError("MyTurnLoopingSnapshotUsername", e, TAG);
        }
        return data;
    }

    /**
     * Builds a game's notification entry when it is the user's turn. The entry holds the game type
     * label, then the other players' names (or "no names" when only the user is listed), then
     * "true" or "false" for whether the game is about to expire. With no players node the list is
     * just the type and the flag. When it is not the user's turn the list stays empty.
     */
    private ArrayList<String> collectYourTurnData(DataSnapshot dataSnapshot) {
        Log.i(TAG, "yourTurnCheckerSnapshotUsername");
        ArrayList<String> names = new ArrayList<>();
        String gameID = dataSnapshot.getKey();
        long lastActiveL = 0,lastActiveDifferenceMS;
        int lastActiveDifferenceDays,daysLeft = -1;

        try {
            if(!dataSnapshot.hasChild(c.getString(R.string.FirebaseLastActive))){h.reportError("missing lastActive", dataSnapshot.getKey(), TAG);}
            //get days left until removal
            if (dataSnapshot.hasChild(c.getString(R.string.FirebaseLastActive))) {
                // lastActive must hold a millisecond time; a non-numeric value throws before
                // anything is added, so the entry comes back empty.
                lastActiveL = Long.parseLong(String.valueOf(dataSnapshot.child(c.getString(R.string.FirebaseLastActive)).getValue()));
            }
            // With no lastActive the start stays 0, so the difference is the whole time since the
            // epoch, thousands of days. daysLeft then ends up negative, which gives the flag
            // false.
            lastActiveDifferenceMS = System.currentTimeMillis() - lastActiveL;
            lastActiveDifferenceDays = (int)TimeUnit.MILLISECONDS.toDays(lastActiveDifferenceMS);
            Log.i(TAG, "lastActiveDaysOld = " + lastActiveDifferenceDays);

            // A game is about to expire when it has been inactive for more days than the expiry
            // days minus the warning days. Example with an expiry of 30 and a warning of 5: 27
            // days inactive gives daysLeft 3 and the flag true; 30 days gives 0 and false; 20 days
            // leaves daysLeft -1 and false.
            if(lastActiveDifferenceDays > (getResources().getInteger(R.integer.game_expire_days) - getResources().getInteger(R.integer.game_about_to_expire_notification))) {//game will expire soon. add to notification
                daysLeft = getResources().getInteger(R.integer.game_expire_days) - lastActiveDifferenceDays;
            }
            Log.i(TAG, "daysToExpiration = " + daysLeft);

            boolean yourTurn = false;
            if (dataSnapshot.hasChild(c.getString(R.string.FirebaseNextPlayer))) { //nextPlayer
                Log.d(TAG, "nextPlayer = " + dataSnapshot.child(c.getString(R.string.FirebaseNextPlayer)).getValue());
                // The turn is the user's only when nextPlayer equals the stored user name exactly.
                if (String.valueOf(dataSnapshot.child(c.getString(R.string.FirebaseNextPlayer)).getValue()).equals(myUsername)) {
                    Log.d(TAG, "IT IS YOUR TURN!");
                    yourTurn = true;
                }else{Log.d(TAG, "--- NOT YOUR TURN! ---");}
            }
            else{
                Log.d(TAG, "--- NO NEXT PLAYER FOUND! ---");
                h.reportError("no nextPlayer found...",gameID, TAG);
            }

            if (yourTurn) {
                Log.i(TAG, "yourTurn check");

                //add data

                Log.i(TAG, "checking gameType");
                if (dataSnapshot.hasChild(c.getString(R.string.FirebaseGameTypeYatzy))) {
                    String typeOfGame = String.valueOf(dataSnapshot.child(c.getString(R.string.FirebaseGameTypeYatzy)).getValue());
                    // The type field is a boolean stored as text: "true" in any letter case gives
                    // the Yatzy label, and any other value gives the MaxiYatzy label.
                    names.add((Boolean.parseBoolean(typeOfGame) ? (getString(R.string.Yatzy)) : (getString(R.string.MaxiYatzy))));
                    Log.d(TAG, "typeYatzy = " + typeOfGame);
                } else {
                    names.add(c.getString(R.string.unknown) + ": " + gameID);
                }

                if (dataSnapshot.hasChild(c.getString(R.string.FirebasePlayers))) {
                    Log.d(TAG, "reading player list");
                    ArrayList<String> otherPlayers = new ArrayList<>();
                    for (DataSnapshot playerSnapshot : dataSnapshot.child(c.getString(R.string.FirebasePlayers)).getChildren()) {
                        // Player entries are keyed by name, and the user's own key is skipped.
                        if (!String.valueOf(playerSnapshot.getKey()).equals(myUsername)) {
                            Log.d(TAG, "looping other players");
                            String tempName = playerSnapshot.getKey();
                            Log.d(TAG, getString(R.string.FirebasePlayers) + " " + tempName);
                            if (tempName != null) {
                                otherPlayers.add(tempName);
                            }
                        }
                    }

                    Log.d(TAG, "otherPlayers.size = " + otherPlayers.size());
                    if (otherPlayers.size() > 0) {
                        names.addAll(otherPlayers);
                    } else {
                        names.add("no names");
                    }
                } else {
                    Log.i(TAG, "No player list found");
                }
                // The flag must stay last, because countExpiringGames reads the last element and
                // collectGameData stops one element short of it.
                names.add((daysLeft>0?"true":"false"));//last entry tells if game is about to expire
            }
            else {
                Log.i(TAG, "Not your turn, not adding to notification");
            }
        } catch (Exception e) {
            h.reportError("failed in yourTurnCheckerSnapshot, " + gameID, e, TAG);
        }
        return names;
    }

    /**
     * Passes the requesters' names and their number to the helper's general notification.
     */
    private void createFriendsNotification(int eventID, ArrayList<String> list) {
        Log.i(TAG, "CreateNotificationInboxFriends");
        try {
            for (String s : list) {
                Log.d(TAG, s);
            }

            h.createNotificationGeneral(eventID, list, list.size());
        } catch (Exception e) {
            h.reportError("failed to create notification2", e, TAG);
        }
    }

    //create notification
    private void createChatNotification(int eventID) {
        // Builds the chat notification with no list and the current unread count from
        // userHasNewMessageCount.
        Log.d(TAG, "CreateNotificationChat");
        Log.d(TAG, "eventID = " + eventID);
        Log.d(TAG, "userHasNewMessageCount = " + userHasNewMessageCount);

        try {

            h.createNotificationGeneral(eventID, null, userHasNewMessageCount);

        } catch (Exception e) {
            h.reportError("failed to create notification3", e, TAG);
        }
    }

    /**
     * Builds the games inbox notification. It has one line per game type and player set with its
     * count, plus an extra pair for the number of games about to expire, and it clears the
     * notification ID before creating it again. The total shown is the number of games where it is
     * the user's turn.
     */
    private void createGamesNotification(int eventID, ArrayList<ArrayList<String>> dataFirebase, String prefKey) {
        Log.i(TAG, "CreateNotificationInboxGames");

        // games is the stored count from before this run updates it; it is only logged.
        int games = Integer.parseInt(h.getPrefString(prefKey, getString(R.string.zero)));//get old value --> not missed
        Log.i(TAG, "turnsFirebase = " + games);

       try {
            //add name
            ArrayList<String> stringNotification = collectGameData(dataFirebase);
            // Example: entries [Yatzy, bob, true] and [Yatzy, bob, false] give two equal lines
            // joining the type and bob, and one game about to expire.
            int aboutToExpire = countExpiringGames(dataFirebase);
            Log.d(TAG, "CreateNotificationInboxGames, 2");

            List<String> data = sortCollectedGames(stringNotification);
            Log.d(TAG, "CreateNotificationInboxGames, 3");

            // The expiry text and a count of 1 are added as a pair, so the list keeps the
            // alternating line and count layout built by sortCollectedGames.
            if(aboutToExpire > 0){
                Log.d(TAG, "aboutToExpire = " + aboutToExpire);
                String text = getResources().getQuantityString(R.plurals.numberOfGamesAboutToExpire, aboutToExpire, aboutToExpire);
                data.add(text);
                data.add(String.valueOf(1));
            }

            h.removeNotification(eventID);
            //remove old notification first

            Log.d(TAG, "building notification, GAME");
            h.createNotificationInboxGames(eventID, data, dataFirebase.size());
        } catch (Exception e) {
            h.reportError("failed to build notification", e, TAG);
        }
    }

    /**
     * Turns a list of lines into alternating entries of each distinct line and how often it
     * occurs, in order of first appearance. Example: [A, B, A] gives [A, 2, B, 1]. The inner count
     * loop makes the work grow with the square of the number of games.
     */
    private List<String> sortCollectedGames(ArrayList<String> data){
        Log.d(TAG, "sortCollectedGamesNotification");
        //loop and check value of same
        List<String> dataNew = new ArrayList<>();
        for(String s : data){
            Log.i(TAG, "sortCollectedGamesNotification, game = " + s);
            //if value not exist in newData then add. if add find out "n" of this string
            if(!dataNew.contains(s)){
                Log.i(TAG, "new type of game found!");
                dataNew.add(s);
                int n = 0;
                //get n occurance of this string
                for(String d : data){
                    if(d.equals(s)){
                        n++;
                    }
                }
                //add the n
                dataNew.add(String.valueOf(n));
                Log.i(TAG, "number of the same type of game: " + s + " - " + n);
            }

        }

        return dataNew;
    }

    /**
     * Counts entries whose last element parses as true, meaning games that collectYourTurnData
     * flagged as about to expire. Entries on this path are never empty, because collectMyTurnGames
     * drops empty lists.
     */
    private int countExpiringGames(ArrayList<ArrayList<String>> dataFirebase) {
        Log.d(TAG, "collectExpireCountNotification");
        int nrExpiring = 0;
        try {
            for (ArrayList<String> data : dataFirebase) {
                Log.d(TAG, "collectExpireCountNotification, data = " + data.toString());

                //last position is the about to expire flag

                if(Boolean.parseBoolean(data.get(data.size()-1))){//about to expire
                    Log.d(TAG, "about to expire!");
                    nrExpiring++;
                }

            }
        } catch (Exception e) {
            h.reportError("collectExpireCountNotification", e, TAG);
        }

        return nrExpiring;
    }

    /**
     * Builds one text line per game: the type, then the first other player after the
     * with-separator, then any further players after the and-separator. The last element, the
     * expire flag, is never shown.
     */
    private ArrayList<String> collectGameData(ArrayList<ArrayList<String>> dataFirebase) {
        Log.d(TAG, "collectGameDataNotification");
        ArrayList<String> list = new ArrayList<>();
        try {
            for (ArrayList<String> data : dataFirebase) {
                Log.d(TAG, "collectGameDataNotification, data = " + data.toString());

                StringBuilder sb = new StringBuilder();
                sb.append(data.get(0));//yatzy/maxi
                // size - 1 > 1 means at least one name sits between the type and the flag.
                // Example: [Yatzy, bob, carl, true] has size 4, so bob is added, and the loop runs
                // for n = 2 only, adding carl. [Yatzy, true] gives just the type.
                if (data.size()-1 > 1) {
                    sb.append(getResources().getString(R.string._with_));
                    sb.append(data.get(1));//first other player
                    if (data.size()-1 > 2) {
                        //more players
                        for (int n = 2; n < data.size()-1; n++) {//last entry is the expire flag
                            sb.append(c.getString(R.string._and_));
                            sb.append(data.get(n));

                        }
                    }
                }
                list.add(sb.toString());
            }
        } catch (Exception e) {
            h.reportError("collectGameDataNotification", e, TAG);
        }


        return list;
    }

    /**
     * Handles one child of the user's games node from the persistent listener. Only the active
     * child is examined: it counts games whose nextPlayer is the user, and when that differs from
     * the stored count it stores the new count, notifying only on growth. Example: stored 2 and
     * counted 3 notifies and stores 3; counted 0 stores 0 quietly. Unlike the one-off path it does
     * not look at chats or expiry, and it passes no list to the notification.
     */
    private void countWaitingGames(DataSnapshot dataSnapshot) {
        Log.d(TAG, "countAndSetWaitingGames, dataSnapshot.key() = " + dataSnapshot.getKey());
        String key = Objects.requireNonNull(dataSnapshot.getKey());//node
        if (key.equals(c.getString(R.string.FirebaseActive))) {//game you have  --> if yours check turn
            //loop all game Ids and check nextPlayer
            int games = 0;
            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                // A missing nextPlayer reads as "null" and is not counted.
                if (String.valueOf(snapshot.child(c.getString(R.string.FirebaseNextPlayer)).getValue()).equals(myUsername)) {
                    games++;
                }
                Log.d(TAG, "countAndSetWaitingGames " + snapshot.getKey() + " " + snapshot.child(c.getString(R.string.FirebaseNextPlayer)).getValue() + ", UserTurn = " + games);
            }
            int notificationValue = Integer.parseInt(h.getPrefString(c.getString(R.string.numberOfGamesWaitingPrefKey), "0"));

            Log.d(TAG, "countAndSetWaitingGames total UserTurn = " + games);
            Log.d(TAG, "countAndSetWaitingGames current = " + notificationValue);
            if (games != notificationValue) {//change happened, or all ended if ZERO
                if(games > notificationValue){//new turns
                    h.createNotificationInboxGames(c.getResources().getInteger(R.integer.GameAlarm_ID), null, games);
                }
                h.setPrefString(c.getString(R.string.numberOfGamesWaitingPrefKey), String.valueOf(games));
            }
        } else {
            Log.d(TAG, "ended games, do not loop");
        }
    }



    /**
     * Unless the total timeout stopped the run, reports it as "success" and takes 50 ms off the
     * extra timeout time. Cancels both timers.
     * stopService is then posted 500 ms later on the main looper, so stopping never happens inside
     * this call.
     */
    private void stopForegroundService() {
        Log.i(TAG, "StopMyForegroundService");

        //log network data
        logNetworkData(false);
        if (!timedOut) {
            h.uploadForegroundTimer((c.getResources().getInteger(R.integer.foreground_timeout_MS) + h.getPrefLong("addedForeGroundTimeTotDataChecker", 0L)), TAG, "success");
            h.reduceForegroundTimer("addedForeGroundTimeTotDataChecker");//remove data
        }
        // Cancelling both timers here keeps a late timeout from firing another stop and failure
        // report for this run.
        foreGroundHandlerTotControl.removeCallbacksAndMessages(null);//remove timer
        foreGroundHandlerStartControl.removeCallbacksAndMessages(null);//remove timer

        //wait 0.5 seconds
        new Handler(Looper.getMainLooper()).postDelayed(this::stopService, 500);
    }

    /**
     * Keys skipped when looping the active games node; the list is rebuilt on each start.
     */
    private void initIgnoredKeys(){
        ignoreKeys = new ArrayList<>();
        ignoreKeys.add(c.getString(R.string.FirebaseRandom));
        ignoreKeys.add(c.getString(R.string.FirebaseChatMessage));
        ignoreKeys.add(c.getString(R.string.FirebaseLastMessageRead));
    }

    /**
     * Measures the data this app received between a start and a stop and uploads it, for advanced
     * users only. start records the received byte count (0 where TrafficStats is unsupported) and
     * the time, and uploads the trigger gap. stop uploads the difference when a start sample
     * exists and then clears the sample.
     */
    private void logNetworkData(boolean start) {
        Log.d(TAG, "logNetworkData");

        try {
            if(h.isAdvancedUser()) {
                Log.d(TAG, "logNetworkData, logging = " + start);
                try {
                    if (start) {//check if running
                        Log.d(TAG, "upload data");

                        //upload start network time
                        lastTotalRxBytes = TrafficStats.getUidRxBytes(c.getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getUidRxBytes(c.getApplicationInfo().uid));
                        lastTimeStamp = System.currentTimeMillis();

                        Log.d(TAG, "logNetworkData, start, lastTotalRxBytes = " + lastTotalRxBytes);

                        //up load trigger time
                        uploadTriggerTime();

                    } else if(lastTimeStamp != 0){//has values
                        long nowTotalRxBytes = TrafficStats.getUidRxBytes(c.getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getUidRxBytes(c.getApplicationInfo().uid));//unsupported on some platforms
                        Log.d(TAG, "logNetworkData, stop, nowTotalRxBytes = " + nowTotalRxBytes);
                        // Whole kilobytes only: 5000 bytes received gives 4 kb, so transfers below
                        // 1024 bytes upload nothing. Where TrafficStats is unsupported both
                        // samples are 0, so nothing is uploaded.
                        long amountOfData_kb = (nowTotalRxBytes - lastTotalRxBytes) / 1024; //up load to firebase
                        long amountOfTime_MS = (System.currentTimeMillis() - lastTimeStamp);
                        Log.d(TAG, "logNetworkData, stop, amountOfData_kb = " + amountOfData_kb);
                        Log.d(TAG, "logNetworkData, stop, amountOfTime_MS = " + amountOfTime_MS);

                        if (amountOfData_kb > 0) {
                            HashMap<String, Object> update = new HashMap<>();
                            update.put(h.getTimeFromMs(0L), (amountOfData_kb + "kb " + amountOfTime_MS + "ms "));
                            h.uploadDataToFirebase(c.getString(R.string.FirebaseDataUsage), update, TAG);
                        }

                        // Clearing the time closes the sample, so repeated stopForegroundService
                        // calls in one run log the usage only once.
                        lastTimeStamp = 0;//clear start time
                    }
                    else{
                        Log.i(TAG, "logNetworkData, logging, lastTimeStamp == 0");

                    }


                } catch (Exception e) {
                    h.reportError("failed to log network data", e, TAG);
                }
            }

        } catch (Exception e) {
            h.reportError("logNetworkData", e, TAG);
        }

    }

    /**
     * Central hold counter. A positive value adds a hold and its label. A zero or negative value
     * removes one entry of the label (remove(Object) takes the first match) and lowers the count
     * by the given amount. At zero or below it stops the service; otherwise it starts or refreshes
     * the foreground notification listing the remaining labels. Every caller that adds 1 must
     * later pass -1 with an equal label, or the service stays up until the total timeout.
     */
    private void updateForeGround(int valueAdd, String placment){
        try{
            Log.i(TAG, "updateForegroundCount: update = " + valueAdd + ", where = " + placment);
            foreGroundCount += valueAdd;
            Log.i(TAG, "foregroundCount = " + foreGroundCount);

            if (valueAdd > 0){// adding hanging text
                Log.i(TAG, "foregroundCount, adding to text: " + placment);
                foreGroundText.add(placment);
            }
            else{//removing from text
                // A removal whose label is not listed is reported, but it still changes the count.
                if (foreGroundText.contains(placment)) {
                    Log.i(TAG, "foreGroundText remove " + placment + " --> " + foreGroundText.toString());
                    foreGroundText.remove(placment);
                }
                else{
                    h.reportError("ForegroundText, remove element does not exists", placment + ", " + foreGroundCount, TAG);
                }

            }
            Log.i(TAG, "new foreGroundText = " + foreGroundText.toString());

            if(foreGroundCount <= 0){
                Log.i(TAG, "foregroundCount, stopping");
                stopForegroundService();
            }
            else{
                // Each remaining label is appended after the updating text, each preceded by a
                // space; with Start and friends pending, both names follow the prefix.
                StringBuilder text = new StringBuilder();
                for(String s : foreGroundText){
                    text.append(" ").append(s);
                }
                // Calling startForeground again with the same ID updates the notification already
                // shown.
                startForeground(c.getResources().getInteger(R.integer.foregroundCheckData), h.createForegroundNotification(getString(R.string.updating_) + text.toString()).build());
            }
        }
        catch (Exception e){
            h.reportError("updateForeGround", e, TAG);
        }
    }

    /**
     * Uploads how long it has been since the previous start that reached the checks. The gap is
     * rounded down to whole minutes, or else seconds, or else milliseconds, and then now is stored
     * as the new trigger time. Example: 150000 ms gives "2 min", 45000 ms gives "45 sec", and 800
     * ms gives "800 milliSec". With no stored trigger (0) it only stores the time.
     */
    private void uploadTriggerTime() {
        Log.i(TAG, "uploadTriggerTime");

        try{
            long lastTriggered = h.getPrefLong(c.getString(R.string.lastTriggerDataCheckerKey), 0L);
            if(lastTriggered > 0){
                Log.i(TAG, "lastTrigger > 0");
                Log.i(TAG, ("diff = " + (System.currentTimeMillis() - lastTriggered)));
                //upload
                HashMap<String, Object> map = new HashMap<>();
                if(((System.currentTimeMillis() - lastTriggered)/1000/60)>0) {//more than minute
                    map.put(h.getTimeFromMs(0), (((System.currentTimeMillis() - lastTriggered))/1000/60 + " min"));
                }
                else if(((System.currentTimeMillis() - lastTriggered)/1000) > 0) {//more than second
                    map.put(h.getTimeFromMs(0), (((System.currentTimeMillis() - lastTriggered))/1000 + " sec"));
                }
                else{//milli seconds
                    map.put(h.getTimeFromMs(0), ((System.currentTimeMillis() - lastTriggered) + " milliSec"));
                }

                h.uploadDataToFirebase(c.getString(R.string.FirebaseCheckerTriggerTimeDiff), map, TAG);
            }
            else {
                Log.i(TAG, "no earlier trigger");
            }
            //set current trigger
            Log.i(TAG, "set latest trigger time");
            h.setPrefLong(c.getString(R.string.lastTriggerDataCheckerKey), System.currentTimeMillis());

        }catch (Exception e) {
            h.reportError("uploadTriggerTime", e, TAG);
        }

    }

}
