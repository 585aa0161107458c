/*
 * Checks CalculateDice.getResult against hand-worked throws. Each throw is scored by a row label,
 * with the label list loaded from the MaxiYatzyArray resource, the way the game screen scores.
 * Five-dice cases cover the ordinary rows and six-dice cases cover the Maxi rows. The last test
 * feeds a six-dice rule only five dice and scores unthrown dice held as zeros.
 */
package com.teldavel.yatzy.help_files;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.teldavel.yatzy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Scores throws the way OfflineModeGame does: row labels looked up in MaxiYatzyArray. */
@RunWith(RobolectricTestRunner.class)
public class CalculateDiceTest {

    /**
     * Loaded from the Robolectric application, so the labels passed in are exactly the strings the
     * app's resources hold.
     */
    private final String[] rows = RuntimeEnvironment.getApplication()
            .getResources().getStringArray(R.array.MaxiYatzyArray);

    /**
     * A fresh CalculateDice per call keeps assertions independent, and the varargs let one helper
     * take five or six dice.
     */
    private int score(String row, int... dice) {
        return new CalculateDice().getResult(dice, row, rows);
    }

    @Test
    public void yatzyRowsWithFiveDice() {
        assertEquals(4, score("Twos", 2, 5, 2, 3, 6));
        // The highest pair wins: 5+5=10, not 3+3=6.
        assertEquals(10, score("One pair", 1, 3, 3, 5, 5));
        assertEquals(16, score("Two pairs", 3, 5, 3, 5, 1));
        // Four fours count as one pair value only, so they make no two pairs and score 0.
        assertEquals(0, score("Two pairs", 4, 4, 4, 4, 1));
        assertEquals(12, score("Three of a kind", 4, 1, 4, 6, 4));
        assertEquals(20, score("Four of a kind", 5, 5, 5, 5, 2));
        assertEquals(15, score("Small straight", 5, 4, 3, 2, 1));
        assertEquals(0, score("Small straight", 1, 2, 3, 4, 6));
        assertEquals(20, score("Large straight", 6, 2, 4, 3, 5));
        assertEquals(13, score("Full house", 2, 3, 3, 2, 3));
        // Five of one face is not taken as a full house here, so it scores 0.
        assertEquals(0, score("Full house", 3, 3, 3, 3, 3));
        assertEquals(17, score("Chance", 1, 2, 3, 5, 6));
        assertEquals(50, score("Yatzy", 6, 6, 6, 6, 6));
        assertEquals(0, score("Yatzy", 6, 6, 6, 6, 5));
    }

    @Test
    public void maxiRowsWithSixDice() {
        // Three pairs need three distinct pair values. With 6 and 3 left over there are only two
        // pairs, so the score is 0. With 6,6 it is 2+8+12=22.
        assertEquals(0, score("Three pairs", 1, 1, 4, 4, 6, 3));
        assertEquals(22, score("Three pairs", 1, 1, 4, 4, 6, 6));
        assertEquals(25, score("Five of a kind", 5, 5, 5, 5, 5, 1));
        // The spare 2 is ignored: 1+2+3+4+5=15.
        assertEquals(15, score("Small straight", 1, 2, 2, 3, 4, 5));
        assertEquals(21, score("Full straight", 6, 5, 4, 3, 2, 1));
        assertEquals(0, score("Full straight", 1, 2, 3, 4, 5, 5));
        // From six dice the full house takes 5,5,5 and the pair 2,2: 15+4=19.
        assertEquals(19, score("Full house", 2, 2, 3, 5, 5, 5));
        // Villa is two triples: 6+15=21. Four twos and two fives are not two triples, so the next
        // line gives 0.
        assertEquals(21, score("Villa", 2, 2, 2, 5, 5, 5));
        assertEquals(0, score("Villa", 2, 2, 2, 2, 5, 5));
        // Tower is a pair plus four of a kind: 6+20=26.
        assertEquals(26, score("Tower", 3, 3, 5, 5, 5, 5));
        // Six-dice Yatzy scores 100, where the five-dice Yatzy above scores 50.
        assertEquals(100, score("Yatzy", 4, 4, 4, 4, 4, 4));
    }

    @Test
    public void sixDiceRulesGiveNothingWithFiveAndUnthrownDiceScoreZero() {
        // A row that needs six dice gives 0 when only five are passed.
        assertEquals(0, score("Villa", 2, 2, 2, 5, 5));
        // Zeros stand for dice not yet thrown, so Chance sums them to 0.
        assertEquals(0, score("Chance", 0, 0, 0, 0, 0));
    }
}
