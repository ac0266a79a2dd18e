package com.talvelix.hyperdrive.loot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Game;

import java.util.Collections;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Chest loot rolled by the launcher's {@code loot} action, with the global loot modifiers the data lists. */
class SalvageModifierTest {
    private static final int ROLLS = 400;

    private final Game game = Game.start();

    @AfterEach
    void stop() {
        game.stop();
    }

    private int shards(String table) {
        String out = game.run(Collections.nCopies(ROLLS, "loot " + table).toArray(String[]::new));
        assertEquals(ROLLS, out.split("\\[loot]", -1).length - 1, out);
        return out.split(": \\[1 hyperdrive:coaxium_shard]", -1).length - 1;
    }

    @Test
    void shipwreckSupplyGetsAShardThreeTimesInTen() {
        int shards = shards("minecraft:chests/shipwreck_supply");
        // 0.3 of 400 is 120, with a spread of about 9.
        assertTrue(shards > 80 && shards < 160, shards + " shards");
    }

    @Test
    void otherTablesGetNone() {
        assertEquals(0, shards("minecraft:chests/simple_dungeon"));
        assertEquals(0, shards("hyperdrive:blocks/cargo_hold"));
    }
}
