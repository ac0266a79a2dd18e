/*
 * Checks two guards in RepairKind: a negative difficulty still builds the smallest pipe board, 4
 * wide and 3 high, and an ordinal below zero or past the last constant decodes as PIPES.
 */
package com.talvelix.hyperdrive.ship.repair;

import static com.talvelix.hyperdrive.ship.repair.Puzzles.seeded;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class RepairKindTest {

    @Test
    void negativeDifficultyIsClampedToTheEasiestBoard() {
        // Unclamped, -1 would fall to the factory's default case (5x4).
        PipePuzzle board = (PipePuzzle) RepairKind.PIPES.generate(seeded(1), -1);
        assertEquals(4, board.width());
        assertEquals(3, board.height());
    }

    @Test
    void outOfRangeOrdinalFallsBackToPipes() {
        assertSame(RepairKind.PIPES, RepairKind.byOrdinal(-1));
        // values().length is one past the last valid ordinal.
        assertSame(RepairKind.PIPES, RepairKind.byOrdinal(RepairKind.values().length));
    }
}
