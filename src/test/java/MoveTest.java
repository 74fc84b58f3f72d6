/*
 * Sends a selected ball to a walled-in cell, which fails and keeps the selection, then to a cell
 * it reaches only by going round a wall.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MoveTest extends GameHarness {

    @Test
    public void ballTravelsAroundAWallAndNotIntoAClosedCell() throws Exception {
        byte[][] board = new byte[9][9];
        board[0][0] = 1;
        board[1][0] = 2;
        board[1][1] = 3;
        board[1][2] = 2;
        // (8, 8) is walled in.
        board[7][8] = 3;
        board[8][7] = 4;
        // Each queue triple is x, y and colour, so balls of colours 2, 3 and 4 are due at (5, 5),
        // (6, 5) and (5, 6).
        continueGame(record(board, 0, 3, 0, 0, 5, 5, 2, 6, 5, 3, 5, 6, 4));

        moveTo(0, 0);
        press(FIRE);
        assertTrue((Boolean) get("selecting"));
        moveTo(8, 8);
        press(FIRE);
        assertFalse((Boolean) get("ballMoving"));
        assertTrue((Boolean) get("selecting"));
        assertEquals(1, cell(0, 0));
        assertEquals(0, cell(8, 8));

        // The kept selection goes round the wall to (2, 0); completing nothing, it drops the queue.
        moveTo(2, 0);
        press(FIRE);
        settle();
        assertEquals(1, cell(2, 0));
        assertEquals(0, cell(0, 0));
        assertFalse((Boolean) get("selecting"));
        assertEquals(2, cell(5, 5));
        assertEquals(3, cell(6, 5));
        assertEquals(4, cell(5, 6));
        assertEquals(0, LinesGame.score);
    }
}
