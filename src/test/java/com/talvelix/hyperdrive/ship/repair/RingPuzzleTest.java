/*
 * Tests the ring board, where op 1 or 0 turns a handle one step either way, dragging neighbouring
 * rings, with solutions found by exhaustive search on a copy.
 */
package com.talvelix.hyperdrive.ship.repair;

import static com.talvelix.hyperdrive.ship.repair.Puzzles.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class RingPuzzleTest {

    private static RingPuzzle easy() {
        return (RingPuzzle) RepairKind.RINGS.generate(seeded(13), 0);
    }

    @Test
    void theCheapestTurnsSolveTheBoardInTheCountedMoves() {
        RingPuzzle board = easy();
        assertFalse(board.solved());
        List<int[]> moves = cheapestTurns(board, board.rings(), RingPuzzle.STEPS);
        assertEquals(8, moves.size(), "difficulty 0 asks for 8 moves");
        // The board's stated move count equals the cheapest solution the search finds, 8 at
        // difficulty 0.
        assertEquals(moves.size(), board.moves());
        play(board, moves);
        assertTrue(board.solved());
    }

    @Test
    void aHandleDragsItsNeighboursAndWraps() {
        RingPuzzle board = (RingPuzzle) board(RepairKind.RINGS, 3, 0, 0, 0);
        assertTrue(board.act(1, 1));
        assertArrayEquals(new int[]{47, 1, 2}, marks(board));
        assertTrue(board.act(0, 0));
        // Turning handle 0 back lowers ring 0 from 47 to 46 and takes ring 1 from 1 past zero to
        // 47, leaving ring 2 at 2.
        assertArrayEquals(new int[]{46, 47, 2}, marks(board));
        assertFalse(board.act(3, 1));
    }

    private static int[] marks(RingPuzzle board) {
        int[] out = new int[board.rings()];
        for (int i = 0; i < out.length; i++) out[i] = board.mark(i);
        return out;
    }

    @Test
    void ringsWithinTheToleranceCountAsAligned() {
        assertTrue(board(RepairKind.RINGS, 3, 2, 46, 0).solved());
        assertFalse(board(RepairKind.RINGS, 3, 3, 0, 0).solved());
    }

    @Test
    void twoRingsHaveNoCountButAreScrambledSolvably() {
        RingPuzzle board = RingPuzzle.generate(seeded(17), 2, 6);
        assertFalse(board.solved());
        // With two rings the board reports -1 as its move count, yet the exhaustive search still
        // finds a solution.
        assertEquals(-1, board.moves());
        play(board, cheapestTurns(board, 2, RingPuzzle.STEPS));
        assertTrue(board.solved());
    }

    @Test
    void roundTripKeepsTheBoard() {
        RingPuzzle board = easy();
        List<int[]> moves = new ArrayList<>(cheapestTurns(board, board.rings(), RingPuzzle.STEPS));
        // Handle index rings() is out of range, so both boards must refuse it.
        moves.add(new int[]{board.rings(), 1});
        assertSameBoard(board, moves);
        assertTrue(board.solved());
    }
}
