package com.talvelix.hyperdrive.ship.repair;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.util.RandomSource;

/** Shared helpers for the repair puzzle tests. */
final class Puzzles {
    private Puzzles() {}

    /** The stand-in RandomSource has no seeded create, so tests seed their own draws. */
    static RandomSource seeded(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override public int m_188503_(int bound) { return random.nextInt(bound); }
        };
    }

    /** A board read back through its kind's ordinal, as the network does. */
    static RepairPuzzle copy(RepairPuzzle puzzle) {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        puzzle.encode(buf);
        return RepairKind.byOrdinal(puzzle.kind().ordinal()).decode(buf);
    }

    /** Decodes a hand-made board: values in -128..127 as one byte, larger ones as a VarInt. */
    static RepairPuzzle board(RepairKind kind, int... values) {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        for (int v : values) {
            if (v < -128 || v > 127) buf.m_130130_(v);
            else buf.writeByte(v);
        }
        return kind.decode(buf);
    }

    static void play(RepairPuzzle puzzle, List<int[]> moves) {
        for (int[] m : moves) assertTrue(puzzle.act(m[0], m[1]), "move refused: " + m[0] + "," + m[1]);
    }

    /** The round-tripped copy answers every move as the original does and agrees on solved(). */
    static void assertSameBoard(RepairPuzzle puzzle, List<int[]> moves) {
        RepairPuzzle copy = copy(puzzle);
        assertSame(puzzle.kind(), copy.kind());
        assertEquals(puzzle.solved(), copy.solved());
        for (int[] m : moves) {
            assertEquals(puzzle.act(m[0], m[1]), copy.act(m[0], m[1]));
            assertEquals(puzzle.solved(), copy.solved());
        }
    }

    /**
     * For boards of commuting quarter/step turns: steps every cell through all {@code base} turns
     * on a copy (odometer order, skipping cells that refuse to turn) and returns the cheapest
     * solving moves, n clockwise turns being played as min(n, base - n) turns one way or the other.
     */
    static List<int[]> cheapestTurns(RepairPuzzle start, int cells, int base) {
        RepairPuzzle q = copy(start);
        int[] turns = new int[cells];
        int[] best = null;
        int bestCost = Integer.MAX_VALUE;
        odometer:
        while (true) {
            if (q.solved()) {
                int cost = 0;
                for (int n : turns) cost += Math.min(n, base - n);
                if (cost < bestCost) {
                    bestCost = cost;
                    best = turns.clone();
                }
            }
            for (int c = 0; c < cells; c++) {
                if (!q.act(c, 1)) continue;
                if (++turns[c] < base) continue odometer;
                turns[c] = 0;
            }
            break;
        }
        assertNotNull(best, "no turns solve the board");
        List<int[]> moves = new ArrayList<>();
        for (int c = 0; c < cells; c++) {
            int n = best[c];
            for (int k = 0; k < Math.min(n, base - n); k++) moves.add(new int[]{c, n <= base / 2 ? 1 : 0});
        }
        return moves;
    }
}
