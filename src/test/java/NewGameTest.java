/*
 * Picks a level and a theme, both wrapping between 1 and 4, and checks the game starts with them
 * and with the first batch placed.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class NewGameTest extends GameHarness {

    @Test
    public void levelAndThemePickersStartAGame() throws Exception {
        choose(1);
        assertEquals(5, LinesGame.screen);
        press(LEFT);
        assertEquals(4, LinesGame.levelChoice);
        press(RIGHT);
        assertEquals(1, LinesGame.levelChoice);
        press(RIGHT, RIGHT, FIRE);
        assertEquals(7, LinesGame.screen);
        press(UP);
        assertEquals(4, LinesGame.themeChoice);
        press(DOWN);
        assertEquals(1, LinesGame.themeChoice);
        press(DOWN, FIRE);
        assertEquals(3, LinesGame.screen);
        // levelChoice 3 gives difficulty 3, while themeChoice 2 gives themeIndex 1.
        assertEquals(3, number("difficulty"));
        assertEquals(1, number("themeIndex"));

        // The first batch is on the board and, after the first frame, the next one is queued.
        waitFor("the next batch", () -> number("pendingCount") == 12);
        int balls = 0;
        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < 9; y++) {
                balls += cell(x, y) > 0 ? 1 : 0;
            }
        }
        assertEquals(4, balls);
        assertEquals(0, LinesGame.score);
    }
}
