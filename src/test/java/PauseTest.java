/*
 * Opens the pause menu of a new game, whose four items wrap, resumes from item 0, saves from item
 * 1, and checks that after a save the cursor skips that item and that hiding the canvas pauses the
 * game.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PauseTest extends GameHarness {

    private static boolean paused() {
        return (Boolean) get("paused");
    }

    @Test
    public void pauseMenuWrapsResumesAndOpensOnHide() throws Exception {
        choose(1);
        // Two FIREs accept the default level and theme.
        press(FIRE, FIRE);
        press(LEFT_SOFT);
        assertTrue(paused());
        assertEquals(0, LinesGame.menuCursor);
        press(UP);
        assertEquals(3, LinesGame.menuCursor);
        press(DOWN);
        assertEquals(0, LinesGame.menuCursor);
        press(FIRE);
        assertFalse(paused());

        // After a save the save item is skipped both ways.
        press(LEFT_SOFT, DOWN, FIRE);
        // The cursor falling back to 0 marks the save as done.
        waitFor("the save", () -> LinesGame.menuCursor == 0);
        press(DOWN);
        assertEquals(2, LinesGame.menuCursor);
        press(UP);
        assertEquals(0, LinesGame.menuCursor);
        press(RIGHT_SOFT);
        assertFalse(paused());
        assertEquals(3, LinesGame.screen);

        LinesGame.instance.hideNotify();
        LinesGame.instance.showNotify();
        assertTrue(paused());
    }
}
