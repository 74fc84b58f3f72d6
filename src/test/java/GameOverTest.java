/*
 * Fills the board so one move ends the game, then checks the HSRS table of ten name and score
 * pairs: a score that ranks gets a name entered and written in its place, while one below the
 * lowest leaves the table untouched.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class GameOverTest extends GameHarness {

    private static byte[] table(int... scores) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 0; i < 10; i++) {
            // Unused rows get an empty name and 0, so every table is ten entries long.
            out.writeUTF(i < scores.length ? "P" + i : "");
            out.writeInt(i < scores.length ? scores[i] : 0);
        }
        return bytes.toByteArray();
    }

    /** A board full but for (8, 8), with no figure on any level; the queued ball fills it. */
    private static void fillTheBoard(int score) throws Exception {
        byte[][] board = new byte[9][9];
        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < 9; y++) {
                // Neighbours differ by 1 along x, 2 along y and 3 on either diagonal, mod 4, so no
                // two touching balls share a colour and no figure exists: (0, 0) is 1, (1, 0) is
                // 2, (0, 1) is 3.
                board[x][y] = (byte) ((x + 2 * y) % 4 + 1);
            }
        }
        board[8][8] = 0;
        continueGame(record(board, score, 3, 0, 0, 8, 8, 1));
        move(7, 8, 8, 8);
        waitFor("the end message", () -> (Boolean) get("gameOver"));
    }

    @Test
    public void fullBoardLeadsToNameEntryAndTheTable() throws Exception {
        writeStore("HSRS", table(500, 50));
        fillTheBoard(100);
        waitFor("the name entry", () -> LinesGame.screen == 10);
        // The seventh FIRE leaves six letters, so the name stops growing at six.
        press(FIRE, FIRE, FIRE, FIRE, FIRE, FIRE, FIRE);
        assertEquals("АААААА", LinesGame.nameInput);
        press(-8, RIGHT, FIRE);
        assertEquals("АААААБ", LinesGame.nameInput);
        press(UP, LEFT, LEFT);
        assertEquals(7, LinesGame.nameCursorX);
        assertEquals(3, LinesGame.nameCursorY);
        press(FIRE);
        // FIRE at (7, 3) of the letter grid took one letter off.
        assertEquals("ААААА", LinesGame.nameInput);
        press(RIGHT_SOFT);
        assertEquals(2, LinesGame.screen);

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(readStore("HSRS")));
        String[] names = new String[3];
        int[] scores = new int[3];
        for (int i = 0; i < 3; i++) {
            names[i] = in.readUTF();
            scores[i] = in.readInt();
        }
        // A score of 100 goes between 500 and 50, pushing P1 down a row.
        assertEquals("P0 ААААА P1", names[0] + " " + names[1] + " " + names[2]);
        assertEquals("500 100 50", scores[0] + " " + scores[1] + " " + scores[2]);

        // Spoiling the loaded copy makes the checks after opening the table prove it was read back
        // from HSRS.
        LinesGame.scoreNames[1] = "?";
        choose(2);
        assertEquals(9, LinesGame.screen);
        assertEquals("ААААА", LinesGame.scoreNames[1]);
        assertEquals(100, LinesGame.scoreValues[1]);
        press(RIGHT_SOFT);
    }

    @Test
    public void scoreBelowTheTableGoesBackToTheMenu() throws Exception {
        byte[] full = table(900, 800, 700, 600, 500, 400, 300, 200, 150, 120);
        writeStore("HSRS", full);
        fillTheBoard(100);
        waitFor("the main menu", () -> LinesGame.screen == 2);
        assertEquals(-1, number("pathLength"));
        assertEquals(120, LinesGame.scoreValues[9]);
        assertArrayEquals(full, readStore("HSRS"));
    }
}
