/*
 * Checks that advancements are granted through play, and only once, by reading the "[advancement]"
 * lines the launcher prints and by counting manuals. Each test opens its own Harbour in
 * try-with-resources and drives it with action lines. It then checks the printed text, or the
 * player's inventory, or the entities listing. The first test opens two Harbours one after the
 * other, so the full-inventory case starts from a fresh game.
 */
package com.talvelix.hyperdrive.progress;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvelix.hyperdrive.courier.Harbour;
import com.talvelix.hyperdrive.init.ItemInit;

import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** The courier's and the traveller's advancements, each granted once, through the parts of the game that grant them. */
class AdvancementsTest {

    @Test
    void theFirstTerminalUseGivesTheManualOnce() {
        try (Harbour h = new Harbour()) {
            String first = h.run(Harbour.AT_TERMINAL, "use 0 65 16", "tick 2", "close");
            assertTrue(first.contains("[advancement] hyperdrive:terminal"), first);
            // A second use in the same session, then a relog and a third use, must print no
            // advancement at all; the grant has to hold across the reconnection.
            String again = h.run("use 0 65 16", "tick 2", "close", "relog", Harbour.AT_TERMINAL, "use 0 65 16", "tick 2", "close");
            assertFalse(again.contains("[advancement]"), again);
            // One manual across all three uses shows that the manual comes with the grant and not
            // with each use of the terminal.
            assertEquals(1, manuals(h.game.player().m_150109_()));
        }
        try (Harbour h = new Harbour()) {
            // A full inventory: the manual lands at the player's feet, and still only once.
            Inventory inventory = h.game.player().m_150109_();
            for (int i = 0; i < 36; i++) inventory.m_6836_(i, new ItemStack(Items.f_42616_, 64));
            // Two uses while full; the trailing "entities" action lists the dropped item stacks,
            // which is where the manual is counted.
            String full = h.run(Harbour.AT_TERMINAL, "use 0 65 16", "tick 2", "close", "use 0 65 16", "tick 2", "close", "entities");
            assertEquals(0, manuals(inventory));
            // Splitting on the entity line and subtracting one counts its occurrences. Exactly one
            // means the second use dropped no further manual at that spot.
            assertEquals(1, full.split("\"1 hyperdrive:manual\" at 1.50 65.00 14.50", -1).length - 1, full);
        }
    }

    @Test
    void aDeliveryAndTheFameItBringsAreGranted() {
        try (Harbour h = new Harbour()) {
            // The board is set to fame 2 before the delivery, so the "Fame: 4" checked below
            // implies the delivery added 2. That level reaches fame_mid but not fame_far.
            h.run(Harbour.ERRAND_SHIP, "/hyperdrive board fame 2");
            h.take(0);
            h.cargoToHand(9);
            h.run("tp 322 65 10", "tick 40");
            // The recipient is taken as the first villager with the glowing tag.
            h.interact(h.villagers(Villager::hasGlowingTag).get(0));
            String done = h.run("slot 28", "slot 0", "click Deliver", "tick 1");
            assertTrue(done.contains("[advancement] hyperdrive:deliver") && done.contains("[chat] Fame: 4"), done);
            assertTrue(done.contains("[advancement] hyperdrive:fame_mid") && !done.contains("fame_far"), done);
        }
    }

    @Test
    void aDimensionIsDiscoveredOnce() {
        try (Harbour h = new Harbour()) {
            String there = h.run("tp 0 65 0 nether", "tick 1");
            assertTrue(there.contains("[advancement] hyperdrive:visit/minecraft/the_nether"), there);
            // Returning to the nether after leaving it, even across a relog, must not grant the
            // visit again.
            String back = h.run("tp 0 65 0 overworld", "tick 1", "tp 0 65 0 nether", "relog", "tick 1");
            assertFalse(back.contains("[advancement]"), back);
        }
    }

    /**
     * Sums stack counts over every slot, so manuals split across several stacks still add up to
     * the total.
     */
    private static int manuals(Inventory inventory) {
        int n = 0;
        for (int i = 0; i < inventory.m_6643_(); i++) {
            if (inventory.m_8020_(i).getItem() == ItemInit.MANUAL.get()) n += inventory.m_8020_(i).m_41613_();
        }
        return n;
    }
}
