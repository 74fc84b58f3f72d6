/*
 * Restores a saved game, saves it from the pause menu, quits, continues and saves again, and
 * checks both records equal the restored one byte for byte.
 */
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class SaveTest extends GameHarness {

    private static byte[] saveAndLeave() throws Exception {
        press(LEFT_SOFT, DOWN, FIRE);
        waitFor("the save", () -> LinesGame.menuCursor == 0);
        // After the save, DOWN skips item 1, so two DOWNs reach item 3, which leaves for the menu.
        press(DOWN, DOWN, FIRE);
        assertEquals(2, LinesGame.screen);
        return readStore("LINESRS");
    }

    @Test
    public void savedGameComesBackWhole() throws Exception {
        byte[][] board = new byte[9][9];
        for (int x = 0; x < 9; x++) {
            board[x][x] = (byte) (x % 4 + 1);
        }
        byte[] game = record(board, 77, 2, 3, 40, 0, 8, 2, 8, 0, 3);
        continueGame(game);
        assertEquals(77, LinesGame.score);
        assertArrayEquals(game, saveAndLeave());
        assertEquals(0, number("menuIndex"));
        press(FIRE);
        assertEquals(3, LinesGame.screen);
        assertArrayEquals(game, saveAndLeave());
    }
}
