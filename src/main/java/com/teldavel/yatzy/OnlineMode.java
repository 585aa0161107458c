package com.teldavel.yatzy;

import android.os.Bundle;
import android.view.View;

import com.teldavel.yatzy.binding.OnlineModeBinding;
import com.teldavel.yatzy.help_files.myBaseActivity;

/**
 * The online hub: the player's matches, friends, leaderboard and statistics, and the online board.
 */
public class OnlineMode extends myBaseActivity {

    private OnlineModeBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = OnlineModeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootView());
    }

    public void onClickDice(View view) {
    }

    public void onClickYatzy(View view) {
    }
}
