/*
 * Changes colours and sound on the settings screen, checks LISETRS holds them, that the colour
 * setting changes a square's score, and that settings opened from pause return to the paused game.
 */
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SettingsTest extends GameHarness {

    @Test
    public void coloursAndSoundAreSavedAndScore() throws Exception {
        choose(3);
        assertEquals(4, LinesGame.screen);
        press(UP);
        assertEquals(1, LinesGame.settingsRow);
        press(DOWN);
        assertEquals(0, LinesGame.settingsRow);
        // colorSet takes the values 0 to 4 and wraps from 4 to 0; four more FIREs bring it back to
        // 4.
        press(FIRE, FIRE);
        assertEquals(4, number("colorSet"));
        press(FIRE);
        assertEquals(0, number("colorSet"));
        press(FIRE, FIRE, FIRE, FIRE, DOWN, FIRE, RIGHT_SOFT);
        assertEquals(2, LinesGame.screen);
        assertArrayEquals(new byte[] {0, 4}, readStore("LISETRS"));

        // Five colours make a square score 8 * 5.
        byte[][] board = new byte[9][9];
        board[0][0] = board[1][0] = board[0][1] = board[2][1] = 1;
        continueGame(record(board, 0, 1, 0, 0));
        move(2, 1, 1, 1);
        assertEquals(8 * 5, LinesGame.score);

        // From the pause menu the settings go back to the paused game.
        press(LEFT_SOFT, DOWN, DOWN, FIRE);
        assertEquals(4, LinesGame.screen);
        // settingsRow kept its 1 from the first visit, so this FIRE flips the first stored byte
        // from 0 to 1.
        press(FIRE, RIGHT_SOFT);
        assertEquals(3, LinesGame.screen);
        assertTrue((Boolean) get("paused"));
        assertArrayEquals(new byte[] {1, 4}, readStore("LISETRS"));
    }
}
