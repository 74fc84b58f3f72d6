/*
 * Walks the main menu's wrap in both directions with and without a saved game, checking that FIRE
 * on item 2 opens screen 9 and on item 0 restores the save.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MainMenuTest extends GameHarness {

    @Test
    public void itemsSlideAndWrapAndContinueNeedsASave() throws Exception {
        // No saved game: the menu starts on "new game" and left wraps past "continue" to "exit".
        assertEquals(1, number("menuIndex"));
        slide(LEFT);
        assertEquals(6, number("menuIndex"));
        slide(RIGHT);
        assertEquals(1, number("menuIndex"));
        slide(RIGHT);
        press(FIRE);
        assertEquals(9, LinesGame.screen);

        // With a saved game, the menu seen again offers "continue" before "new game".
        writeStore("LINESRS", record(new byte[9][9], 5, 1, 0, 0));
        // Going back from screen 9 shows the menu again, which now reads the store; two slides
        // left reach continue from item 2.
        press(RIGHT_SOFT);
        slide(LEFT);
        slide(LEFT);
        assertEquals(0, number("menuIndex"));
        slide(LEFT);
        assertEquals(6, number("menuIndex"));
        slide(RIGHT);
        assertEquals(0, number("menuIndex"));
        press(FIRE);
        assertEquals(3, LinesGame.screen);
        assertEquals(5, LinesGame.score);
    }
}
