package com.talvelix.hyperdrive.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvelix.hyperdrive.blockentity.DistributorBlockEntity;
import com.talvelix.hyperdrive.ship.HyperdriveAttachment;
import com.talvelix.hyperdrive.ship.Ships;
import com.talvelix.hyperdrive.ship.Trim;

import host.Game;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.valkyrienskies.core.api.ships.LoadedServerShip;

/** Trimming a ship's power through its distributor: within the budget its boosters allow, boost on and off. */
class DistributorTest {
    private final Game game = Game.start();

    @AfterEach
    void stop() {
        game.stop();
    }

    @Test
    void theDistributorTrimsWithinTheBudgetAndSwitchesBoost() {
        assertTrue(game.run("setblock 3 65 3 hyperdrive:distributor", "use 3 65 3").contains("[chat] The distributor only works on a ship."));
        game.run("fill -2 65 2 2 65 5 minecraft:smooth_basalt", "craft hyperdrive:hyperdrive_core",
                "setblock 0 66 4 hyperdrive:hyperdrive_core north", "setblock 1 66 3 hyperdrive:distributor south",
                "setblock -1 66 5 hyperdrive:thruster north", "ship -2 65 2 2 66 5",
                // Two boosters fitted aboard: the ship counts them on the next tick.
                "setblock 1 66 5 hyperdrive:booster", "setblock 0 66 5 hyperdrive:booster", "tick 2");
        String screen = game.run("use 1 66 3", "tick", "screen");
        assertTrue(screen.contains(": Power 12/14") && screen.contains(": +2 from boosters") && screen.contains("\"Boost: off\""), screen);

        // Accel up to its cap of 6; the budget of 14 then refuses more cruise; two steps of cruise down.
        game.run("click +", "click +", "click +", "mouse 252 204", "release 252 204", "mouse 232 204", "release 232 204",
                "mouse 232 204", "release 232 204", "tick");
        ServerLevel level = game.player().m_284548_();
        LoadedServerShip ship = Ships.byId(level, 1);
        HyperdriveAttachment state = ship.getAttachment(HyperdriveAttachment.class);
        assertEquals(new Trim(6, 4, 2), state.getTrim());
        assertTrue(game.run("screen").contains(": Power 12/14"));
        DistributorBlockEntity panel = (DistributorBlockEntity) level.m_7702_(new BlockPos(ship.getShipAABB().minX() + 3, 66, ship.getShipAABB().minZ() + 1));
        assertEquals(6, panel.accel());
        assertEquals(2, panel.cruise());
        assertEquals(6, panel.axisMax());

        // Boost on and off again: the ship, the panel and the button follow.
        assertTrue(game.run("click Boost: off", "tick", "screen").contains("\"Boost: on\""));
        assertTrue(state.isBoostEnabled() && panel.boost());
        assertTrue(game.run("click Boost: on", "tick", "screen").contains("\"Boost: off\""));
        assertFalse(state.isBoostEnabled() || panel.boost());

        // A booster taken off: the trim is fitted to the smaller budget (13, at most 5 an axis).
        screen = game.run("close", "break 1 66 5", "tick 2", "use 1 66 3", "tick", "screen");
        assertEquals(new Trim(5, 4, 2), state.getTrim());
        assertTrue(screen.contains(": Power 11/13") && screen.contains(": +1 from boosters"), screen);
        assertEquals(5, panel.axisMax());
    }
}
