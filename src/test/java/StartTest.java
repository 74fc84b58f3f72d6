import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest extends GameHarness {

    @Test
    public void logoThenMainMenuWithTexts() {
        // startMidlet has waited for screen 2 after the logo; the menu texts come from text.txt.
        assertEquals(2, LinesGame.screen);
        assertEquals("Новая игра", SpriteData.texts[1]);
        assertEquals(43, SpriteData.texts.length);
    }
}
