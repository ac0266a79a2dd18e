/*
 * Runs courier contract rules through a Harbour test game. Harbour takes text commands and hands
 * back the output, and the tests search that output for chat lines, screens and tooltips. Each
 * test builds what it needs: ships near the terminal block at 0 65 16, offers, fame and villagers.
 * It then opens the board, reads an offer and accepts it, checking what is refused and why. The
 * private helpers at the bottom put contraband in hand, read suspicion, open the terminal and take
 * an offer by its heading.
 */
package com.talvelix.hyperdrive.courier;

import static com.talvelix.hyperdrive.courier.Harbour.AT_TERMINAL;
import static com.talvelix.hyperdrive.courier.Harbour.DRIVE_SHIP;
import static com.talvelix.hyperdrive.courier.Harbour.ERRAND_SHIP;
import static com.talvelix.hyperdrive.courier.Harbour.job;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvelix.hyperdrive.init.ItemInit;
import com.talvelix.hyperdrive.item.CargoItem;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.entity.npc.Villager;

import org.joml.Vector3d;
import org.junit.jupiter.api.Test;
import org.valkyrienskies.core.api.ships.LoadedServerShip;
import org.valkyrienskies.core.api.ships.ServerShipTransformProvider;
import org.valkyrienskies.mod.api.ValkyrienSkies;

/** The rules the courier jobs rest on: bands and fame, berths, hold room, deadlines, suspicion. */
class ContractRulesTest {

    /**
     * Fame gates the Mid band both on the board and in a villager's personal request, and the
     * picker puts the last boarded ship first.
     */
    @Test
    void bandsOpenByTheBerthedShipAndTheFameTheyNeed() {
        // The harbour is closed by try-with-resources, even when an assertion throws.
        try (Harbour h = new Harbour()) {
            h.run(DRIVE_SHIP);
            h.offer(Contract.Band.MID, "minecraft:overworld", 6000, 0, false);
            String board = h.run(AT_TERMINAL, "use 0 65 16", "tick 2", "screen");
            // Only DRIVE_SHIP is berthed, so the Errand band is absent while Near shows with its
            // fame need.
            assertFalse(board.contains("(Errand)"), "errands need a ship without a drive:\n" + board);
            assertTrue(board.contains("(Near)") && board.contains("Fame 4+"), board);
            // Harbour.row finds the board row headed "(Mid)" so that row's Read button can be
            // clicked.
            h.click("Read", Harbour.row(board, "(Mid)"));
            String refused = h.accept();
            // With no fame, accepting ends in a chat refusal and the ship picker never opens.
            assertTrue(refused.contains("[chat] This contract needs 4 fame. You have 0.") && !refused.contains("ShipPicker"), refused);
            // A villager's own mid request is not put to a courier without the fame either.
            h.run("spawn minecraft:villager 6 65 24 minecraft:farmer");
            Villager farmer = h.villagers(job("minecraft:farmer")).get(0);
            // The request is put straight on the farmer through the board, so the test does not
            // wait for one to come up.
            ContractBoard.get(h.game.server().m_129783_()).restorePersonal(farmer.m_20148_(),
                h.contract(Contract.Band.MID, "minecraft:overworld", 6000, 0, true));
            assertFalse(h.interact(farmer).contains("Personal Request"));

            // With the fame, the ship last boarded comes first in the picker.
            h.run("sit 19 66 29", "tick 5", "/hyperdrive board fame 4", AT_TERMINAL, "use 0 65 16", "tick 2");
            h.click("Read", Harbour.row(h.run("screen"), "(Mid)"));
            String picker = h.accept();
            assertTrue(picker.contains("Ship #1, hold 0/8 used") && picker.contains("The ship you last boarded"), picker);
            // Cancelling leaves the contract untaken, so with enough fame the farmer now offers
            // its request.
            assertTrue(h.run("click Cancel").contains("[chat] No ship chosen."));
            assertTrue(h.interact(farmer).contains("Personal Request"));
        }
    }

    /**
     * Each case builds a one-block-thick ship of stone in a new place and reopens the terminal,
     * which reports why the nearest ship cannot berth.
     */
    @Test
    void theNearestShipTellsWhyNoneCanBerth() {
        try (Harbour h = new Harbour()) {
            h.run(AT_TERMINAL);
            says(terminal(h, "fill 110 65 14 112 65 18 minecraft:stone\nship 110 65 14 112 65 18"),
                "[chat] The nearest ship is 110 blocks away. Bring it closer.");
            // The ship is built in the Nether, and the player returns to the terminal in the
            // overworld.
            says(terminal(h, "tp 60 65 16 nether\nfill 60 65 16 62 65 18 minecraft:stone\nship 60 65 16 62 65 18\n" + AT_TERMINAL + " overworld"),
                "[chat] The nearest ship is in another dimension.");
            says(terminal(h, "fill 30 40 14 32 40 18 minecraft:stone\nship 30 40 14 32 40 18"),
                "[chat] The nearest ship is 25 blocks below the terminal. Bring it higher.");
            says(terminal(h, "fill 6 95 30 8 95 32 minecraft:stone\nship 6 95 30 8 95 32"),
                "[chat] The nearest ship is 29 blocks above the terminal. Bring it lower.");

            // A moving ship is listed but cannot take cargo until it holds still.
            h.run("close", ERRAND_SHIP);
            LoadedServerShip ship = null;
            // Picks the loaded ship with the largest id.
            for (LoadedServerShip s : ValkyrienSkies.getShipWorld(h.game.server()).getLoadedShips()) if (ship == null || s.getId() > ship.getId()) ship = s;
            // The provider hands back the current transform with a velocity of 3 along x, so the
            // ship counts as moving.
            ship.setTransformProvider((prev, now) -> new ServerShipTransformProvider.NextTransformAndVelocityData(
                now, new Vector3d(3, 0, 0), new Vector3d()));
            h.run("tick 1", "use 0 65 16", "tick 2");
            h.click("Read", 0);
            assertTrue(h.accept().contains("[chat] The nearest ship is moving. Hold it still to berth."));

            // Clearing the provider lets the ship stand still, and accepting then opens the
            // picker.
            ship.setTransformProvider(null);
            h.run("tick 1", "use 0 65 16", "tick 2");
            h.click("Read", 0);
            assertTrue(h.accept().contains("ShipPicker"));
            // The picker is open, but Load from far off is refused with the player's distance.
            says(h.run("tp 120 65 16", "click Load", "tick 1"), "[chat] You are 119 blocks from the terminal. Come closer.");
        }
    }

    /**
     * A ship whose core has all five parts fitted and fuel loaded starts plotting a jump, and
     * during that the terminal will not load it.
     */
    @Test
    void aShipPlottingAJumpCannotTakeCargo() {
        try (Harbour h = new Harbour()) {
            // A jump rig by the terminal: core (its parts made sound, fuelled), console, lever, seat, thrusters.
            h.run("fill -2 65 8 2 65 11 minecraft:smooth_basalt", "craft hyperdrive:hyperdrive_core",
                "setblock 0 66 10 hyperdrive:hyperdrive_core north", "setblock 0 66 8 hyperdrive:nav_console south",
                "setblock 1 66 8 hyperdrive:hyperdrive_lever south", "setblock 0 66 9 minecraft:polished_blackstone_brick_stairs south",
                "setblock -1 66 11 hyperdrive:thruster north", "setblock 1 66 11 hyperdrive:thruster north", "ship -2 65 8 2 66 11",
                "tp 0.5 65 13.5");
            String[] parts = {"hyperdrive_motivator", "horizontal_booster", "alluvial_damper", "navicomputer", "fuel_regulator"};
            for (int i = 0; i < parts.length; i++) {
                // Each pass gives one part, opens the core and moves the part by slot clicks into
                // a slot of its own, one per index.
                h.run("give hyperdrive:" + parts[i], "use 0 66 10", "tick 1", "slot 33", "slot " + (i + 1), "slot " + (10 + i), "close");
            }
            h.run("give hyperdrive:coaxium 64", "use 0 66 10", "tick 1", "slot 33", "slot 0", "close", "sit 0 66 9", "use 0 66 8");
            // The console keeps the last destination typed; clear each field before typing.
            String[] target = {"200", "80", "-300"};
            // A string with newlines carries several commands, and strip drops the last newline so
            // no empty command is left.
            for (int i = 0; i < 3; i++) h.run("type " + i + " ", "key 269", "key 259\n".repeat(12).strip(), "type " + i + " " + target[i]);
            // The ticks let the typed target settle before Jump is clicked.
            h.run("tick 12");
            says(h.run("click Jump", "tick 1"), "[chat] Plotting the route...");
            String board = h.run("use 0 65 16", "tick 2", "screen");
            h.click("Read", Harbour.row(board, "(Near)"));
            says(h.accept(), "[chat] The nearest ship is jumping or plotting a jump.");
        }
    }

    /**
     * The single hold shows as x/4, so its volume is 4.
     */
    @Test
    void holdsTakeCargoUpToTheirVolumeWithOneCratePerSlot() {
        try (Harbour h = new Harbour()) {
            h.run("fill 8 65 28 12 65 32 minecraft:stone", "setblock 9 66 29 hyperdrive:cargo_hold",
                "setblock 10 66 31 hyperdrive:hyperdrive_core", "ship 8 65 28 12 66 32", "/hyperdrive board fame 60");
            h.offer(Contract.Band.CROSS, "minecraft:the_nether", 2490, 31, false);
            // A crossing needs 6 units, more than the hold's volume of 4, so it is refused.
            assertTrue(takeOffer(h, "(Crossing)").contains("[chat] Not enough room in the ship's holds for 6 units of cargo."));
            // Three matching offers put the same heading on the board three times, one for each
            // take.
            for (int i = 0; i < 3; i++) h.offer(Contract.Band.NEAR, "minecraft:overworld", 1504, 16, false);
            assertTrue(takeOffer(h, "A Long Letter (Near)").contains("[chat] Cargo loaded onto ship #1."));
            String second = takeOffer(h, "A Long Letter (Near)");
            assertTrue(second.contains("hold 1/4 used") && second.contains("[chat] Cargo loaded onto ship #1."), second);
            // Two crates fill the hold's two slots, though half its volume is free.
            String third = takeOffer(h, "A Long Letter (Near)");
            // After two crates the hold shows 2/4, yet one more unit is refused, because each
            // crate takes a slot of its own.
            assertTrue(third.contains("hold 2/4 used") && third.contains("[chat] Not enough room in the ship's holds for 1 units of cargo."), third);
        }
    }

    @Test
    void cargoBoundForAnotherDimensionStillShowsOnTheHud() {
        try (Harbour h = new Harbour()) {
            h.run(DRIVE_SHIP, "/hyperdrive board fame 60");
            h.offer(Contract.Band.CROSS, "minecraft:the_nether", 2490, 31, false);
            assertTrue(takeOffer(h, "(Crossing)").contains("[chat] Cargo loaded onto ship #1."));
            String aboard = h.run("sit 17 66 31", "tick 20", "screen");
            // The HUD shows the target's coordinates and names the Nether instead of a direction.
            assertTrue(aboard.contains("Target: 2490, 31") && aboard.contains("In the Nether"), aboard);
        }
    }

    /**
     * The offer sits for 3000 ticks before it is taken, yet the deadline counts from taking.
     */
    @Test
    void deadlinesRunFromTakingAndFailedContractsCostFame() {
        try (Harbour h = new Harbour()) {
            h.run(ERRAND_SHIP, "spawn minecraft:villager 6 65 24 minecraft:farmer", AT_TERMINAL, "use 0 65 16", "tick 2",
                "close", "tick 3000", "/hyperdrive board fame 1");
            h.awaitRequest();
            h.take(0);
            assertTrue(h.cargoToHand(9).contains("tooltip: Due in 9 min"), "an offer's age does not shorten it");
            // 12040 ticks is a little over ten minutes at twenty ticks a second, past the
            // nine-minute deadline. Fame falls from 1 to 0.
            String late = h.run("tick 12040");
            assertTrue(late.contains("[chat] Contract expired: First Run. Fame is now 0."), late);
            // A villager's own request lapses with its deadline too.
            assertFalse(h.interact(h.villagers(job("minecraft:farmer")).get(0)).contains("Personal Request"));
        }
    }

    /**
     * Each reading starts from no suspicion: standing in sight, then sneaking, then sneaking under
     * a stone block over the player's head, then standing under it. Each change gives a lower
     * figure than standing in the open.
     */
    @Test
    void suspicionRisesWhileSeenSlowerSneakingAndInTheDarkAndKeepsTheCargoFromHands() {
        try (Harbour h = new Harbour()) {
            // An inspector off its post looks one way (+z); the contraband's destination is here.
            h.run("spawn minecraft:villager 600.5 65 600.5 hyperdrive:inspector", "tp 600.5 65 605.5");
            contraband(h, 7L);
            says(suspicion(h), "疑い: 0.36");
            h.game.player().setShiftKeyDown(true);
            says(suspicion(h), "疑い: 0.16");
            h.run("setblock 600 67 605 minecraft:stone");
            says(suspicion(h), "疑い: 0.09");
            h.game.player().setShiftKeyDown(false);
            says(suspicion(h), "疑い: 0.20");

            // Nobody takes it in an inspector's sight; out of it, the suspicion earns the smuggler's advancement.
            h.run("spawn minecraft:villager 603.5 65 596.5", "tick 20");
            h.interact(h.villagers(Villager::hasGlowingTag).get(0));
            // From 602.5 65 602.5 the player is still in front of the inspector, so delivery is
            // refused.
            says(h.run("slot 28", "slot 0", "tp 602.5 65 602.5", "click Deliver", "tick 1"), "[chat] An inspector is watching. Not here, not now.");
            // At z 598 the player is behind the inspector, which stands at z 600.5 looking toward
            // +z, so delivery goes through.
            String smuggled = h.run("tp 605 65 598", "click Deliver", "tick 1");
            says(smuggled, "[chat] Delivered on time.");
            says(smuggled, "[advancement] hyperdrive:smuggle");

            // Caught with it, the cargo is seized unless dropped in time.
            h.run("close", "tp 600.5 65 605.5");
            contraband(h, 8L);
            // tickUntil waits up to 400 ticks for the catch line.
            String caught = h.tickUntil("[chat] Inspectors caught you with contraband!", 400);
            says(caught, "[chat] Fame: 0");
            // The seizure comes up to 1000 ticks later if the crate is not dropped, and afterwards
            // the hand is empty.
            String seized = h.tickUntil("[chat] The inspectors seized your contraband.", 1000);
            says(seized, "Inspection! Drop the contraband:");
            says(h.run("screen"), "hand: empty");
        }
    }

    /** Unofficial cargo bound for 600, 600 in the hand. */
    private static void contraband(Harbour h, long id) {
        // The crate goes into inventory slot 0. Each caller passes its own id, 7 and then 8, so
        // each crate carries its own contract.
        h.game.player().m_150109_().m_6836_(0, CargoItem.of(new ItemStack(ItemInit.CARGO.get()), new Contract(id,
            Contract.Band.NEAR, "minecraft:overworld", 600, 600, 20_000, new ResourceLocation("hyperdrive", "navicomputer"),
            1, null, "favour", true)));
    }

    /** Four inspections (20 ticks) from no suspicion, as the inspection report tells it. */
    private static String suspicion(Harbour h) {
        // Setting suspicion to 0 first means every reading measures only these 20 ticks, whatever
        // came before.
        return h.run("/hyperdrive suspicion 0", "tick 20", "/hyperdrive inspection");
    }

    private static void says(String out, String line) {
        // The full output goes into the failure message so a miss shows what the game said.
        assertTrue(out.contains(line), "expected " + line + " in:\n" + out);
    }

    /** Builds what the lines say, then opens the terminal: what it says. */
    private static String terminal(Harbour h, String build) {
        // Closing first shuts any open screen before the build, which may hold several lines.
        return h.run("close", build, "use 0 65 16", "tick 2");
    }

    /** Opens the terminal, reads the offer headed {@code title}, accepts it and loads it onto the first ship. */
    private static String takeOffer(Harbour h, String title) {
        // The terminal is reopened each time, so the picker shows the hold as it now is. The
        // accept output is joined with the Load output so callers can check the hold line and the
        // chat together.
        String board = h.run("close", AT_TERMINAL, "use 0 65 16", "tick 2", "screen");
        h.click("Read", Harbour.row(board, title));
        return h.accept() + h.run("click Load", "tick 1");
    }
}
