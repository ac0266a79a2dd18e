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
    private static List<int[]> halve(ResonancePuzzle start) {
        ResonancePuzzle q = (ResonancePuzzle) copy(start);
        List<int[]> moves = new ArrayList<>();
        for (int n = 0; n < 12 && !q.solved(); n++) {
            int aim = (q.low() + q.high()) / 2;
            if (q.act(aim, 0)) moves.add(new int[]{aim, 0});
            assertTrue(q.act(0, 1));
            moves.add(new int[]{0, 1});
        }
        return moves;
    }

    @Test
    void halvingTheRangeFindsTheTarget() {
        ResonancePuzzle board = (ResonancePuzzle) RepairKind.RESONANCE.generate(seeded(3), 2);
        assertFalse(board.solved());
        play(board, halve(board));
        assertTrue(board.solved());
    }

    @Test
    void missesNarrowTheRangeAndAGapOfExactlyTheToleranceHits() {
        ResonancePuzzle board = fixed();
        board.act(469, 0);
        board.act(0, 1);
        assertFalse(board.solved());
        assertEquals(ResonancePuzzle.TOO_LOW, board.verdict(0));
        assertEquals(470, board.low());
        board.act(900, 0);
        board.act(0, 1);
        assertEquals(899, board.high());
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
        assertEquals(2, board.tryAt(0));
        assertEquals(ResonancePuzzle.HISTORY_MAX + 1, board.tryAt(ResonancePuzzle.HISTORY_MAX - 1));
    }

    @Test
    void roundTripKeepsTheBoard() {
        ResonancePuzzle board = (ResonancePuzzle) RepairKind.RESONANCE.generate(seeded(4), 0);
        board.act(0, 1);   // one miss narrows the range and fills the history
        List<int[]> plan = halve(board);
        assertArrayEquals(plan.toArray(), halve((ResonancePuzzle) copy(board)).toArray(), "same range shown");
        assertSameBoard(board, plan);
        assertTrue(board.solved());
    }
}
