package com.talvelix.hyperdrive.client;

import static com.talvelix.hyperdrive.client.ClientRuns.drawn;
import static org.junit.jupiter.api.Assertions.assertEquals;

import host.Game;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The distributor's panel drawn in the world: a track cell per point an axis can take, lit up to its trim, and the boost lamp. */
class DistributorPanelTest {
    private final Game game = Game.start();

    @AfterEach
    void stop() {
        game.stop();
    }

    /** Vertices of one panel: background, lamp, 3 x cap track cells and the lit cells, four each. */
    private static int panel(int cap, int... trim) {
        int lit = 0;
        for (int t : trim) lit += Math.min(t, cap);
        return 4 * (2 + 3 * cap + lit);
    }

    @Test
    void thePanelFollowsTheTrimAndTheAxisCap() {
        game.run("fill -2 65 2 2 65 5 minecraft:smooth_basalt", "craft hyperdrive:hyperdrive_core",
            "setblock 0 66 4 hyperdrive:hyperdrive_core north", "setblock 1 66 3 hyperdrive:distributor south",
            "setblock -1 66 5 hyperdrive:thruster north", "ship -2 65 2 2 66 5",
            "setblock 1 66 5 hyperdrive:booster", "setblock 0 66 5 hyperdrive:booster", "tick 2");
        // Twelve points spread 4, 4, 4 under a cap of 6 with two boosters.
        assertEquals(panel(6, 4, 4, 4), drawn(game.run("screen"), "hyperdrive_panel"));
        // Accel down two: two cells go dark.
        String less = game.run("use 1 66 3", "tick", "click -", "click -", "close", "tick", "screen");
        assertEquals(panel(6, 2, 4, 4), drawn(less, "hyperdrive_panel"), less);
        // A booster taken off: a cap of 5, one track cell fewer on each axis.
        assertEquals(panel(5, 2, 4, 4), drawn(game.run("break 1 66 5", "tick 2", "screen"), "hyperdrive_panel"));
    }
}
