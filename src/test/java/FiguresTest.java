/*
 * Restores a board through the LINESRS store for each level, moves one ball to finish that level's
 * figure, and checks the score, the cleared cells and the queue. set and assertEmpty take their
 * cells as flat x, y pairs. Under the colour setting a fresh JVM starts with, a four-ball square
 * scores 8 * 3.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class FiguresTest extends GameHarness {

    private static void set(byte[][] board, int colour, int... cells) {
        for (int i = 0; i < cells.length; i += 2) {
            board[cells[i]][cells[i + 1]] = (byte) colour;
        }
    }

    private static void assertEmpty(int... cells) {
        for (int i = 0; i < cells.length; i += 2) {
            assertEquals("cell " + cells[i] + "," + cells[i + 1], 0, cell(cells[i], cells[i + 1]));
        }
    }

    @Test
    public void levelOneRemovesASquareAndKeepsTheQueue() throws Exception {
        byte[][] board = new byte[9][9];
        set(board, 2, 3, 3, 4, 3, 3, 4, 5, 4);
        // The queue holds one ball for (8, 0); because the move removed a figure, that ball is not
        // dropped and its triple stays, giving pendingCount 3.
        continueGame(record(board, 0, 1, 0, 0, 8, 0, 1));
        move(5, 4, 4, 4);
        assertEquals(8 * 3, LinesGame.score);
        assertEmpty(3, 3, 4, 3, 3, 4, 4, 4, 5, 4, 8, 0);
        assertEquals(3, number("pendingCount"));
    }

    @Test
    public void levelTwoRemovesADiamond() throws Exception {
        byte[][] board = new byte[9][9];
        set(board, 3, 4, 2, 3, 3, 5, 3, 4, 5);
        continueGame(record(board, 0, 2, 0, 0));
        // Moving (4, 5) to (4, 4) closes the diamond round (4, 3).
        move(4, 5, 4, 4);
        assertEquals(8 * 3, LinesGame.score);
        assertEmpty(4, 2, 3, 3, 5, 3, 4, 4);
    }

    @Test
    public void levelThreeRemovesFiveInEveryDirection() throws Exception {
        byte[][] board = new byte[9][9];
        set(board, 1, 0, 8, 1, 8, 2, 8, 3, 8, 5, 8);
        set(board, 2, 2, 0, 2, 1, 2, 2, 2, 3, 2, 4);
        set(board, 3, 0, 3, 1, 4, 2, 5, 3, 6, 4, 7);
        set(board, 4, 8, 0, 7, 1, 6, 2, 5, 3, 4, 4);
        // Colour 1 lacks (4, 8) along x; colours 2, 3 and 4 already stand as lines of five along y
        // and both diagonals, yet the empty board afterwards shows all four go.
        continueGame(record(board, 0, 3, 0, 0));
        move(5, 8, 4, 8);
        // Four lines of five are twenty balls, so the score is 3 * 20 * 3, the same shape as the
        // next test's.
        assertEquals(4 * 3 * 5 * 3, LinesGame.score);
        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < 9; y++) {
                assertEmpty(x, y);
            }
        }
    }

    @Test
    public void levelThreeRemovesEveryLineThroughTheMovedBall() throws Exception {
        byte[][] board = new byte[9][9];
        // Lines of nine and five along the indices and two diagonals of seven, all through (2, 4).
        int[] lines = {0, 4, 1, 4, 3, 4, 4, 4, 5, 4, 6, 4, 7, 4, 8, 4, 2, 5, 2, 6, 2, 7, 2, 8,
                0, 2, 1, 3, 3, 5, 4, 6, 5, 7, 6, 8, 6, 0, 5, 1, 4, 2, 3, 3, 1, 5, 0, 6};
        set(board, 1, lines);
        set(board, 1, 3, 0);
        continueGame(record(board, 0, 3, 0, 0));
        move(3, 0, 2, 4);
        // The moved ball counts once in each of the four lines, giving 28 though only 25 cells are
        // cleared.
        assertEquals(3 * (9 + 5 + 7 + 7) * 3, LinesGame.score);
        assertEmpty(lines);
        assertEmpty(2, 4);
        assertEquals(0, number("filledCount"));
    }

    @Test
    public void levelFourRemovesCornersWithEqualArms() throws Exception {
        byte[][] board = new byte[9][9];
        set(board, 1, 0, 0, 1, 0, 2, 0, 0, 1, 0, 2);
        set(board, 2, 0, 8, 1, 8, 2, 8, 0, 7, 0, 6);
        set(board, 3, 8, 0, 7, 0, 6, 0, 8, 1, 8, 2);
        set(board, 4, 8, 8, 7, 8, 5, 8, 8, 7, 8, 6);
        // Arms of two and one cells: the equal part holds three balls, too few for a figure.
        set(board, 1, 4, 4, 5, 4, 6, 4, 4, 5);
        continueGame(record(board, 0, 4, 0, 0));
        // Moving (5, 8) to (6, 8) gives colour 4 the corner at (8, 8) with arms of two; the other
        // three corners already stand.
        move(5, 8, 6, 8);
        assertEquals(4 * 3 * 5 * 3, LinesGame.score);
        assertEmpty(0, 0, 0, 8, 8, 0, 8, 8, 6, 8);
        assertEquals(1, cell(4, 4));
    }
}
