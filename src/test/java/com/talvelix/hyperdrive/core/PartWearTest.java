/*
 * Drives a placed core's block entity directly to pin the rules under its parts. These cover how
 * wear scales by part grade and where a part turns weak or broken. They also cover how a jump
 * wears the parts, how the wear grade and the CoreParts spec follow the fitted parts, and how
 * restoring and a repair session mend them. The repair claim and fuel storage are checked as well.
 * The constructor crafts and places a core at 0 65 2 before each test. fit() then puts stacks of a
 * chosen damage into part slots, so each case starts from known numbers.
 */
package com.talvelix.hyperdrive.core;

import static com.talvelix.hyperdrive.blockentity.HyperdriveCoreBlockEntity.SLOT_ALLUVIAL_DAMPER;
import static com.talvelix.hyperdrive.blockentity.HyperdriveCoreBlockEntity.SLOT_FUEL_REGULATOR;
import static com.talvelix.hyperdrive.blockentity.HyperdriveCoreBlockEntity.SLOT_MOTIVATOR;
import static com.talvelix.hyperdrive.blockentity.HyperdriveCoreBlockEntity.SLOT_NAVICOMPUTER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvelix.hyperdrive.blockentity.HyperdriveCoreBlockEntity;
import com.talvelix.hyperdrive.init.ItemInit;
import com.talvelix.hyperdrive.ship.CoreParts;
import com.talvelix.hyperdrive.ship.RepairSession;
import com.talvelix.hyperdrive.ship.repair.RepairKind;

import host.Game;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.RegistryObject;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The rules under the core's parts: wear by grade, the wear state and spec they give, repair, and fuel. */
class PartWearTest {
    private final Game game = Game.start();
    /**
     * Cached once per instance, since every test works on this one core.
     */
    private final HyperdriveCoreBlockEntity core;

    PartWearTest() {
        game.run("craft hyperdrive:hyperdrive_core", "setblock 0 65 2 hyperdrive:hyperdrive_core north");
        core = (HyperdriveCoreBlockEntity) game.player().m_284548_().m_7702_(new BlockPos(0, 65, 2));
    }

    @AfterEach
    void stop() {
        game.stop();
    }

    /**
     * Returns the stack it fitted so the test can read that stack's damage after wear.
     */
    private ItemStack fit(int slot, RegistryObject<Item> item, int damage) {
        ItemStack stack = new ItemStack(item.get());
        stack.m_41721_(damage);
        core.getParts().setStackInSlot(slot, stack);
        return stack;
    }

    @Test
    void wearIsScaledByGradeAndBreaksAPartOnce() {
        ItemStack standard = fit(SLOT_MOTIVATOR, ItemInit.MOTIVATOR, 0);
        ItemStack makeshift = fit(SLOT_NAVICOMPUTER, ItemInit.MAKESHIFT_NAVICOMPUTER, 0);
        ItemStack outlaw = fit(SLOT_FUEL_REGULATOR, ItemInit.OUTLAW_FUEL_REGULATOR, 0);
        // wearPart returns false while the hit does not break the part.
        assertFalse(core.wearPart(SLOT_MOTIVATOR, 3));
        core.wearPart(SLOT_NAVICOMPUTER, 3);
        core.wearPart(SLOT_FUEL_REGULATOR, 3);
        // The same hit of 3 costs a standard part 3, a makeshift part 4 and an outlaw part 2.
        assertEquals(List.of(3, 4, 2), List.of(standard.m_41773_(), makeshift.m_41773_(), outlaw.m_41773_()));
        // A fifth or less left is weak (24 durability: 4 left); the hit that reaches the end breaks it, later ones do nothing.
        core.wearPart(SLOT_MOTIVATOR, 17);
        // After 3 + 17 = 20 damage, 4 of 24 remain, which is at most a fifth (4.8), so the part is
        // weak.
        assertTrue(core.partWeak(SLOT_MOTIVATOR));
        assertTrue(core.wearPart(SLOT_MOTIVATOR, 30));
        // The breaking hit of 30 stops the damage at 24 rather than 50.
        assertEquals(24, standard.m_41773_());
        assertFalse(core.wearPart(SLOT_MOTIVATOR, 1));
        assertFalse(core.partUsable(SLOT_MOTIVATOR));
    }

    @Test
    void aJumpWearsEveryPartAndTheMotivatorByItsLoad() {
        // All five slots are emptied first so that only the two parts fitted next can wear.
        for (int slot = 0; slot < 5; slot++) core.getParts().setStackInSlot(slot, ItemStack.f_41583_);
        ItemStack motivator = fit(SLOT_MOTIVATOR, ItemInit.MOTIVATOR, 0);
        ItemStack damper = fit(SLOT_ALLUVIAL_DAMPER, ItemInit.ALLUVIAL_DAMPER, 0);
        // 40 run-up ticks, 25 000 blocks, to another dimension: 1 + 2 + 1, half again in the cooldown's heat.
        assertFalse(CoreParts.wear(core, 25_000, 40, true, 0.5));
        // The motivator takes 6, the summed 4 raised by half, while the damper takes 1.
        assertEquals(6, motivator.m_41773_());
        assertEquals(1, damper.m_41773_());
        // A jump of 250 000 blocks within one dimension breaks a part, so wear returns true.
        assertTrue(CoreParts.wear(core, 250_000, 40, false, 0));
    }

    @Test
    void theWearStateAndTheSpecFollowThePartsAndRepairMendsThemOnce() {
        // Salvaged parts are worn out: dead. New required parts: the worn-out rest makes it critical.
        assertEquals(HyperdriveCoreBlockEntity.WEAR_DEAD, core.wearGrade());
        // With every part worn out, the spec sits at its worst: fuel factor 1.6, no range and the
        // worst scatter.
        assertEquals(1.6, CoreParts.fuelFactor(core), 1e-9);
        assertEquals(0.0, CoreParts.range(core));
        assertEquals(CoreParts.worstScatter(), CoreParts.scatterSpread(core));
        fit(SLOT_MOTIVATOR, ItemInit.OUTLAW_MOTIVATOR, 0);
        fit(SLOT_FUEL_REGULATOR, ItemInit.MAKESHIFT_FUEL_REGULATOR, 0);
        assertEquals(HyperdriveCoreBlockEntity.WEAR_CRITICAL, core.wearGrade());
        // With a new outlaw motivator and a makeshift regulator the drive reaches 51 000 blocks at
        // a fuel factor of 1.3, but stays critical.
        assertEquals(51_000, CoreParts.range(core), 1e-6);
        assertEquals(1.3, CoreParts.fuelFactor(core), 1e-9);
        fit(SLOT_ALLUVIAL_DAMPER, ItemInit.ALLUVIAL_DAMPER, 24);
        assertEquals(50.0, CoreParts.scatterSpread(core));

        // Mended, it is whole; the worst part's share left sets the state (67 % and up OK, 34 % and up worn).
        core.restoreParts();
        assertEquals(HyperdriveCoreBlockEntity.WEAR_OK, core.wearGrade());
        fit(SLOT_ALLUVIAL_DAMPER, ItemInit.ALLUVIAL_DAMPER, 15);
        assertEquals(HyperdriveCoreBlockEntity.WEAR_OK, core.wearGrade());
        // Each single point of extra damage, from 15 to 16 and then on to 32, carries the damper
        // across one share-left boundary.
        fit(SLOT_ALLUVIAL_DAMPER, ItemInit.ALLUVIAL_DAMPER, 16);
        assertEquals(HyperdriveCoreBlockEntity.WEAR_WORN, core.wearGrade());
        fit(SLOT_ALLUVIAL_DAMPER, ItemInit.ALLUVIAL_DAMPER, 32);
        assertEquals(HyperdriveCoreBlockEntity.WEAR_CRITICAL, core.wearGrade());

        // A session restores the parts on its solving move only, and once.
        RepairSession session = RepairSession.begin(core, game.player().m_284548_().m_213780_(), RepairKind.PARITY);
        List<int[]> moves = Repairs.plan(session.puzzle());
        // The loop ends when act returns true, and every earlier move is checked to leave the
        // puzzle unsolved, so the restore comes on the solving move.
        for (int i = 0; !session.act(moves.get(i)[0], moves.get(i)[1]); i++) {
            assertFalse(session.puzzle().solved());
        }
        assertEquals(HyperdriveCoreBlockEntity.WEAR_OK, core.wearGrade());
        core.wearPart(SLOT_ALLUVIAL_DAMPER, 5);
        // A move on the finished session returns false, and the fresh damage of 5 stays, so a
        // session mends only once.
        assertFalse(session.act(moves.get(0)[0], moves.get(0)[1]));
        assertEquals(5, core.part(SLOT_ALLUVIAL_DAMPER).m_41773_());
    }

    @Test
    void oneRepairerAtATime() {
        UUID first = UUID.randomUUID(), second = UUID.randomUUID();
        // The same holder can claim twice, but a second holder is refused.
        assertTrue(core.claimRepair(first) && core.claimRepair(first));
        assertFalse(core.claimRepair(second));
        // A release by someone not holding the claim frees nothing.
        core.releaseRepair(second);
        assertFalse(core.claimRepair(second));
        core.releaseRepair(first);
        assertTrue(core.claimRepair(second));
    }

    @Test
    void fuelIsTakenInWholeItemsWithinCapacityAndGivenBackDenseFirst() {
        core.setStoredFuel(50);
        // At 50 stored, a coaxium would push the store past 64, so it stays out and the count is
        // still 50.
        core.getFuel().insertItem(0, new ItemStack(ItemInit.COAXIUM.get()), false);
        assertEquals(50, core.fuelCount());
        core.getFuel().setStackInSlot(0, new ItemStack(Items.f_42584_, 5));
        // Each pearl counts 4. From 5 pearls only 3 go in (50 + 12 = 62), since a fourth would
        // pass 64, and 2 wait in the slot.
        assertEquals(62, core.fuelCount());
        assertEquals(2, core.getFuel().getStackInSlot(0).m_41613_());
        // Burning fuel makes room: what waits in the slot goes in.
        assertTrue(core.consumeFuel(16));
        // Burning 16 leaves 46, so the two waiting pearls go in: 46 + 8 = 54, and the slot is
        // empty.
        assertEquals(54, core.fuelCount());
        assertTrue(core.getFuel().getStackInSlot(0).m_41619_());
        // A burn of 55 is more than the 54 stored, so it is refused.
        assertFalse(core.consumeFuel(55));
        // Stored fuel comes back as whole items, coaxium before pearls, and the store drops to 0.
        assertEquals(List.of("3 hyperdrive:coaxium", "1 minecraft:ender_pearl"), core.takeStoredFuel().stream().map(ItemStack::toString).toList());
        assertEquals(0, core.fuelCount());
    }
}
