/*
 * Checks cargo volume rules, from what each contract band takes to how much room a single hold or
 * a set of holds has left. Cargo items are built straight from contracts, while holds are placed
 * in the world with game commands and read back as block entities. CargoHolds pools capacity, free
 * volume and loading over a list of holds. Loading needs both enough volume and a free cell.
 */
package com.talvelix.hyperdrive.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvelix.hyperdrive.blockentity.CargoHoldBlockEntity;
import com.talvelix.hyperdrive.courier.CargoHolds;
import com.talvelix.hyperdrive.courier.Contract;
import com.talvelix.hyperdrive.init.ItemInit;
import com.talvelix.hyperdrive.item.CargoItem;

import host.Game;

import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Cargo volume: what each contract takes, and how much a hold, or a ship's holds together, have left. */
class HoldVolumeTest {
    private final Game game = Game.start();

    @AfterEach
    void stop() {
        game.stop();
    }

    /**
     * Only the band and the unofficial flag vary between calls; every other contract field stays
     * fixed, and the contract's id is the band's ordinal.
     */
    static ItemStack cargo(Contract.Band band, boolean unofficial) {
        return CargoItem.of(new ItemStack(ItemInit.CARGO.get()), new Contract(band.ordinal(), band, "minecraft:overworld", 320, 0,
                100_000, new ResourceLocation("hyperdrive", "coaxium"), 1, null, "tutorial", unofficial));
    }

    /**
     * The contract is read back out of the item, so the volume is measured through the same item
     * the holds receive.
     */
    private static int volume(Contract.Band band, boolean unofficial) {
        return CargoHoldBlockEntity.volume(CargoItem.contract(cargo(band, unofficial)));
    }

    private CargoHoldBlockEntity hold(int x) {
        game.run("setblock " + x + " 65 8 hyperdrive:cargo_hold");
        return (CargoHoldBlockEntity) game.player().m_284548_().m_7702_(new BlockPos(x, 65, 8));
    }

    @Test
    void eachBandTakesItsVolumeAndUnofficialCargoLittle() {
        // This table is indexed by band ordinal, so it needs one entry per band in declaration
        // order.
        int[] official = {1, 1, 2, 4, 6, 8};
        for (Contract.Band band : Contract.Band.values()) assertEquals(official[band.ordinal()], volume(band, false), band.key());
        // Unofficial cargo is checked on two bands only: FAR takes 1 and DEEP takes 2.
        assertEquals(1, volume(Contract.Band.FAR, true));
        assertEquals(2, volume(Contract.Band.DEEP, true));
    }

    @Test
    void aHoldAshoreTakesContractCargoUpToItsFourLeavingOutTheCellTried() {
        CargoHoldBlockEntity hold = hold(0);
        // An item that carries no contract is refused outright.
        assertFalse(hold.accepts(0, new ItemStack(ItemInit.COAXIUM.get())));
        hold.getCargo().setStackInSlot(1, cargo(Contract.Band.MID, false));
        // With MID already in cell 1, a FAR cargo in cell 0 would pass the hold's 4, but a second
        // MID fits. Testing cell 1 itself leaves its MID out of the count, so FAR fits there.
        assertFalse(hold.accepts(0, cargo(Contract.Band.FAR, false)));
        assertTrue(hold.accepts(0, cargo(Contract.Band.MID, false)));
        assertTrue(hold.accepts(1, cargo(Contract.Band.FAR, false)));
    }

    @Test
    void theShipsHoldsPoolTheirVolumeUpToTwelveHolds() {
        // Three holds of 4 pool to 12.
        List<CargoHoldBlockEntity> holds = List.of(hold(0), hold(2), hold(4));
        assertEquals(12, CargoHolds.capacity(holds));
        // DEEP loads and CROSS is then refused. FAR still fits, and free then reads 0, so DEEP and
        // FAR fill the 12 exactly.
        assertTrue(CargoHolds.load(holds, cargo(Contract.Band.DEEP, false)));
        assertFalse(CargoHolds.load(holds, cargo(Contract.Band.CROSS, false)));
        assertTrue(CargoHolds.load(holds, cargo(Contract.Band.FAR, false)));
        assertEquals(0, CargoHolds.free(holds));
        assertEquals(2, CargoHolds.contents(holds).size());
        // Fifteen entries pool to 48 rather than 60, because only twelve holds count toward
        // capacity (12 × 4).
        assertEquals(48, CargoHolds.capacity(Collections.nCopies(15, holds.get(0))));

        // Volume left is not enough: the cargo needs a free cell too.
        List<CargoHoldBlockEntity> full = List.of(hold(6), hold(8));
        // i / 2 picks the hold and i % 2 the cell, so four NEAR cargoes fill both cells of both
        // holds.
        for (int i = 0; i < 4; i++) full.get(i / 2).getCargo().setStackInSlot(i % 2, cargo(Contract.Band.NEAR, false));
        // Four NEAR items take 4 of the 8, which puts each at 1.
        assertEquals(4, CargoHolds.free(full));
        assertFalse(CargoHolds.load(full, cargo(Contract.Band.NEAR, false)));
    }
}
