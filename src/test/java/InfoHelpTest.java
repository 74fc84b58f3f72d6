/*
 * Scrolls the rules screen in steps of 10 between 0 and maxScroll, returns from it and from the
 * screen at item 5, and checks that wrapText breaks a long help line only at spaces.
 */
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
        // maxScroll / 10 + 1 presses are enough to pass the end, so the check shows the offset
        // stops at maxScroll.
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

    @Test
    public void theLastLineNeedsNoForcedBreak() {
        short maxScroll = LinesGame.maxScroll;
        byte lastIndex = LinesGame.helpLastIndex;
        try {
            String text = "Больше шаров, больше очков, если линия длиннее пяти шаров подряд";
            // The literal holds a backslash and n, which wrapText takes as a line break; joining
            // the wrapped lines with one space each must give the text back.
            String[] lines = Draw.wrapText("Правила\\n" + text);
            assertEquals("Правила", lines[0]);
            StringBuilder rest = new StringBuilder(lines[1]);
            for (int i = 2; i <= LinesGame.helpLastIndex; i++) {
                rest.append(' ').append(lines[i]);
            }
            assertEquals(text, rest.toString());
        } finally {
            // Restoring the statics wrapText may set keeps the rules screen's limits for the other
            // test in this JVM.
            LinesGame.maxScroll = maxScroll;
            LinesGame.helpLastIndex = lastIndex;
        }
    }
}
