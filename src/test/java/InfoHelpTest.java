import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class InfoHelpTest extends GameHarness {

    @Test
    public void rulesScrollBetweenTheirEndsAndBothScreensGoBack() throws Exception {
        choose(4);
        assertEquals(12, LinesGame.screen);
        assertTrue(LinesGame.maxScroll > 10);
        press(UP);
        assertEquals(0, number("scrollOffset"));
        press(DOWN);
        assertEquals(10, number("scrollOffset"));
        for (int i = 0; i <= LinesGame.maxScroll / 10; i++) {
            press(DOWN);
        }
        assertEquals(LinesGame.maxScroll, number("scrollOffset"));
        press(UP);
        assertEquals(LinesGame.maxScroll - 10, number("scrollOffset"));
        press(RIGHT_SOFT);
        assertEquals(2, LinesGame.screen);

        choose(5);
        assertEquals(11, LinesGame.screen);
        press(RIGHT_SOFT);
        assertEquals(2, LinesGame.screen);
    }
}
