/*
 * Starts the game with no platform name and checks it reaches the menu with the text table loaded
 * and the simple key map chosen.
 */
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.util.MIDletSystemProperties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class StartTest extends GameHarness {

    /**
     * Starts the game on a phone that names no platform: MicroEmulator keeps its device's platform
     * name out of the system properties the game reads. The game takes the simple key map.
     */
    @BeforeClass
    public static void startMidlet() {
        MIDletSystemProperties.applyToJavaSystemProperties = false;
        System.clearProperty("microedition.platform");
        // This method hides GameHarness's of the same name, which JUnit 4 then skips, so it calls
        // it itself after clearing the property.
        GameHarness.startMidlet();
    }

    @Test
    public void logoThenMainMenuWithTexts() {
        // startMidlet has waited for screen 2 after the logo; the menu texts come from text.txt.
        assertEquals(2, LinesGame.screen);
        assertEquals("Новая игра", SpriteData.texts[1]);
        assertEquals(43, SpriteData.texts.length);
        assertSame(LinesGame.keyMapSimple, LinesGame.keyMap);
    }
}
