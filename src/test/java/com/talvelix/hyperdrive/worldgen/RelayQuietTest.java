package com.talvelix.hyperdrive.worldgen;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Game;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Natural spawns (the launcher's {@code spawn} action) in and around a relay. */
class RelayQuietTest {
    private final Game game = Game.start();

    @AfterEach
    void stop() {
        game.stop();
    }

    @Test
    void monstersAreDeniedInsideANetherRelayOnly() {
        String out = game.run("tp 250 34 0 minecraft:the_nether", RelayTest.NETHER_RELAY,
                "spawn minecraft:pillager 210 57 -32", "spawn minecraft:pillager 250 34 2", "spawn minecraft:pillager 400 34 200");
        assertTrue(out.contains("[spawn] denied: minecraft:pillager at 210.00 57.00 -32.00"), out);
        assertTrue(out.contains("[spawn] denied: minecraft:pillager at 250.00 34.00 2.00"), out);
        assertTrue(out.contains("minecraft:pillager \"Pillager\" at 400.00 34.00 200.00"), out);
    }

    @Test
    void villagersSkylitRelaysAndReloadedRelays() {
        String out = game.run("tp 250 34 0 minecraft:the_nether", RelayTest.NETHER_RELAY,
                "spawn minecraft:villager 210 57 -32", "restart", "spawn minecraft:pillager 210 57 -32",
                "tp 0 65 0 minecraft:overworld", "structure hyperdrive:nether_relay 160 -32", "spawn minecraft:pillager 210 57 -32");
        // Not a monster: spawns inside.
        assertTrue(out.contains("minecraft:villager \"Villager\" at 210.00 57.00 -32.00"), out);
        // The relay read back from the save still keeps monsters out.
        assertTrue(out.contains("[spawn] denied: minecraft:pillager at 210.00 57.00 -32.00"), out);
        // A relay under the overworld's sky does not.
        assertTrue(out.contains("minecraft:pillager \"Pillager\" at 210.00 57.00 -32.00"), out);
    }
}
