package com.teldavel.yatzy.help_files;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.util.Arrays;

public class CalculateDice extends Activity {

    private static String TAG;

    // sums diceData[start..end] while each value is one more than the one before;
    // one step that breaks the run is allowed and moves the end one place further
    private int straightScore(int[] diceData, int start, int end) {

        int sum = diceData[start];

        boolean skipLeft = true;

        // Example: sorted [1,2,2,3,4,5], start 0, end 4. The second 2 breaks the run, end becomes
        // 5, and the sum is 1+2+3+4+5 = 15. A second break gives 0, as does a break that pushes
        // end past the last index, which always happens with five dice.
        while (start < end) {

            if (end >= diceData.length) {
                return 0;
            }

            int expected = diceData[start] + 1;

            start++;

            // The die that breaks the run is not added, and the next expected value is built from
            // it.
            if (expected == diceData[start]) {
                sum = sum + diceData[start];
                continue;
            }

            if (!skipLeft) {
                return 0;
            }

            end++;

            skipLeft = false;
        }

        return sum;
    }

    /**
     * Scores sorted dice for the category whose label equals name. NameList must hold the labels
     * in the index order used below: 1–6 for the upper section, 9–22 for the combinations. A name
     * matching none of them scores 0.
     */
    public int getResult(int[] diceData, String name, String[] NameList) {

        // Sorts the caller's array in place; every rule below relies on ascending order.
        Arrays.sort(diceData);

        int score = 0;

        try {

            // om t.ex. alla dice rullas på yatzy så är diceData[0] = 0,
            // då kommer en fel uppstå ang diceData.length
            // därför sätts score t 0
            if(diceData[0] != 0) {

                int intName = 0;

                if (name.equals(NameList[1])) {
                    intName = 1;
                } else if (name.equals(NameList[2])) {
                    intName = 2;
                } else if (name.equals(NameList[3])) {
                    intName = 3;
                } else if (name.equals(NameList[4])) {
                    intName = 4;
                } else if (name.equals(NameList[5])) {
                    intName = 5;
                } else if (name.equals(NameList[6])) {
                    intName = 6;
                } // if name


                if (intName > 0) { // om man har valt något av Ettor, Tvåor, ...

                    // Upper section sums the dice showing that face, e.g. twos with [2,2,3,5,6]
                    // gives 4.
                    for (int xSum : diceData) {

                        if (xSum == intName) {
                            score = score + xSum;
                        }
                    }

                } else {

                    if (name.equals(NameList[9])) { // if One par was chosen

                        // Scanning from the top finds the highest pair first, so [1,3,3,5,5]
                        // scores 10.
                        for (int i = diceData.length - 1; i >= 1; i--) {

                            if (diceData[i - 1] == diceData[i]) {

                                score = (diceData[i - 1] + diceData[i]);

                                // break for loop
                                i = 0;
                            }
                        }

                    } else if (name.equals(NameList[10])) { // if TwoPair was chosen

                        // i stops at 3 to leave room for a lower pair. The pairs must differ, so
                        // four equal dice are not two pairs. [1,3,3,5,5,6] scores 5+5+3+3 = 16.
                        for (int i = (diceData.length - 1); i >= 3; i--) {

                            if (diceData[i - 1] == diceData[i]) {

                                int biggerPair = diceData[i];

                                for (int j = i - 2; j >= 1; j--) {

                                    if ((diceData[j] == diceData[j - 1]) &&
                                            (biggerPair != diceData[j])) {


                                        score = diceData[i - 1] + diceData[i] + diceData[j] + diceData[j - 1];

                                        j = 0; // stop loop

                                        i = 0; // stop loop

                                    } // if (diceData[j]
                                } // for j

                            } // if((diceData[i-1]

                        } // for(int i

                    } else if (name.equals(NameList[11])) { // if three pairs were chosen

                        // Reads indexes up to 5, so five dice throw and score 0 through the catch.
                        if ((diceData[0] == diceData[1]) && (diceData[2] == diceData[3]) &&
                                (diceData[2] != diceData[0]) && (diceData[4] == diceData[5]) &&
                                (diceData[4] != diceData[2])) {

                            // use score to calculate results...
                            for (int no : diceData) score = score + no;

                        }

                    } else if (name.equals(NameList[12])) { // if Three of a kind was chosen

                        // In sorted order, diceData[i] equal to diceData[i-2] means three equal
                        // dice. The scan takes the highest, e.g. [1,4,4,4,6] gives 12.
                        for (int i = diceData.length - 1; i >= 2; i--) {

                            // if we have a Three of a kind
                            if (diceData[i] == diceData[i - 2]) {

                                if (score == 0) {

                                    // Both branches give three times the value.
                                    if (diceData[i] == 2 || diceData[i] == 3) {

                                        score = (score + (diceData[i])) * 3;

                                    } else {
                                        score = (score + (diceData[i]));
                                        score = (score * 3);
                                    }
                                    // break loop
                                    i = 0;
                                }
                            }
                        }

                    } else if (name.equals(NameList[13])) { // if FourOfAKind was chosen

                        for (int i = diceData.length - 1; i >= 3; i--) {

                            // if we have a FourOfaKind
                            if (diceData[i] == diceData[i - 3]) {

                                if (score == 0) {
                                    score = (score + (diceData[i])) * 4;

                                    // break loop
                                    i = 0;
                                }
                            }
                        }

                    } else if (name.equals(NameList[14])) { // if FiveOfAKind was chosen

                        for (int i = diceData.length - 1; i >= 4; i--) {

                            // if we have a FiveOfaKind
                            if (diceData[i] == diceData[i - 4]) {

                                if (score == 0) {
                                    score = (score + (diceData[i])) * 5;
                                    // break loop
                                    i = 0;
                                } // if(score == 0)
                            }
                        }

                    } else if (name.equals(NameList[15])) { // if SmallStraight was chosen

                        // With six dice, diceData[1] == 1 means two ones, so the run starts at
                        // index 1. Either way a 1–5 run scores 15.
                        if (diceData[1] == 1) {

                            score = straightScore(diceData, 1, 5);

                        } else if (diceData[0] == 1) {

                            score = straightScore(diceData, 0, 4);
                        }

                    } else if (name.equals(NameList[16])) { // if LargeStraight was chosen

                        // Same layout as above; a 2–6 run scores 20.
                        if (diceData[1] == 2) {

                            score = straightScore(diceData, 1, 5);

                        } else if (diceData[0] == 2) {

                            score = straightScore(diceData, 0, 4);
                        }

                    } else if (name.equals(NameList[17])) { // if a straight over all six dice was chosen

                        // Needs six dice with no gap, so only 1–6 scores 21; five dice give 0.
                        score = straightScore(diceData, 0, 5);

                    } else if (name.equals(NameList[18])) { // if three of a kind plus a pair was chosen

                        score = 0;

                        // Takes the highest triple first, then the highest pair of another value:
                        // [2,2,3,5,5,5] scores 15 + 4 = 19.
                        for (int trePar = diceData.length - 1; trePar >= 2; trePar--) {

                            // hitta tre likadana (bakifrån)
                            if (diceData[trePar] == diceData[trePar - 2]) {

                                // hitta ett par med ett annat värde
                                for (int j = diceData.length - 1; j >= 1; j--) {
                                    if (diceData[trePar] != diceData[j] && diceData[j - 1] == diceData[j]) {

                                        score = diceData[trePar] + diceData[trePar - 1] + diceData[trePar - 2] +
                                                diceData[j] + diceData[j - 1];

                                        // bryter for loop j
                                        j = 0;

                                        // bryter for loop trePar
                                        trePar = 0;

                                    } // if(diceData[j - 1] == diceData[j])
                                } // for j

                            } // if(diceData[trePar] == diceData[trePar - 2])
                        } // for int trePar


                    } else if (name.equals(NameList[19])) { // if two three of a kind were chosen

                        // kollar om de tre första och de tre sista är lika
                        if (diceData[0] == diceData[2] &&
                                (diceData[2] != diceData[3]) &&
                                (diceData[3] == diceData[5])) {

                            // Two different triples, e.g. [2,2,2,5,5,5], sum to 21.
                            for (int no : diceData) score = score + no;

                        } // if(diceData[0] == diceData[2]...

                    } else if (name.equals(NameList[20])) { // if four of a kind plus a pair was chosen

                        // Two sorted layouts are accepted: four low with the pair high, or the
                        // pair low with four high.
                        if ((diceData[0] == diceData[3]) &&
                                (diceData[4] == diceData[5]) &&
                                (diceData[3] != diceData[4])) {

                            for (int no : diceData) score = score + no;

                        } else if ((diceData[0] == diceData[1]) &&
                                (diceData[2] == diceData[5]) &&
                                (diceData[1] != diceData[2])) {

                            for (int no : diceData) score = score + no;

                        }

                    } else if (name.equals(NameList[21])) { // if CHANCE was chosen

                        for (int no : diceData) score = score + no;

                    } else if (name.equals(NameList[22])) { // if YATZY was chosen


                        // All dice equal scores 50 with five dice and 100 otherwise.
                        if (diceData[0] == diceData[diceData.length - 1]) {
                            // kontrollerar att första och siste är lika

                            if (diceData.length == 5) { // 50 med 5 dice
                                score = 50;
                            } else {
                                score = 100;
                            }
                        } // if first and last are equal

                    } // if (name.equals(YATZY))
                } // if(intName > 0) else no up section


            } // if diceData[0] != 0

        } catch (Exception e) {

            // Any index error, e.g. from a short dice array or NameList, ends here with score 0.
            Log.d(TAG, "GetResultName: e=" + e);

            return 0;
        }

        return score;

    } // getResult

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        TAG = this.getClass().getSimpleName();

    } // onCreate

} // class CalculateDice
