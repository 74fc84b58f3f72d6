/*
 * Checks that playTime counts while the game runs, stands still through 2.5 seconds of pause and
 * goes on after FIRE resumes from item 0.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TimeTest extends GameHarness {

    @Test
    public void playTimeCountsWhileRunningOnly() throws Exception {
        choose(1);
        press(FIRE, FIRE);
        waitFor("two seconds of play", () -> LinesGame.playTime >= 2);
        press(LEFT_SOFT);
        int paused = LinesGame.playTime;
        Thread.sleep(2500);
        assertEquals(paused, LinesGame.playTime);
        press(FIRE);
        waitFor("the clock to go on", () -> LinesGame.playTime > paused);
    }
}
