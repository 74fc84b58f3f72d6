/*
 * Loads the text table from the /text.txt resource into SpriteData.texts when the MIDlet is built,
 * then shows LinesGame.instance on start; destroyApp sets the static destroyed flag.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Midlet extends MIDlet {
    public static Midlet instance;
    public static boolean destroyed = false;

    public Midlet() {
        instance = this;
        DataInputStream din = null;
        try {
            din = new DataInputStream(getClass().getResourceAsStream("/text.txt"));
            // The resource holds an unsigned 16-bit count, then that many modified UTF-8 strings;
            // an IOException part way leaves later entries null.
            int len = din.readUnsignedShort();
            SpriteData.texts = new String[len];
            for (int q = 0; q < len; q++) {
                SpriteData.texts[q] = din.readUTF();
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            try {
                if (din != null) {
                    din.close();
                }
            } catch (IOException ioe) {
            }
        }
    }

    protected final void startApp() {
        Display.getDisplay(this).setCurrent(LinesGame.instance);
    }

    protected final void pauseApp() {
        notifyPaused();
    }

    protected final void destroyApp(boolean unconditional) {
        destroyed = true;
        notifyDestroyed();
    }
}
