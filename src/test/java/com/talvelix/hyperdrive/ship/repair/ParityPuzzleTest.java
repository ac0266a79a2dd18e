/*
 * Tests the lights-parity repair puzzle, which is solved when every cell is lit, as the 0x3FF case
 * shows. A tap flips the tapped cell and its orthogonal neighbours within the row and below it.
 * The chase solver proves a seeded board at difficulty 2 is solvable. The other tests check that a
 * tap undoes itself, that edges do not wrap, that stray bits are dropped, and that a board
 * survives a round trip.
 */
package com.talvelix.hyperdrive.ship.repair;

import static com.talvelix.hyperdrive.ship.repair.Puzzles.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ParityPuzzleTest {

    private static ParityPuzzle hard() {
        return (ParityPuzzle) RepairKind.PARITY.generate(seeded(5), 2);
    }

    /** Light chasing: try each first-row pattern, then tap under every dark cell row by row. */
    private static List<int[]> chase(ParityPuzzle start) {
        // Each of the 2^width first-row patterns is tried; width 3 gives 8. After row 0, a cell is
        // tapped when the cell above it is dark, which lights that cell. Every row but the last
        // ends lit, and the right first-row pattern lights the last too.
        for (int first = 0; first < 1 << start.width(); first++) {
            ParityPuzzle q = (ParityPuzzle) copy(start);
            List<int[]> taps = new ArrayList<>();
            for (int c = 0; c < q.cells(); c++) {
                boolean tap = c < q.width() ? (first >> c & 1) != 0 : !q.lit(c - q.width());
                // Only accepted taps are kept, so the list replays exactly on the original board.
                if (tap && q.act(c, 0)) taps.add(new int[]{c, 0});
            }
            if (q.solved()) return taps;
        }
        return fail("no tap pattern solves the board");
    }

    @Test
    void chasingTheLightsSolvesTheBoard() {
        ParityPuzzle board = hard();
        assertFalse(board.solved());
        play(board, chase(board));
        assertTrue(board.solved());
    }

    @Test
    void aTapTwiceUndoesItselfAndTapsOffTheBoardAreRefused() {
        ParityPuzzle board = hard();
        int before = board.litCount();
        assertTrue(board.act(0, 0));
        assertNotEquals(before, board.litCount());
        // The same tap a second time restores the lit count, yet the board stays unsolved, because
        // the generated board starts unsolved.
        assertTrue(board.act(0, 0));
        assertEquals(before, board.litCount());
        assertFalse(board.solved());
        assertFalse(board.act(-1, 0));
        assertFalse(board.act(board.cells(), 0));
    }

    @Test
    void anEdgeTapDoesNotWrapIntoTheNextRow() {
        ParityPuzzle board = (ParityPuzzle) board(RepairKind.PARITY, 3, 3, 0);
        // On an empty 3x3, tapping cell 2 (the row's right end) lights 1, 2 and 5. Cell 3 starts
        // the next row, so it stays dark and the count is 3.
        board.act(2, 0);
        assertTrue(board.lit(1) && board.lit(2) && board.lit(5));
        assertEquals(3, board.litCount());
    }

    @Test
    void decodeDropsBitsBeyondTheBoard() {
        // Cells 0..8 lit plus a stray bit 9.
        assertTrue(board(RepairKind.PARITY, 3, 3, 0x3FF).solved());
    }

    @Test
    void roundTripKeepsTheBoard() {
        ParityPuzzle board = hard();
        List<int[]> moves = new ArrayList<>(chase(board));
        // The appended index equals cells, one past the board, which act refuses, so the solved
        // state must survive it.
        moves.add(new int[]{board.cells(), 0});
        assertSameBoard(board, moves);
        assertTrue(board.solved());
    }
}
