/*
 * Tests the harmonics repair puzzle with the Puzzles helpers: seeded boards, copying, playing move
 * lists and round-tripping a board. A fixed-seed board at difficulty 2 is solved by trying every
 * set of toggles. Out-of-range indices must be refused. A hand-built board shows that solved
 * compares the summed wave, not which components are on.
 */
package com.talvelix.hyperdrive.ship.repair;

import static com.talvelix.hyperdrive.ship.repair.Puzzles.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class HarmonicPuzzleTest {

    private static HarmonicPuzzle hard() {
        return (HarmonicPuzzle) RepairKind.HARMONICS.generate(seeded(11), 2);
    }

    /** Tries every set of toggles on a copy of the board. */
    private static List<int[]> search(HarmonicPuzzle start) {
        // Bit i of set means toggle component i, giving 2^count sets; with count 3, set 5 toggles
        // 0 and 2. Each set runs on a fresh copy, so no tries leak into the board.
        for (int set = 0; set < 1 << start.count(); set++) {
            RepairPuzzle q = copy(start);
            List<int[]> moves = new ArrayList<>();
            for (int i = 0; i < start.count(); i++) {
                // Only accepted toggles are recorded, so the returned list replays exactly on the
                // original.
                if ((set >> i & 1) != 0 && q.act(i, 0)) moves.add(new int[]{i, 0});
            }
            if (q.solved()) return moves;
        }
        // JUnit's fail is generic, so it serves as the return value here.
        return fail("no set of toggles solves the board");
    }

    @Test
    void togglingTheRightComponentsSolvesTheBoard() {
        HarmonicPuzzle board = hard();
        assertFalse(board.solved());
        play(board, search(board));
        assertTrue(board.solved());
    }

    @Test
    void noSingleToggleSolvesAFreshBoardAndOutOfRangeIsRefused() {
        HarmonicPuzzle board = hard();
        // A single solution, together with the loop below, means every fresh board needs at least
        // two toggles.
        assertEquals(1, board.solutions());
        for (int i = 0; i < board.count(); i++) {
            RepairPuzzle q = copy(board);
            assertTrue(q.act(i, 0));
            assertFalse(q.solved(), "toggle " + i);
        }
        assertFalse(board.act(-1, 0));
        assertFalse(board.act(board.count(), 0));
    }

    @Test
    void solvedComparesWavesNotComponentSets() {
        // Answer: two period-64 components half a cycle apart, which cancel; nothing is on.
        RepairPuzzle board = board(RepairKind.HARMONICS, 2, 64, 1, 0, 64, 1, 32, 3, 0);
        assertTrue(board.solved());
    }

    @Test
    void roundTripKeepsTheBoard() {
        HarmonicPuzzle board = hard();
        board.act(0, 0);
        HarmonicPuzzle twin = (HarmonicPuzzle) copy(board);
        // The copy must give the same residual at every sample, not merely the same toggles.
        for (int t = 0; t < HarmonicPuzzle.SAMPLES; t++) assertEquals(board.residual(t), twin.residual(t));
        List<int[]> moves = new ArrayList<>(search(board));
        // An index equal to count is appended; act refuses it, as the previous test checks, so the
        // board must still end solved.
        moves.add(new int[]{board.count(), 0});
        assertSameBoard(board, moves);
        assertTrue(board.solved());
    }
}
