/*
 * Starts the emulator headless and reads LinesGame's statics by reflection, so tests can press
 * keys and then check state the screen alone shows. Key helpers send a key and sync until the
 * event thread has run it; the cursor, menu and turn helpers add polling waits for the game's
 * animations. Saved games are written straight to record stores before the game is steered to read
 * them.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts the MIDlet once per test class, the way the phone does, and drives it with the key codes
 * of keyMapSimple. LinesGame is a static singleton, so every test class runs in a JVM of its own.
 */
public abstract class GameHarness {
    static final int LEFT = -3, RIGHT = -4, UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    @BeforeClass
    public static void startMidlet() {
        System.setProperty("java.awt.headless", "true");
        // An in-memory record store starts every JVM with no saves, and the system class loader
        // makes the LinesGame the tests read the one the MIDlet runs.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Midlet"});
        waitFor("the main menu after the logo", () -> LinesGame.screen == 2);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Waits until the phone's event thread has handled every key sent so far. */
    static void sync() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially runs after the events already queued, so the latch opens only once every
        // earlier key has been handled.
        Display.getDisplay(Midlet.instance).callSerially(done::countDown);
        assertTrue("the event thread stalled", done.await(20, TimeUnit.SECONDS));
    }

    static void press(int... keys) throws InterruptedException {
        for (int key : keys) {
            display().keyPressed(key);
            display().keyReleased(key);
            // Syncing after each key keeps a key from arriving before the game has reacted to the
            // one before.
            sync();
        }
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // waitFor declares no checked exception, so an interrupt fails the test instead.
                throw new AssertionError(e);
            }
        }
    }

    /** Reads a private static of LinesGame, for state the game shows only on screen. */
    static Object get(String name) {
        try {
            Field f = LinesGame.class.getDeclaredField(name);
            f.setAccessible(true);
            // The fields are static, so no instance is passed; primitives come back boxed, which
            // number unboxes through Number for byte, short and int alike.
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static int number(String name) {
        return ((Number) get(name)).intValue();
    }

    static byte cell(int x, int y) {
        return ((byte[][]) get("board"))[x][y];
    }

    /** Slides the main menu one item; it takes no key until the slide has ended. */
    static void slide(int key) throws InterruptedException {
        press(key);
        waitFor("the menu slide", () -> number("scrollStep") == 0);
    }

    /** Slides the main menu to an item and activates it. */
    static void choose(int item) throws InterruptedException {
        // Slides only right and relies on the menu wrapping to reach any item.
        while (number("menuIndex") != item) {
            slide(RIGHT);
        }
        press(FIRE);
    }

    /** Moves the board cursor cell by cell, holding each key until the cursor has moved. */
    static void moveTo(int x, int y) throws InterruptedException {
        while (number("cursorX") != x || number("cursorY") != y) {
            // x * 9 + y is unique on the 9 by 9 board: (2, 3) gives 21. The loop moves along x
            // first, RIGHT raising it, then along y, DOWN raising it.
            int at = number("cursorX") * 9 + number("cursorY");
            int key = number("cursorX") < x ? RIGHT : number("cursorX") > x ? LEFT : number("cursorY") < y ? DOWN : UP;
            display().keyPressed(key);
            // Waits for any change of cell, so the key is released after one step.
            waitFor("the cursor", () -> number("cursorX") * 9 + number("cursorY") != at);
            display().keyReleased(key);
            sync();
        }
    }

    /** Selects the ball at (fromX, fromY), fires on (toX, toY) and waits for the turn to end. */
    static void move(int fromX, int fromY, int toX, int toY) throws InterruptedException {
        moveTo(fromX, fromY);
        press(FIRE);
        moveTo(toX, toY);
        press(FIRE);
        settle();
    }

    static void settle() {
        // A turn is over when no ball is moving, animState is 0 and no flash is left.
        waitFor("the turn to end", () -> !(Boolean) get("ballMoving") && number("animState") == 0 && number("flashCount") == 0);
    }

    /** A LINESRS record as saveGame writes it, with colours 1 to 4 and the queue as triples. */
    static byte[] record(byte[][] board, int score, int level, int theme, int playTime, int... queue) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Layout: 81 board bytes indexed x * 9 + y, score int, level and theme bytes, playTime
        // int, 4 and the colours 1 to 4, the count of positive cells as a short, then queue length
        // and bytes; one queued triple makes 81 + 21 + 3 = 105 bytes.
        int filled = 0;
        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < 9; y++) {
                out.writeByte(board[x][y]);
                filled += board[x][y] > 0 ? 1 : 0;
            }
        }
        out.writeInt(score);
        out.writeByte(level);
        out.writeByte(theme);
        out.writeInt(playTime);
        out.writeInt(4);
        out.write(new byte[] {1, 2, 3, 4});
        out.writeShort(filled);
        out.writeByte(queue.length);
        for (int q : queue) {
            out.writeByte(q);
        }
        return bytes.toByteArray();
    }

    static void writeStore(String name, byte[] data) throws Exception {
        try {
            // Deleting first leaves the new record as the store's only one, which MIDP numbers 1,
            // the id readStore reads; a missing store throws here and is ignored.
            RecordStore.deleteRecordStore(name);
        } catch (Exception absent) {
        }
        RecordStore store = RecordStore.openRecordStore(name, true);
        store.addRecord(data, 0, data.length);
        store.closeRecordStore();
    }

    static byte[] readStore(String name) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, false);
        byte[] data = store.getRecord(1);
        store.closeRecordStore();
        return data;
    }

    /** Saves a game in LINESRS and continues it from the main menu, which must see the store. */
    static void continueGame(byte[] record) throws Exception {
        writeStore("LINESRS", record);
        // Screen 3 is a running game: the pause menu's UP wraps to its last item, which leads to
        // the main menu.
        if (LinesGame.screen == 3) {
            press(LEFT_SOFT, UP, FIRE);
        } else {
            // Item 5 opens a screen the right soft key leaves, so the menu is shown again and
            // picks up the new store.
            choose(5);
            press(RIGHT_SOFT);
        }
        choose(0);
        waitFor("the restored game", () -> LinesGame.screen == 3);
    }
}
