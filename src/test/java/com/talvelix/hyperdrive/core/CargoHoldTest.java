package com.talvelix.hyperdrive.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvelix.hyperdrive.block.CargoHoldBlock;
import com.talvelix.hyperdrive.blockentity.CargoHoldBlockEntity;
import com.talvelix.hyperdrive.courier.CargoHolds;
import com.talvelix.hyperdrive.courier.Contract;

import host.Game;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The cargo holds of a ship: one pooled screen, contract cargo only, within the volume left. */
class CargoHoldTest {
    private final Game game = Game.start();

    @AfterEach
    void stop() {
        game.stop();
    }

    /** Two villages (the errand runs between them), a ship berthed by the first terminal: two joined holds, one apart, a seat. */
    private static final String[] HARBOUR = {"fill -20 64 -10 28 64 44 minecraft:stone", "fill 296 64 -24 344 64 32 minecraft:stone",
        "village 4 65 20", "village 328 65 8", "tick 200", "fill 8 65 28 12 65 32 minecraft:stone",
        "setblock 9 66 29 hyperdrive:cargo_hold", "setblock 10 66 29 hyperdrive:cargo_hold", "setblock 12 66 32 hyperdrive:cargo_hold",
        "setblock 10 66 31 minecraft:polished_blackstone_brick_stairs south", "ship 8 65 28 12 66 32"};

    @Test
    void theHoldScreenPoolsTheShipsHoldsAndTakesContractCargoWithinItsVolume() {
        game.run(HARBOUR);
        String loaded = game.run("tp 1.5 65 14.5", "use 0 65 16", "tick 2", "click Read", "click Next", "click Next", "click Accept",
                "tick 1", "click Load", "tick 1");
        assertTrue(loaded.contains("Cargo loaded onto ship #1."), loaded);

        // Any hold opens the one pooled store: three holds, two cells and a volume of 4 each; the errand takes 1.
        String hold = game.run("tp 10.5 66 30.5", "use 12 66 32", "tick", "screen");
        assertTrue(hold.contains("Volume 1/12") && hold.contains("slot 0: 1 hyperdrive:cargo"), hold);
        assertEquals(6 + 36, game.player().f_36096_.f_38839_.size());
        hold = game.run("slot 0", "slot 5", "close", "use 9 66 29", "tick", "screen");
        assertTrue(hold.contains("Volume 1/12") && hold.contains("slot 5: 1 hyperdrive:cargo"), hold);

        // Only contract cargo goes in: a pearl stays in the hand.
        game.run("close", "give minecraft:ender_pearl", "use 9 66 29");
        assertTrue(game.run("slot 34", "slot 2", "screen").contains("carried: 1 minecraft:ender_pearl"));
        game.run("slot 34");

        // Within the volume left: a deep run (8) fits beside the errand, a far one (4) no longer does, a near one (1) does.
        game.player().m_150109_().m_6836_(1, HoldVolumeTest.cargo(Contract.Band.DEEP, false));
        game.player().m_150109_().m_6836_(2, HoldVolumeTest.cargo(Contract.Band.FAR, false));
        game.player().m_150109_().m_6836_(3, HoldVolumeTest.cargo(Contract.Band.NEAR, false));
        String filled = game.run("slot 34", "slot 0", "slot 35", "slot 1", "screen");
        assertTrue(filled.contains("Volume 9/12") && filled.contains("carried: 1 hyperdrive:cargo"), filled);
        filled = game.run("slot 35", "slot 36", "slot 1", "tick", "screen");
        assertTrue(filled.contains("Volume 10/12") && !filled.contains("carried"), filled);

        ServerLevel level = game.player().m_284548_();
        List<CargoHoldBlockEntity> holds = CargoHolds.find(level, com.talvelix.hyperdrive.ship.Ships.byId(level, 1));
        assertEquals(3, holds.size());
        assertEquals(2, CargoHolds.free(holds));

        // The seated pilot's HUD names the cargo aboard (the hold readout packet).
        String hud = game.run("close", "sit 10 66 31", "tick 25", "screen");
        assertTrue(hud.contains("hud 10,30: Target: 320, 0"), hud);
    }

    @Test
    void joinedHoldsShowTheirSeamsAndLoseThemWhenParted() {
        game.run("setblock 0 65 2 hyperdrive:cargo_hold", "setblock 1 65 2 hyperdrive:cargo_hold", "setblock 1 66 2 hyperdrive:cargo_hold");
        ServerLevel level = game.player().m_284548_();
        BlockState west = level.m_8055_(new BlockPos(0, 65, 2)), east = level.m_8055_(new BlockPos(1, 65, 2));
        assertTrue(west.m_61143_(CargoHoldBlock.EAST) && east.m_61143_(CargoHoldBlock.WEST) && east.m_61143_(CargoHoldBlock.UP));
        assertFalse(west.m_61143_(CargoHoldBlock.WEST) || west.m_61143_(CargoHoldBlock.UP));
        game.run("break 1 65 2");
        assertFalse(level.m_8055_(new BlockPos(0, 65, 2)).m_61143_(CargoHoldBlock.EAST));
        assertFalse(level.m_8055_(new BlockPos(1, 66, 2)).m_61143_(CargoHoldBlock.DOWN));
    }
}
