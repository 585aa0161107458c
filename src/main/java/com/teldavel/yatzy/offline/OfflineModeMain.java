/*
 * Main menu activity for offline play. The player picks a player count and names and starts a new
 * OfflineModeGame, resumes a saved one, or opens a two-column high score list built from
 * ScoreDatabase. onCreate runs setUpActionBar, then bindViews, which creates the helpers and wires
 * the spinners. onResume reopens the database that onPause closes and enables Resume only when
 * saved game rows exist. The high score list and the main screen share the screen and are swapped
 * by setHighScoreVisible. Test users also get a spinner of test actions.
 */
package com.teldavel.yatzy.offline;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.teldavel.yatzy.R;
import com.teldavel.yatzy.SplashScreen;
import com.teldavel.yatzy.binding.LocalHighscoreBinding;
import com.teldavel.yatzy.binding.OfflineModeMainActivityBinding;
import com.teldavel.yatzy.help_files.HelperClass;
import com.teldavel.yatzy.help_files.Instructions;
import com.teldavel.yatzy.help_files.MenuHandler;
import com.teldavel.yatzy.help_files.myBaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class OfflineModeMain extends myBaseActivity {

	/**
	 * Set to the class's simple name at the start of onCreate, before any logging; it is static,
	 * so every instance writes the same value.
	 */
	private static String TAG;

	private Context appContext;
	private HelperClass helper;
	private MenuHandler menuHelper;
	private ActionBar actionBar;
	private CheckBox maxiYatzyCheckBox;
	private Spinner testSpinner;
	private Spinner playerCountSpinner;
	private ScoreDatabase databaseHelper;
	private HighScoreAdapter highScoreAdapter = null;
	private List<HighScore> highScores = null;
	/**
	 * Refilled by buildHighScoreRows and read by HighScoreAdapter.getView to decide whether a row
	 * has a Yatzy column; the maxi list below does the same for the Maxi Yatzy column.
	 */
	private ArrayList<Long> yatzyScores = new ArrayList<>();
	private ArrayList<Long> maxiYatzyScores = new ArrayList<>();
	/**
	 * True only between a first back press and the timeout posted on handler; a second press
	 * inside that window leaves the activity.
	 */
	private boolean backPressedOnce = false;
	/**
	 * Bound to the main looper, so the delayed reset runs on the UI thread together with
	 * onBackPressed.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private ListView highScoreList;
	private EditText name1Edit;
	private EditText name2Edit;
	private EditText name3Edit;
	private EditText name4Edit;
	private TextView label1;
	private TextView label2;
	private TextView label3;
	private TextView label4;

	private OfflineModeMainActivityBinding binding;



	private void setUpActionBar() {
		try {
			if (getActionBar() != null) {
				getActionBar().setDisplayHomeAsUpEnabled(true);

				actionBar = getActionBar();
				actionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO
						| ActionBar.DISPLAY_SHOW_HOME
						| ActionBar.DISPLAY_SHOW_TITLE);
				actionBar.setTitle(getString(R.string.app_name));
				actionBar.setSubtitle(R.string.Because_I_can);
			}
		} catch (NullPointerException e) {
			helper.reportError("getActionBar failed", e.toString(), TAG);
		}
	}

	/**
	 * Fills the player count spinner and, on each selection, shows only as many name fields and
	 * labels as the chosen count.
	 */
	private void setUpPlayerSpinner() {
		try {

			playerCountSpinner = binding.spHowManyPlayers;
			// The choices are in descending order, so position 0 is "4" and all four name fields
			// are shown by default.
			String[] choises = {"4", "3", "2", "1"};
			ArrayAdapter<String> playerSpinnerAdapter = new ArrayAdapter<>(
					this, android.R.layout.simple_spinner_item, choises);
			playerSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			playerCountSpinner.setAdapter(playerSpinnerAdapter);
		} catch (Exception e) {
			helper.reportError("onCreate, Spinner", e, TAG);
		}

		playerCountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				Log.d(TAG, "Spinner!");

				// Get selected text
				try {
					String selected = playerCountSpinner.getSelectedItem().toString();
					// The spinner item is parsed back into a number. For example, "2" makes fields
					// 1 and 2 visible and fields 3 and 4 invisible.
					int count = Integer.parseInt(selected);
					Log.i(TAG, "players=" + count);
					if (count >= 1) {
						name1Edit.setVisibility(View.VISIBLE);
						label1.setVisibility(View.VISIBLE);
					} else {
						// INVISIBLE rather than GONE keeps the hidden fields' space, so the layout
						// does not shift when the count changes.
						name1Edit.setVisibility(View.INVISIBLE);
						label1.setVisibility(View.INVISIBLE);
					}
					if (count >= 2) {
						name2Edit.setVisibility(View.VISIBLE);
						label2.setVisibility(View.VISIBLE);
					} else {
						name2Edit.setVisibility(View.INVISIBLE);
						label2.setVisibility(View.INVISIBLE);
					}
					if (count >= 3) {
						name3Edit.setVisibility(View.VISIBLE);
						label3.setVisibility(View.VISIBLE);
					} else {
						name3Edit.setVisibility(View.INVISIBLE);
						label3.setVisibility(View.INVISIBLE);
					}
					if (count >= 4) {
						name4Edit.setVisibility(View.VISIBLE);
						label4.setVisibility(View.VISIBLE);
					} else {
						name4Edit.setVisibility(View.INVISIBLE);
						label4.setVisibility(View.INVISIBLE);
					}
				} catch (Exception e) {
					helper.reportError("addTextChangedListener", e, TAG);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) { }

		});
	}

	/**
	 * Builds the test action spinner from a string array resource and shows it only to test users.
	 */
	private void setUpTestSpinner() {
		try {
			Log.i(TAG, "setUpTestSpinner");

			String[] testNames;
			try {
				List<String> testNameList = Arrays.asList(getResources()
						.getStringArray(R.array.testListOffline));
				testNames = new String[testNameList.size()];

			/*
			 * keep the first entry first, sort the rest
			 * alphabetically
			 */
				testNames[0] = testNameList.get(0);
				// The subList is a view over the Arrays.asList list, so sorting it reorders the
				// entries after the first; they are then copied into testNames from index 1.
				List<String> sortedTestList = testNameList.subList(1, testNameList.size());
				Collections.sort(sortedTestList);
				for (int i = 0; i < sortedTestList.size(); i++) {
					testNames[i + 1] = sortedTestList.get(i);
				}
			} catch (Exception e) {
				helper.reportError("setUpTestSpinner, saTests", e, TAG);
				// If sorting fails, the unsorted resource array is used so the spinner still gets
				// entries.
				testNames = getResources().getStringArray(R.array.testListOffline);
			}

			testSpinner = binding.spTestingOffline;
			testSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
					Log.d(TAG, "spinnerTest clicked!");

					// Get selected text
					try {
						// The action is chosen by comparing the shown text with string resources,
						// so these branches match only while the array entries and those resources
						// agree.
						TextView value = (TextView) testSpinner.getSelectedView();
						if (value != null) {
							String selected = value.getText().toString();
							Log.d(TAG, "spinnerTest clicked! value = " + selected);

							if (selected.equals(getString(R.string.testing_select_test))) {
								Log.i(TAG, "spinnerTest, onClick default");

							} else if (selected.equals(getString(R.string.testing_CrashTest))) {
								Log.i(TAG, "spinnerTest, onClick test_CrashTest");
								crashTest();

							} else if (selected.equals(getString(R.string.testing_toast))) {
								Log.i(TAG, "spinnerTest, onClick toast");
								helper.showToast(getString(R.string.test_toast), 10000);

							} else if (selected.equals(getString(R.string.testing_ClearPref))) {
								Log.i(TAG, "spinnerTest, onClick test_ClearPref");
								clearPreferencesTest();

							} else if (selected.equals(getString(R.string.testing_logout))) {
								Log.i(TAG, "spinnerTest, onClick test_LogOut");
								logOutTest();

							} else if (selected.equals(getString(R.string.testing_createHighScore))) {
								Log.i(TAG, "spinnerTest, onClick create HighScore");
								createTestHighScores();

							} else {
								Log.e(TAG, "spinnerTest, onClick no button found");
							}
						}
					} catch (Exception e) {
						helper.reportError("testSpinner", e, TAG);
					}

					// Going back to position 0 after each action lets the same test be picked
					// again, since a spinner reports a selection only when it changes.
					testSpinner.setSelection(0);

				}

				@Override
				public void onNothingSelected(AdapterView<?> parentView) {
					Log.d(TAG, "spinnerTest not clicked!");
				}

			});

			ArrayAdapter<String> testSpinnerAdapter = new ArrayAdapter<>(
					this, android.R.layout.simple_spinner_item, testNames);
			testSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			testSpinner.setAdapter(testSpinnerAdapter);

			testSpinner.setVisibility(helper.isTestUser()?View.VISIBLE:View.GONE);

		} catch (Exception e) {
			helper.reportError("setUpTestSpinner", e, TAG);
		}
	}

	private void clearPreferencesTest() {
		Log.d(TAG, "test_ClearPref");
		try {
			helper.clearAllPref();
		} catch (Exception e) {
			Log.e("test_ClearPref", e.toString());
		}
	}

	/**
	 * Writes three errors into settings through the helper and reports a fourth, to exercise the
	 * error reporting path.
	 */
	private void crashTest() {
		Log.d(TAG, "test_CrashTest");
		try {
			helper.setErrorInSettings("M1", "E1", "TAG1");
			helper.setErrorInSettings("M2", "E2", "TAG2");
			helper.setErrorInSettings("M3", "E3", "TAG3");
			helper.reportError("M4", "E4", "TAG4");

		} catch (Exception e) {
			Log.e("test_CrashTest", e.toString());
		}
	}

	private void logOutTest() {
		Log.d(TAG, "test_LogOut");
		// Reuses the go-online path with a null view; onClickPlayOnline never reads its view.
		onClickPlayOnline(null);
	}

	/**
	 * Inserts 40 random rows: 10 rounds, each with one randomly chosen game type for players 1 to
	 * 4, and scores from 0 to 299 stored as strings.
	 */
	private void createTestHighScores() {
		Log.i(TAG, "test_createHighScore");
		try {
			// Opens the database if onPause has closed it, since the inserts need an open
			// connection.
			if (!databaseHelper.isDatabaseOpen()) {
				Log.i(TAG, "open datebase");
				databaseHelper.openDatabase();
			}
			Log.i(TAG, "saveHighScoreToDB: Try to save");
			for (int i = 1; i <= 10; i++) {
				boolean yatzyOrMaxi = new Random().nextBoolean();
				String score_type;
				if (yatzyOrMaxi) {
					score_type = "maxiYatzy";
				} else {
					score_type = "Yatzy";
				}
				for (int j = 1; j <= 4; j++) {
					String name = "Player" + j;
					int temp = new Random().nextInt(300);
					String score = String.valueOf(temp);

					Log.i(TAG, " player:" + j + " score:" + score);
					databaseHelper.insertHighScore(name, score, score_type);
				}
			}

		} catch (Exception e) {
			helper.reportError("saveHighScoreToDB: write to db", e, TAG);
		}
		Log.i(TAG, "saveHighScoreToDB saved!");
	}

	/**
	 * Turns highScores into list rows of the form [Yatzy name, Yatzy score, Maxi name, Maxi
	 * score], each column sorted highest first. It must run before the adapter is made, since it
	 * also refills the two score lists that getView checks.
	 */
	private ArrayList<ArrayList<String>> buildHighScoreRows() {

		Log.d(TAG, "SortHighScore");

		int i;
		yatzyScores = new ArrayList<>();
		maxiYatzyScores = new ArrayList<>();

		// Any entry whose type is not exactly "Yatzy" goes into the maxi list.
		for (i = 0; i < highScores.size(); i++) {
			if (highScores.get(i).getGameType().equals("Yatzy")) {
				yatzyScores.add(highScores.get(i).getScore());
			} else {
				maxiYatzyScores.add(highScores.get(i).getScore());
			}
		}
		// sort scores, highest first
		Collections.sort(yatzyScores, Collections.reverseOrder());
		Collections.sort(maxiYatzyScores, Collections.reverseOrder());


		ArrayList<ArrayList<String>> highscore = new ArrayList<>();
		// Each sorted score is matched to the first entry not yet used with that score and type,
		// so equal scores show each player once.
		ArrayList<HighScore> unmatched = new ArrayList<>(highScores);
		i = 0;
		for (Long yatzyScore : yatzyScores) {
			for (HighScore highScore : unmatched) {
				if (yatzyScore.equals(highScore.getScore()) && highScore.getGameType().equals("Yatzy")) {
					// Removing from unmatched inside its own for-each is followed at once by
					// break, so the loop never continues over the changed list and no
					// ConcurrentModificationException is raised. Example: two Yatzy entries of 200
					// give two sorted 200s; the first takes the first entry and removes it, and
					// the second then finds the other.
					unmatched.remove(highScore);
					highscore.add(new ArrayList<>());
					highscore.get(i).add(highScore.getPlayerName());
					highscore.get(i).add(String.valueOf(highScore.getScore()));
					i++;
					break;
				}
			}
		}
		Log.d(TAG, "yatzy i=" + i);
		int i2 = 0;
		// Maxi entries are added to the existing rows from the top, so row n holds the n-th best
		// of each game type.
		for (Long maxiYatzyScore : maxiYatzyScores) {
			for (HighScore highScore : unmatched) {
				if (maxiYatzyScore.equals(highScore.getScore()) &&
						highScore.getGameType().equals("maxiYatzy")) {
					unmatched.remove(highScore);

					// When there are more Maxi scores than Yatzy rows, a new row is created and
					// padded with two blanks so the Maxi data lands at indexes 2 and 3. For
					// example, with Yatzy 250 and 180 and Maxi 300, 290 and 100, rows 0 and 1 get
					// both pairs and row 2 gets blank, blank, name, 100.
					if (i2 >= highscore.size()) highscore.add(new ArrayList<>());
					if (i2 >= yatzyScores.size()) {
						highscore.get(i2).add(getString(R.string.blank));
						highscore.get(i2).add(getString(R.string.blank));
					}
					highscore.get(i2).add(highScore.getPlayerName());
					highscore.get(i2).add(String.valueOf(highScore.getScore()));
					i2++;
					break;
				}
			}
		}

		return highscore;
	}

	/**
	 * Gets the database if needed, opens it after onPause has closed it, and enables Resume only
	 * when at least one saved Yatzy row exists. The high score buttons depend on this having
	 * opened the database.
	 */
	private void checkDatabaseSet() {
		Log.i(TAG, "checkIfGameDatabaseSetExist");
		try {
			if (databaseHelper == null) {
				Log.i(TAG, "connecting database");
				databaseHelper = ScoreDatabase.getInstance(appContext);
			}

			if (!databaseHelper.isDatabaseOpen()) {
				Log.i(TAG, "open database");
				databaseHelper.openDatabase();
			}

			List<?> values = databaseHelper.getAllYatzyRows();
			Log.d(TAG, "values.size() = " + values.size());
			binding.bResume.setEnabled(values.size() > 0);

		} catch (Exception e) {
			helper.reportError("checkIfDatabaseSetExist", e, TAG);
		}
	}


	//******************** SHOW  FUNCTIONS *********************************//

	private void bindViews() {
		// The helper must be created here, before the spinners are set up, because their error
		// paths and the test spinner visibility use it. The labels and name fields are bound first
		// because the player spinner listener changes their visibility.
		helper = new HelperClass(appContext);
		menuHelper = new MenuHandler(this);

		label1 = binding.tvNameOfPlayer1;
		label2 = binding.tvNameOfPlayer2;
		label3 = binding.tvNameOfPlayer3;
		label4 = binding.tvNameOfPlayer4;
		name1Edit = binding.etNameOfPlayer1;
		name2Edit = binding.etNameOfPlayer2;
		name3Edit = binding.etNameOfPlayer3;
		name4Edit = binding.etNameOfPlayer4;

		maxiYatzyCheckBox = binding.MaxiYatzyButton;

		setUpPlayerSpinner();
		setUpTestSpinner();
		//make the table headers bold
		TextView h1 = binding.offlineHighScoreTopBar.score0Text;
		h1.setTypeface(h1.getTypeface(), Typeface.BOLD);
		TextView h2 = binding.offlineHighScoreTopBar.score1Text;
		h2.setTypeface(h2.getTypeface(), Typeface.BOLD);
		TextView h3 = binding.offlineHighScoreTopBar.score2Text;
		h3.setTypeface(h3.getTypeface(), Typeface.BOLD);
		TextView h4 = binding.offlineHighScoreTopBar.score3Text;
		h4.setTypeface(h4.getTypeface(), Typeface.BOLD);

		// Replaces any earlier database instance with the one returned by
		// ScoreDatabase.getInstance; onResume then opens it.
		databaseHelper = ScoreDatabase.getInstance(appContext);
	}

	/**
	 * Runs from handler after the going_back_timeout delay and ends the window in which a second
	 * back press exits.
	 */
	private void resetBackPressTimeout() {
		Log.i(TAG, "going back timeout");
		Log.i(TAG, "doubleBackPressed = " + backPressedOnce);
		backPressedOnce = false;
	}

	/**
	 * Shows either the high score group or the main screen group, never both. Test spinner
	 * visibility is reapplied from isTestUser, so a menu toggle of the spinner is undone on every
	 * switch.
	 */
	private void setHighScoreVisible(boolean b) {
		Log.i(TAG, "setHighScoreVisible, showHighScore = " + b);
		if (b) {
			binding.OfflineMainScreenGroup.setVisibility(View.GONE);
			binding.OfflineHighScoreGroup.setVisibility(View.VISIBLE);
			testSpinner.setVisibility(helper.isTestUser()?View.VISIBLE:View.GONE);
		} else {
			binding.OfflineMainScreenGroup.setVisibility(View.VISIBLE);
			binding.OfflineHighScoreGroup.setVisibility(View.GONE);
			testSpinner.setVisibility(helper.isTestUser()?View.VISIBLE:View.GONE);
		}
	}

	//******************** ONCLICK FUNCTIONS *********************************//

	@Override
	public void onBackPressed() {
		Log.i(TAG, "onBackPressed");
		// While the high score list is shown, back only closes it; the double press rule applies
		// only on the main screen.
		if (binding.OfflineHighScoreGroup.getVisibility() == View.GONE) {
			Log.i(TAG, "doubleBackPressed = "+ backPressedOnce);
			if (this.backPressedOnce) {
				super.onBackPressed();
			} else {
				this.backPressedOnce = true;
				helper.showToast("press back again to confirm", Toast.LENGTH_SHORT);

				// Arms the reset so a later single press has to be confirmed again.
				handler.postDelayed(this::resetBackPressTimeout, getResources().getInteger(R.integer.going_back_timeout));
			}
		} else {
			Log.i(TAG, "highscore view is shown, removing it");
			setHighScoreVisible(false);
		}
	}

	/**
	 * One click handler for three buttons, chosen by view id.
	 */
	public void onClickHighScore(View view) {
		Log.i(TAG, "onClickHighScore");
		// Clearing the table also closes the list on screen, as the menu's reset does.
		if (view.getId() == R.id.bClearHighScore) {
			// Clearing the table deletes every stored high score, not only the ones shown.
			databaseHelper.clearHighScoreTable();
			setHighScoreVisible(false);
		} else if (view.getId() == R.id.bBackHighScore)  {
			setHighScoreVisible(false);
		} else if (view.getId() == R.id.bHighScore) {
				try {
					Log.d(TAG, "onClickHighScore: get database");
					// If the read throws, highScores keeps the list from an earlier read, or null
					// if none was made, and the checks below run on that.
					highScores = databaseHelper.getAllHighScores();
				} catch (Exception e) {
					Log.d(TAG, "onClickHighScore: read database: e=" + e);
				}

				if (highScores != null) {
					Log.i(TAG, "scores != null");
					if (highScores.size() > 0) {
						Log.d(TAG, "scores.size() = " + highScores.size());

						// The list is shown before the rows are built; buildHighScoreRows must
						// still run before the adapter, because the adapter reads the score lists
						// it fills.
						setHighScoreVisible(true);

						ArrayList<ArrayList<String>> highscore = buildHighScoreRows();

						Log.d(TAG, "highScore size=" + highscore.size());

						highScoreList = binding.lvOfflineHighScoreYatzy;
						try {
							highScoreAdapter = new HighScoreAdapter(appContext, R.layout.adapter_local_highscore_cl, highscore);
							highScoreList.setAdapter(highScoreAdapter);
						} catch (Exception e) {
							Log.d(TAG, "onClickHighScore: adapter: e=" + e);
						}
					} else {
						Log.d(TAG, "highScore list size == 0");
						Toast.makeText(OfflineModeMain.this, "No highScore found", Toast.LENGTH_SHORT).show();
					}
				} else {
					Log.d(TAG, "highScore list = null");
					Toast.makeText(OfflineModeMain.this, "No highScore found", Toast.LENGTH_SHORT).show();
				}
		}
	}

	/**
	 * Starts the online flow only when the network is available, otherwise it shows a toast and
	 * stays here. It also serves the sign out menu and the logout test, which pass null.
	 */
	public void onClickPlayOnline(View view) {
		Log.d(TAG, "Enter onClickStartOnlineMode");

		if (helper.isNetworkAvailable()) {
			try {
				Intent splashScreen = new Intent(this, SplashScreen.class);
				splashScreen.putExtra("time", 200);
				startActivity(splashScreen);
				// Finishing here removes this activity from the back stack, so back from the
				// splash screen does not return to offline mode.
				finish();
			} catch (Exception e) {
				helper.reportError("failed to start SplashScreen", e, TAG);
			}
		} else {
			Log.i(TAG, "No internet connection");
			helper.showToast(getString(R.string.no_internet_connection),Toast.LENGTH_LONG);
		}

	}

	public void onClickResume(View view) {
		Log.d(TAG, "Enter onClickResume");
		Intent i = new Intent(this, OfflineModeGame.class);
		// readdb set to true has the game load the saved state, in contrast to false for a new
		// game.
		i.putExtra("readdb", true);
		try {
			startActivity(i);
		} catch (Exception e) {
			helper.reportError("Unable to resume", e, TAG);
		}
	}

	/**
	 * Reads the player count again from the spinner, so it matches the shown name fields, and
	 * sends the names to OfflineModeGame.
	 */
	public void onClickStartTheGame(View view) {
		Log.d(TAG, "Enter onClickStartTheGame");

		String selected = playerCountSpinner.getSelectedItem().toString();
		int count = Integer.parseInt(selected);

		Intent i = new Intent(this, OfflineModeGame.class);
		String name1 = getString(R.string.blank);
		String name2 = getString(R.string.blank);
		String name3 = getString(R.string.blank);
		String name4 = getString(R.string.blank);
		try {
			if (count >= 1) {
				name1 = name1Edit.getText().toString();
				// A counted player whose field equals the blank resource gets the default player
				// name of that slot, while slots beyond the count keep the blank value.
				if (name1Edit.getText().toString().equals(getString(R.string.blank))) {
					name1 = getResources().getString(R.string.player1);
				}
			}
			if (count >= 2) {
				name2 = name2Edit.getText().toString();
				if (name2Edit.getText().toString().equals(getString(R.string.blank))) {
					name2 = getResources().getString(R.string.player2);
				}
			}
			if (count >= 3) {
				name3 = name3Edit.getText().toString();
				if (name3Edit.getText().toString().equals(getString(R.string.blank))) {
					name3 = getResources().getString(R.string.player3);
				}
			}
			if (count >= 4) {
				name4 = name4Edit.getText().toString();
				if (name4Edit.getText().toString().equals(getString(R.string.blank))) {
					name4 = getResources().getString(R.string.player4);
				}
			}
			i.putExtra("readdb", false);
			i.putExtra("players", count);
			i.putExtra("name1", name1);
			i.putExtra("name2", name2);
			i.putExtra("name3", name3);
			i.putExtra("name4", name4);
			// The maxiyatzy extra is only added when the box is checked, so a plain game carries
			// no such key.
			if (maxiYatzyCheckBox.isChecked()) {
				i.putExtra("maxiyatzy", true);
			}
		} catch (Exception e) {
			helper.reportError("OfflineMode: Read EditText and putExtra", e, TAG);
		}

		// The activity is started even if filling the extras failed, so the game can then get only
		// some of them.
		try {
			startActivity(i);
		} catch (Exception e) {
			helper.reportError("Unable to start activity", e, TAG);
		}

	}

	//******************** BUILT IN FUNCTIONS *********************************//

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before super.onCreate and before any content is
		// set.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);

		TAG = this.getClass().getSimpleName();
		Log.i(TAG, "onCreate");

		appContext = getApplicationContext();

		binding = OfflineModeMainActivityBinding.inflate(getLayoutInflater());
		View rootView = binding.getRoot();
		setContentView(rootView);

		setUpActionBar();

		// bindViews runs after setContentView because it reads views through the binding.
		bindViews();

		// A separate helper reads the first-time flag, which counts as true when unset, and opens
		// the instructions on top of this screen.
		HelperClass helper = new HelperClass(appContext);
		boolean firstTimePlayer = helper.getPrefBoolean(getString(R.string.firstTimePlayerPrefKey), true);
		if(firstTimePlayer) {
				Intent i = new Intent(appContext, Instructions.class);
				startActivity(i);
		}
		// Starts on the main screen, with the high score group hidden.
		setHighScoreVisible(false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.i(TAG, "OfflineMode: onCreateOptionsMenu");
		// Four menu resources are merged into one menu, and the test menu is added only for test
		// users.
		getMenuInflater().inflate(R.menu.offline_menu, menu);
		getMenuInflater().inflate(R.menu.help_menu, menu);
		getMenuInflater().inflate(R.menu.default_menu, menu);
		getMenuInflater().inflate(R.menu.reset_highscore_offline, menu);
		if(helper.isTestUser()){
			getMenuInflater().inflate(R.menu.test_menu, menu);
			menu.findItem(R.id.menu_action_test).setVisible(true);
			Log.d(TAG, "showing test menu!");
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d(TAG, "onOptionsItemSelected");

		if (item.getItemId() == R.id.menu_back) {
			Log.d(TAG, "R.id.menu_back");
			onBackPressed();

		} else if (item.getItemId() == R.id.menu_action_test) {
			Log.d(TAG, "menu_action_test");
			// Toggles the test spinner between VISIBLE and GONE; setHighScoreVisible sets it back
			// from isTestUser.
			testSpinner.setVisibility(testSpinner.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);

		} else if (item.getItemId() == R.id.sign_out) {
			Log.i(TAG, "menu: sign_out");
			onClickPlayOnline(null);

		} else if(item.getItemId() == R.id.menu_reset_highscore) {
			databaseHelper.clearHighScoreTable();
			setHighScoreVisible(false);
		} else {
			Log.i(TAG, getString(R.string.SQL_default));
			// Items not handled here go to the shared MenuHandler, and its result is returned.
			return menuHelper.handleMenuItem(item);
		}
		return true;
	}

	@Override
	protected void onPause() {
		// Closing the database here is the reason checkDatabaseSet reopens it in onResume.
		super.onPause();
		try {
			if(databaseHelper != null && databaseHelper.isDatabaseOpen()) {
				Log.i(TAG, "close database");
				databaseHelper.close();
			}
		} catch (Exception e) {
			helper.reportError("onPause", e, TAG);
		}
	}

	@Override
	protected void onResume() {

		try {
			Log.i(TAG, "onResume");
			super.onResume();
			checkDatabaseSet();
		} catch (Exception e) {
			helper.reportError("onResume", e, TAG);
		}

	}

	/** ************************************************************************************
	 * Adapter showing the Yatzy and Maxi Yatzy high scores side by side
	 ********************************************************************************* **/

	private class HighScoreAdapter extends ArrayAdapter<ArrayList<String>> {

		/**
		 * Shares one row list with the ArrayAdapter, and each row is laid out by
		 * buildHighScoreRows.
		 */
		private final ArrayList<ArrayList<String>> rows;

		HighScoreAdapter(Context context, int tvResId, ArrayList<ArrayList<String>> list) {
			super(context, tvResId, list);
			this.rows = list;
			Log.i(TAG, "MyCustomOfflineHighScoreAdapter");
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Log.i(TAG, "getView");
			LocalHighscoreBinding customBinding;
			try {
				// A recycled view carries its binding in the tag set at the end of getView, so it
				// is reused without inflating again.
				if (convertView == null) {
					Log.d(TAG, "customBinding == null");
					customBinding = LocalHighscoreBinding.inflate(getLayoutInflater(), parent, false);
					convertView = customBinding.getRoot();
				} else {
					Log.d(TAG, "convertView != null");
					customBinding = (LocalHighscoreBinding) convertView.getTag();
				}
			} catch (Exception e) {
				helper.reportError("MyCustomOfflineHighScoreAdapter, getView", e, TAG);
				customBinding = LocalHighscoreBinding.inflate(getLayoutInflater(), parent, false);
				convertView = customBinding.getRoot();
			}

			try {
				Log.i(TAG, "adding points, position = " + position);
				// Only the first yatzyScores.size() rows have a Yatzy pair; later rows show blanks
				// in the first two columns. The Maxi columns follow the same rule with
				// maxiYatzyScores.
				if (position < yatzyScores.size()) {
					customBinding.score0Text.setText(rows.get(position).get(0));
					customBinding.score1Text.setText(rows.get(position).get(1	));
				} else {
					customBinding.score0Text.setText(getString(R.string.blank));
					customBinding.score1Text.setText(getString(R.string.blank));
				}
				if (position < maxiYatzyScores.size()) {
					customBinding.score2Text.setText(rows.get(position).get(2));
					customBinding.score3Text.setText(rows.get(position).get(3));
				} else {
					customBinding.score2Text.setText(getString(R.string.blank));
					customBinding.score3Text.setText(getString(R.string.blank));
				}
			} catch (Exception e) {
				helper.reportError("MyCustomOfflineHighScoreAdapter", e, TAG);
			}
			// The tag is set on every call, including the error path, so any view returned here
			// can later be recycled.
			convertView.setTag(customBinding);
			return convertView;
		}
	}
}
