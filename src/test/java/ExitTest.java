/*
 * Slides the menu left, which with no save wraps to exit, fires, then waits for the MIDlet's
 * destroyed flag and for the emulator to drop its context.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends GameHarness {

    @Test
    public void exitDestroysTheMidlet() throws Exception {
        slide(LEFT);
        // The MIDlet's event thread ends with it, so this key is not followed by a sync.
        display().keyPressed(FIRE);
        waitFor("the MIDlet to be destroyed", () -> Midlet.destroyed);
        waitFor("the host to drop it", () -> MIDletBridge.getMIDletContext(Midlet.instance) == null);
    }
}
