/*
 * Wraps a device Sound built from a bundled resource, so effects can be loaded once and replayed
 * on demand while the shared soundEnabled flag is set. load and play are synchronized on the
 * instance.
 */
import com.nokia.mid.sound.Sound;

import java.io.IOException;
import java.io.InputStream;

public class Sound2 {
    public static boolean soundEnabled = true;
    private static long lastStart = Long.MIN_VALUE;
    private Sound sound = null;

    public Sound2() {
    }

    public Sound2(String fileName) {
        this(fileName, Long.MIN_VALUE);
    }

    public Sound2(String fileName, long optimalLength) {
        try {
            load(fileName, optimalLength);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Errors from load are printed here and the object is still built, with sound left null.
        Thread.yield();
    }

    public synchronized void load(String fileName, long optimalLength) {
        InputStream is = null;
        try {
            is = getClass().getResourceAsStream(fileName);
            // Reads fill a fixed 28000-byte buffer up to the end of the file, so a longer file is
            // cut off and a shorter one leaves the tail zeroed.
            byte[] soundBytes = new byte[28000];
            int n = 0;
            int read;
            while (n < soundBytes.length && (read = is.read(soundBytes, n, soundBytes.length - n)) > 0) {
                n += read;
            }
            // Any failure in this block is ignored, leaving sound null so play does nothing.
            this.sound = new Sound(soundBytes, 5);
            this.sound.play(1);
            // The sound is played and stopped at once, so loading makes no lasting noise.
            this.sound.stop();
        } catch (Exception e) {
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }
        }
    }

    public synchronized void play() {
        if (this.sound != null && soundEnabled) {
            try {
                if (this.sound != null && soundEnabled) {
                    // Stopping first restarts an effect that is still playing; play(1) then plays
                    // it once.
                    this.sound.stop();
                    this.sound.play(1);
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }
}
