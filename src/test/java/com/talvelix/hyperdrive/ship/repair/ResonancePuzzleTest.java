/*
 * Tests the resonance board, where op 0 sets the dial to the first argument and op 1 tests it. A
 * miss narrows the low..high range the board shows, and each accepted test joins a bounded
 * history. A copy decoded through the kind's ordinal must keep the dial, the history and the
 * range.
 */
package com.talvelix.hyperdrive.ship.repair;

import static com.talvelix.hyperdrive.ship.repair.Puzzles.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ResonancePuzzleTest {

    /** Target 500, tolerance 30, dial 0, range 0..999, no hit, no tries. */
    private static ResonancePuzzle fixed() {
        return (ResonancePuzzle) board(RepairKind.RESONANCE, 500, 30, 0, 0, 999, 0, 0);
    }

    /** The player halves the range the board shows until a test hits. */
    private static List<int[]> halve(ResonancePuzzle board) {
        // Only dial moves the board accepted are recorded, since aiming at the dial it already
        // holds returns false; the round-trip test compares these lists for the two boards.
        List<int[]> moves = new ArrayList<>();
        // Twelve rounds is only a cap on the search; the callers assert that the board is solved
        // once it stops.
        for (int n = 0; n < 12 && !board.solved(); n++) {
            int aim = (board.low() + board.high()) / 2;
            if (board.act(aim, 0)) moves.add(new int[]{aim, 0});
            assertTrue(board.act(0, 1));
            moves.add(new int[]{0, 1});
        }
        return moves;
    }

    @Test
    void halvingTheRangeFindsTheTarget() {
        ResonancePuzzle board = (ResonancePuzzle) RepairKind.RESONANCE.generate(seeded(3), 2);
        assertFalse(board.solved());
        halve(board);
        assertTrue(board.solved());
    }

    @Test
    void missesNarrowTheRangeAndAGapOfExactlyTheToleranceHits() {
        ResonancePuzzle board = fixed();
        // 469 is 31 below the target, one past the tolerance, so it misses low and the range floor
        // moves to 470, one above the tried dial.
        board.act(469, 0);
        board.act(0, 1);
        assertFalse(board.solved());
        assertEquals(ResonancePuzzle.TOO_LOW, board.verdict(0));
        assertEquals(470, board.low());
        board.act(900, 0);
        board.act(0, 1);
        assertEquals(899, board.high());
        // 530 is exactly 30 above 500, so a gap equal to the tolerance counts as a hit.
        board.act(530, 0);
        board.act(0, 1);
        assertTrue(board.solved());
    }

    @Test
    void refusedMovesReturnFalse() {
        ResonancePuzzle board = fixed();
        assertFalse(board.act(-1, 0));
        assertFalse(board.act(ResonancePuzzle.RANGE, 0));
        assertFalse(board.act(0, 0), "aiming at the current dial is no change");
        assertFalse(board.act(100, 2), "unknown op");
        assertTrue(board.act(500, 0));
        assertTrue(board.act(0, 1));
        assertFalse(board.act(0, 1), "no test after a hit");
        // Only the accepted test was recorded; the refused moves left the history untouched.
        assertEquals(1, board.historySize());
    }

    @Test
    void historyKeepsOnlyTheLatestTries() {
        ResonancePuzzle board = fixed();
        for (int d = 1; d <= ResonancePuzzle.HISTORY_MAX + 1; d++) {
            board.act(d, 0);
            board.act(0, 1);
        }
        assertEquals(ResonancePuzzle.HISTORY_MAX, board.historySize());
        // Dial 1 was the oldest try and was dropped, so the history now starts at 2 and ends at
        // HISTORY_MAX + 1.
        assertEquals(2, board.tryAt(0));
        assertEquals(ResonancePuzzle.HISTORY_MAX + 1, board.tryAt(ResonancePuzzle.HISTORY_MAX - 1));
    }

    @Test
    void roundTripKeepsTheBoard() {
        ResonancePuzzle board = (ResonancePuzzle) RepairKind.RESONANCE.generate(seeded(4), 0);
        play(board, List.of(new int[]{1, 0}, new int[]{0, 1}, new int[]{998, 0}, new int[]{0, 1}));
        assertFalse(board.solved());   // two misses narrow both ends and fill the history
        ResonancePuzzle twin = (ResonancePuzzle) copy(board);
        for (int n = 0; n < board.historySize(); n++) assertEquals(board.tryAt(n), twin.tryAt(n));
        assertFalse(twin.act(board.dial(), 0), "the dial is where it was");
        // The copy shows the same range, so the player plays it the same way, to the same end.
        assertArrayEquals(halve(board).toArray(), halve(twin).toArray());
        assertTrue(twin.solved());
    }
}
