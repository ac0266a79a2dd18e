/*
 * Tests the pipe repair puzzle on a seeded easy board and on one hand-built 3x2 board. The move's
 * second value gives the turn direction, 1 one way and 0 back. The source, the sink and indices
 * off the board refuse to turn. A cell conducts only when its open ends meet a neighbour's, and
 * solving needs both the sink and the chamber lit. The board is solved with cheapestTurns from
 * Puzzles and checked to survive a round trip.
 */
package com.talvelix.hyperdrive.ship.repair;

import static com.talvelix.hyperdrive.ship.repair.Puzzles.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class PipePuzzleTest {

    private static PipePuzzle easy() {
        return (PipePuzzle) RepairKind.PIPES.generate(seeded(7), 0);
    }

    @Test
    void turningTheFreeCellsSolvesTheBoard() {
        PipePuzzle board = easy();
        assertFalse(board.solved());
        // The turns are computed on the board and then played on it, so an unsolved seeded board
        // must be solvable by turning its free cells.
        play(board, cheapestTurns(board, board.cells(), 4));
        assertTrue(board.solved());
    }

    @Test
    void endpointsAndCellsOffTheBoardRefuseToTurn() {
        PipePuzzle board = easy();
        assertFalse(board.act(board.source(), 1));
        assertFalse(board.act(board.sink(), 0));
        assertFalse(board.act(board.cells(), 1));
    }

    @Test
    void onlyMatchingEndsConductAndBothChamberAndSinkMustBeLit() {
        // 3x2: source 0 (EAST), tee at 1 (NORTH|EAST|WEST), sink 2 (WEST), chamber 4 (NORTH).
        RepairPuzzle board = board(RepairKind.PIPES, 3, 2, 0, 4, 2, 2, 11, 8, 0, 1, 0);
        PipePuzzle pipes = (PipePuzzle) board;
        // In the starting layout the tee already links source and sink, so the sink is lit while
        // the chamber is not.
        assertTrue(pipes.lit()[2]);
        assertFalse(board.solved(), "the sink alone is not enough");
        assertTrue(board.act(1, 1));   // NORTH|EAST|SOUTH: no end faces the source
        assertFalse(pipes.lit()[1]);
        assertFalse(board.solved());
        assertTrue(board.act(1, 1));   // EAST|SOUTH|WEST reaches sink and chamber
        assertTrue(board.solved());
        assertTrue(board.act(1, 0));   // counterclockwise undoes it
        assertFalse(board.solved());
    }

    @Test
    void roundTripKeepsTheBoard() {
        PipePuzzle board = easy();
        List<int[]> moves = new ArrayList<>(cheapestTurns(board, board.cells(), 4));
        // A turn of the chamber cell follows the solving turns, and the round-tripped board must
        // still be solved after it.
        moves.add(new int[]{board.chamber(), 1});
        assertSameBoard(board, moves);
        assertTrue(board.solved());
    }
}
