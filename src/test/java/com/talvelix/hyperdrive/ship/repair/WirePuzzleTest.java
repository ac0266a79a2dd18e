package com.talvelix.hyperdrive.ship.repair;

import static com.talvelix.hyperdrive.ship.repair.Puzzles.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class WirePuzzleTest {

    private static WirePuzzle medium() {
        return (WirePuzzle) RepairKind.WIRES.generate(seeded(19), 1);
    }

    /**
     * Wires terminals from {@code left} on in every free way (lexicographic order) and tests each
     * full wiring; with {@code consistent}, only wirings that agree with every recorded match count.
     */
    private static boolean wireAll(WirePuzzle p, int left, boolean consistent) {
        if (left == p.terminals()) return (!consistent || agrees(p)) && p.act(0, -1) && p.solved();
        for (int r = 0; r < p.terminals(); r++) {
            int user = p.userOf(r);
            if (user >= 0 && user < left) continue;
            p.act(left, r);
            if (wireAll(p, left + 1, consistent)) return true;
        }
        return false;
    }

    private static boolean agrees(WirePuzzle p) {
        for (int t = 0; t < p.trials(); t++) {
            int same = 0;
            for (int l = 0; l < p.terminals(); l++) if (p.trialWire(t, l) == p.wired(l)) same++;
            if (same != p.trialMatched(t)) return false;
        }
        return true;
    }

    /** The wiring the player's search ends on, found on a second fresh board. */
    private static List<int[]> answer() {
        WirePuzzle p = medium();
        assertTrue(wireAll(p, 0, true));
        List<int[]> moves = new ArrayList<>();
        for (int l = 0; l < p.terminals(); l++) moves.add(new int[]{l, p.trialWire(p.trials() - 1, l)});
        return moves;
    }

    @Test
    void testingWiringsThatAgreeWithTheHistorySolvesTheBoard() {
        WirePuzzle board = medium();
        assertTrue(wireAll(board, 0, true));
        assertTrue(board.solved());
        assertEquals(board.terminals(), board.trialMatched(board.trials() - 1));
    }

    @Test
    void theRightWiringCountsOnlyOnceTested() {
        WirePuzzle board = medium();
        assertFalse(board.act(0, -1), "incomplete wiring cannot be tested");
        play(board, answer());
        assertFalse(board.solved());
        assertTrue(board.act(3, -1));
        assertTrue(board.solved());
        assertFalse(board.act(0, -1), "a tried wiring is not recorded twice");
        assertEquals(1, board.trials());
    }

    @Test
    void connectingATakenHoleUnplugsItsTerminalAndRepeatsAreRefused() {
        WirePuzzle board = medium();
        assertTrue(board.act(0, 1));
        assertFalse(board.act(0, 1));
        assertTrue(board.act(2, 1));
        assertEquals(-1, board.wired(0));
        assertEquals(2, board.userOf(1));
        assertFalse(board.act(0, board.terminals()));
        assertFalse(board.act(board.terminals(), 0));
    }

    @Test
    void historyKeepsOnlyTheLatestTrials() {
        // Answer 3,2,1,0 is the last of the 24 wirings in lexicographic order.
        WirePuzzle board = (WirePuzzle) board(RepairKind.WIRES, 4, 3, 2, 1, 0, -1, -1, -1, -1, 0);
        assertTrue(wireAll(board, 0, false));
        assertEquals(WirePuzzle.MAX_TRIALS, board.trials());
        assertEquals(List.of(1, 2, 0, 3), List.of(board.trialWire(0, 0), board.trialWire(0, 1),
                board.trialWire(0, 2), board.trialWire(0, 3)), "the 9th wiring is now the oldest");
    }

    @Test
    void roundTripKeepsTheBoard() {
        WirePuzzle board = medium();
        // One trial of the straight wiring, then terminal 0 takes hole 1 from terminal 1.
        play(board, List.of(new int[]{0, 0}, new int[]{1, 1}, new int[]{2, 2}, new int[]{3, 3},
                new int[]{0, -1}, new int[]{0, 1}));
        // Test while incomplete, complete and test, then rewire and test the straight wiring again.
        List<int[]> moves = new ArrayList<>(List.of(new int[]{0, -1}, new int[]{1, 0}, new int[]{0, -1},
                new int[]{0, 0}, new int[]{1, 1}, new int[]{0, -1}));
        moves.addAll(answer());
        moves.add(new int[]{0, -1});
        assertSameBoard(board, moves);
        assertTrue(board.solved());
    }
}
