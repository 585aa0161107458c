/*
 * Keeps string data for up to four players, 23 slots each, and flattens it to and from a map keyed
 * by "dataplayer", then the player number, then the slot index. persist and unpersist walk the
 * slots in the same order with the same rule: players 1 and 2 always, player 3 when the count is
 * at least 3, and player 4 only when it is exactly 4.
 */
package com.teldavel.yatzy;

import android.util.Log;

import java.util.HashMap;

class PlayerDataStore {
    private static String TAG;
    /**
     * The arrays are final, but their slots are filled later; slots that were never read stay
     * null.
     */
    final String[] player1Data, player2Data, player3Data, player4Data;

    PlayerDataStore() {
        TAG = PlayerDataStore.class.getSimpleName();
        player1Data = new String[23];
        player2Data = new String[23];
        player3Data = new String[23];
        player4Data = new String[23];
    }


    static PlayerDataStore unpersist(HashMap<String, String> hashMap, int nbrOfPlayers) {
        if (hashMap == null) {
            Log.e(TAG, "Empty array---possible bug.");
            return new PlayerDataStore();
        }
        Log.d(TAG, "==== UNPERSIST \n");

        PlayerDataStore playerDataStore = new PlayerDataStore();

        try {
            // Player 1's array length drives the loop, since all four arrays are 23 long. Example:
            // player 2, slot 5 reads key "dataplayer25", and a missing key stores null.
            for (int i = 0; i < playerDataStore.player1Data.length; i++) {
                playerDataStore.player1Data[i] = hashMap.get("dataplayer1" + i);
                playerDataStore.player2Data[i] = hashMap.get("dataplayer2" + i);

                if (nbrOfPlayers >= 3)
                    playerDataStore.player3Data[i] = hashMap.get("dataplayer3" + i);
                if (nbrOfPlayers == 4)
                    playerDataStore.player4Data[i] = hashMap.get("dataplayer4" + i);
            }
        } catch (Exception e) {
            Log.e(TAG, "loading data4: e=" + e);
        }
        return playerDataStore;
    }

    HashMap<String, Object> persist(int nbrOfPlayers) {
        Log.i(TAG, "persistHashMap");

        HashMap<String, Object> hashMap = new HashMap<>();
        try {
            for (int i = 0; i < player1Data.length; i++) {
                hashMap.put("dataplayer1" + i, player1Data[i]);
                hashMap.put("dataplayer2" + i, player2Data[i]);
                // Absent players get no keys at all, so a two-player map holds 46 entries.
                if (nbrOfPlayers >= 3)
                    hashMap.put("dataplayer3" + i, player3Data[i]);
                if (nbrOfPlayers == 4)
                    hashMap.put("dataplayer4" + i, player4Data[i]);
            }
        } catch (Exception e) {
            Log.d(TAG, "saving data: e=" + e);
        }
        return hashMap;
    }
}
