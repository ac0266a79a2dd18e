/*
 * Runs whole jumps in a started game through a Voyage fixture, sending the same action lines a
 * player's clicks would make (console, Jump, lever, Warp out). Each test then checks what the game
 * printed (chat, action bar, advancements, sounds, boss bars, screen listings) together with the
 * ship state read from v.state(), v.core() and v.position(). The phase is meant to step from IDLE
 * through PLOT, SPOOL, ACCEL and TUNNEL back to IDLE. Every wait is a tickUntil with a tick budget
 * that stops once its marker text has been printed, and the assertions after it rely on that wait
 * having reached its marker. Each Voyage sits in try-with-resources, so its game stops even when
 * an assertion fails.
 */
package com.talvelix.hyperdrive.jump;

import static com.talvelix.hyperdrive.jump.Voyage.CONSOLE;
import static com.talvelix.hyperdrive.jump.Voyage.LEVER;
import static com.talvelix.hyperdrive.jump.Voyage.SEAT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvelix.hyperdrive.blockentity.HyperdriveCoreBlockEntity;
import com.talvelix.hyperdrive.ship.HyperdriveAttachment;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;
import org.joml.Vector3d;

/** The jump jobs run from the seat as a player runs them, through the console, the lever and the void. */
class JumpJobsTest {

    /**
     * The fuel count starts at 64, the same figure the abort test below checks before any fuel is
     * spent.
     */
    @Test
    void aJumpInOneDimensionRunsFromTheConsoleToItsDestination() {
        try (Voyage v = new Voyage()) {
            v.run("use " + v.at(CONSOLE));
            v.dest(0, 151, -400);
            // Twelve ticks let the console's quiet route check answer; only after that does
            // Voyage.preview() hold the cost, here 1 for 400 blocks.
            v.run("tick 12");
            assertEquals(1, Voyage.preview(), "the quiet route check marks the fuel it would cost");

            // Jump closes the console ("screen: none") and the HUD shows plotting progress
            // instead, so the check looks for both in one listing.
            String plot = v.run("click Jump", "tick 2", "screen");
            assertTrue(plot.contains("[chat] Plotting the route...") && plot.contains("[advancement] hyperdrive:ready"), plot);
            assertTrue(plot.contains("screen: none") && plot.contains("Plotting route: "), plot);
            assertEquals(JumpPhase.PLOT, v.state().getPhase());
            // The plot must finish within 200 ticks, polled 20 at a time; a finished plot leaves
            // the phase at SPOOL with the thrusters' plumes drawn.
            v.tickUntil("[actionbar] Route ready. Pull the lever to jump.", 200);
            assertEquals(JumpPhase.SPOOL, v.state().getPhase());
            String spool = v.run("screen");
            assertTrue(spool.contains("Route plotted"), spool);
            assertTrue(spool.matches("(?s).*drawn:.* hyperdrive_starline \\d+.*"), "the thrusters' plumes burn: " + spool);

            assertTrue(v.run("use " + v.at(LEVER)).contains("[advancement] hyperdrive:lever"));
            // The console is opened again so that later screen listings show its tunnel controls,
            // such as the Warp out button.
            v.run("use " + v.at(CONSOLE));
            String tunnel = v.tickUntil("[advancement] hyperdrive:jump", 120) + v.run("screen");
            assertEquals(JumpPhase.TUNNEL, v.state().getPhase());
            // Entering the tunnel moves the ship far above its start, so y above 4000 shows the
            // ship itself is in the void.
            assertTrue(v.position().y() > 4000, "the void is high above: " + v.position());
            assertTrue(tunnel.contains("button \"Warp out\"") && tunnel.contains("inactive") && tunnel.contains("Transit: "), tunnel);
            // Spending happens at the lever, before the tunnel: 64 becomes 63, which matches the
            // preview of 1.
            assertEquals(63, v.core().fuelCount(), "fuel is spent when the run-up starts");

            v.tickUntil("Push the lever to warp out.", 600);
            assertTrue(v.run("screen").contains("Destination ready. Warp out."));
            // Warp out is clicked only after "Destination ready" appears; before that the listing
            // above shows the button as inactive.
            String out = v.run("click Warp out") + v.tickUntil("[advancement] hyperdrive:arrive", 100);
            assertTrue(out.contains("[sound] hyperdrive:warp_out_lead"), out);
            assertTrue(out.contains("[advancement] hyperdrive:arrive/minecraft/overworld"), out);
            assertEquals(JumpPhase.IDLE, v.state().getPhase());
            // The destination 0, 151, -400 lands at the block centre, offset by 0.5 on each axis,
            // and must match to within 1e-6.
            assertTrue(v.position().distance(0.5, 151.5, -399.5) < 1e-6, "arrived at " + v.position());

            HyperdriveCoreBlockEntity core = v.core();
            // The five part slots each take one point of wear (damage value 1) from a single jump.
            for (int slot = 0; slot < 5; slot++) assertEquals(1, core.part(slot).m_41773_(), "wear of part " + slot);
            assertCooling(v.state());
            assertTrue(v.run("screen").contains("Cooling down: "));

            // The ship's state is saved with the ship and read back after a restart.
            v.run("restart");
            // The same cooling state and fuel count are read back after the restart, so both are
            // kept across it.
            assertCooling(v.state());
            assertEquals(63, v.core().fuelCount());
        }
    }

    /**
     * The state after exactly one jump: one jump counted, a 600-tick cooldown, a recorded jump
     * tick and a known bow, which the thrusters supply.
     */
    private static void assertCooling(HyperdriveAttachment state) {
        assertEquals(1, state.getJumpCount());
        assertEquals(600, state.getCooldownTicks(), "a whole horizontal booster cuts the cooldown to 30 s");
        assertTrue(state.getLastJumpAt() > 0);
        assertTrue(state.isBowKnown());
    }

    @Test
    void toTheNetherAndBackWithTheCrewAndALooseEntity() {
        try (Voyage v = new Voyage()) {
            // The console offers the dimensions the player has been in: here, only the overworld yet.
            v.run("use " + v.at(CONSOLE));
            // The dimension button cycles on each click: This dimension, then To overworld, then,
            // once the nether has been visited, To the_nether.
            assertTrue(v.run("click This dimension").contains("hyperdrive:console_click"));
            assertTrue(v.run("click To overworld", "screen").contains("button \"This dimension\""));
            // The quick visit to the nether adds it to the console's list; the armor stand spawned
            // on the deck is the loose entity that must travel with the ship.
            v.run("close", "tp 0 70 0 nether", "tp 0.5 65 0.5 overworld", "sit " + SEAT, "spawn minecraft:armor_stand -1 66 3",
                "use " + v.at(CONSOLE), "click This dimension", "click To overworld");
            assertTrue(v.run("screen").contains("button \"To the_nether\""));

            // Y 51 is the nether's floor plus the ship's lift, the same figure the cargo listing
            // gives for a nether destination.
            v.dest(0, 51, -50);
            String jump = v.run("tick 12", "click Jump") + v.tickUntil("Pull the lever", 300);
            assertTrue(jump.contains("[chat] Plotting the route..."), jump);
            v.run("use " + v.at(LEVER));
            v.tickUntil("[advancement] hyperdrive:jump", 120);
            v.run("tick 45");
            // The ship's chunk claim moves to the nether along with the player.
            assertEquals("minecraft:dimension:minecraft:the_nether", v.ship().getChunkClaimDimension());
            assertEquals("minecraft:the_nether", v.game.player().m_9236_().m_46472_().m_135782_().toString());
            // Changing level takes the crew off their seats, as a portal does; they sit down again to warp out.
            String seated = v.run("sit " + v.at(SEAT)) + v.tickUntil("Push the lever to warp out.", 1200);
            String out = v.run("use " + v.at(LEVER)) + v.tickUntil("[advancement] hyperdrive:arrive", 100);
            assertTrue(out.contains("[advancement] hyperdrive:cross") && out.contains("arrive/minecraft/the_nether"), seated + out);
            assertTrue(v.position().distance(0.5, 51.5, -49.5) < 1e-6, "arrived at " + v.position());
            // m_20159_ is true here only if the player rides the seat at arrival.
            assertTrue(v.game.player().m_20159_(), "the crew arrives seated");
            AABB deck = new AABB(-3, 50, -53, 3, 54, -46);
            assertEquals(1, v.game.player().m_284548_().m_6249_(null, deck, e -> e instanceof ArmorStand).size(),
                "the armor stand came along");
            // Starting from 64, ten units were spent: the crossing is billed as 10 000 blocks, not
            // by the short distance dialled.
            assertEquals(10, 64 - v.core().fuelCount(), "a crossing is billed as 10 000 blocks");

            // Back home: the overworld's console destination, and the overworld's dimension list.
            v.run("use " + v.at(CONSOLE), "click To the_nether", "click This dimension");
            v.dest(0, 151, -100);
            v.run("tick 12", "click Jump");
            v.tickUntil("Pull the lever", 300);
            v.run("use " + v.at(LEVER));
            // This leg waits for the tunnel-entry sound to mark that the jump has started.
            v.tickUntil("[sound] hyperdrive:tunnel_enter", 120);
            v.run("tick 45");
            v.run("sit " + v.at(SEAT));
            v.tickUntil("Push the lever to warp out.", 1200);
            v.run("use " + v.at(LEVER));
            v.tickUntil("[advancement] hyperdrive:arrive/minecraft/overworld", 100);
            assertEquals("minecraft:dimension:minecraft:overworld", v.ship().getChunkClaimDimension());
            // The damper's wear from the way out lets the landing drift a little.
            assertTrue(v.position().distance(0.5, 151.5, -99.5) < 3, "home at " + v.position());
            Entity stand = v.game.player().m_284548_().m_6249_(null, new AABB(-3, 150, -103, 3, 154, -96),
                e -> e instanceof ArmorStand).stream().findFirst().orElse(null);
            assertTrue(stand != null, "the armor stand came home");
        }
    }

    @Test
    void aPlotCanBeAbortedUntilTheLeverIsPulled() {
        // Aborting during the plot must leave no trace: the ship is still at its start and all 64
        // fuel is kept.
        try (Voyage v = new Voyage()) {
            v.jump(0, 151, -400);
            String abort = v.run("tick 5", "use " + v.at(CONSOLE), "click Cancel plot");
            assertTrue(abort.contains("[sound] hyperdrive:jump_abort") && abort.contains("[chat] Jump aborted: Plot cancelled."), abort);
            assertEquals(JumpPhase.IDLE, v.state().getPhase());
            assertTrue(v.position().distance(0.5, 66.5, 3.5) < 1e-6);
            assertEquals(64, v.core().fuelCount());

            // One tick after the abort, Jump works again from the still-open console.
            String again = v.run("tick 1", "click Jump");
            assertTrue(again.contains("[chat] Plotting the route..."), again);
            v.tickUntil("Pull the lever", 200);
            // Once the lever is pulled, Cancel plot is refused in chat, and 15 ticks later the
            // phase is ACCEL with the button listed as inactive.
            String late = v.run("use " + v.at(LEVER), "use " + v.at(CONSOLE), "tick 1", "click Cancel plot");
            assertTrue(late.contains("[chat] Too late to cancel."), late);
            String underway = v.run("tick 15", "screen");
            assertEquals(JumpPhase.ACCEL, v.state().getPhase());
            assertTrue(underway.matches("(?s).*button \"Cancel plot\" at \\S+ \\S+ inactive.*"), underway);
        }
    }

    @Test
    void aBlockedArrivalIsRefusedAndTheConsoleOffersAClearPlace() {
        // The stone box fills the space around the destination, so the refusal names Stone as the
        // block in the way.
        try (Voyage v = new Voyage()) {
            // The click judges the corridor only when its chunks load within the tick's budget; else plotting does.
            String refused = v.tickUntil(v.run("fill -3 148 -125 3 154 -115 minecraft:stone") + v.jump(0, 151, -120),
                "Route blocked: Stone in the way at ", 200);
            // The route search finds the nearest clear place (up one ship height and its margin) and jumps there itself.
            v.tickUntil(refused, "[chat] Clear route found. Jumping to 0, 162, -120.", 200);
            String offer = v.run("use " + v.at(CONSOLE), "screen");
            // The console offers the clear place as a button labelled with its coordinates and the
            // rise, 162 - 151 = 11 up; clicking it copies those values into the fields.
            assertTrue(offer.contains("button \"0, 162, -120: 11 up\""), offer);
            v.run("click 0, 162, -120: 11 up");
            assertEquals("0 162 -120", v.field(0) + " " + v.field(1) + " " + v.field(2));
        }
    }

    @Test
    void raidersInTheTunnelAreBeatenOffOrOverrunTheShip() {
        try (Voyage v = new Voyage()) {
            // Interdiction is switched on with the command before the jump, so a raid can come
            // while in the tunnel.
            v.run("/hyperdrive interdiction true");
            v.jump(0, 151, -400);
            v.tickUntil("Pull the lever", 200);
            v.run("use " + v.at(LEVER));
            String raid = v.tickUntil("[bossbar] Interdiction: raiders aboard 1.00", 600);
            assertTrue(raid.contains("[sound] hyperdrive:jump_abort"), raid);
            // Raiders are counted as Mobs in a box around the deck high in the void, near z -94 on
            // the way to -400.
            var raiders = v.game.player().m_284548_().m_6249_(null, new AABB(-5, 4060, -100, 5, 4075, -88),
                e -> e instanceof net.minecraft.world.entity.Mob);
            assertEquals(3, raiders.size(), "three raiders for a 25-block deck");
            // Killing two of the three drops the boss bar to 1/3 = 0.33; killing the last ends the
            // raid, removes the bar, and leaves the ship in TUNNEL.
            for (Entity raider : raiders.subList(1, 3)) v.run("kill " + raider.m_19879_());
            assertTrue(v.run("tick 1").contains("raiders aboard 0.33"));
            String cleared = v.run("kill " + raiders.get(0).m_19879_(), "tick 1");
            assertTrue(cleared.contains("[chat] Interdiction beaten off. The tunnel is clear.")
                && cleared.contains("[bossbar] Interdiction: raiders aboard removed"), cleared);
            assertEquals(JumpPhase.TUNNEL, v.state().getPhase());
        }
        // Overrun on the way to another dimension: the drive that took the crossing takes the damage.
        try (Voyage v = new Voyage(16, "tp 0 70 0 nether", "tp 0.5 65 0.5 overworld")) {
            v.run("/hyperdrive interdiction true", "use " + v.at(CONSOLE), "click This dimension", "click To overworld");
            v.dest(0, 51, -50);
            v.run("tick 12", "click Jump");
            v.tickUntil("Pull the lever", 300);
            v.run("use " + v.at(LEVER));
            // The overrun may take up to 1600 ticks to come; the arrival that follows is awaited
            // separately.
            String lost = v.tickUntil("[chat] The raiders overran the ship. The drive and the cargo took damage.", 1600)
                + v.tickUntil("[advancement] hyperdrive:arrive", 100);
            assertTrue(lost.contains("[bossbar] Interdiction: raiders aboard removed"), lost);
            assertEquals("minecraft:dimension:minecraft:the_nether", v.ship().getChunkClaimDimension());
            // 1 for the jump and 3 for the raid, on each standard part (the motivator: 1 + 1 for the crossing).
            assertEquals(4, v.core().part(HyperdriveCoreBlockEntity.SLOT_ALLUVIAL_DAMPER).m_41773_());
            assertEquals(5, v.core().part(HyperdriveCoreBlockEntity.SLOT_MOTIVATOR).m_41773_());
        }
    }

    @Test
    void aPlayerWhoLeavesInTheTunnelComesBackAboardAndAStoppedServerSetsTheShipDown() {
        try (Voyage v = new Voyage()) {
            v.jump(0, 151, -400);
            v.tickUntil("Pull the lever", 200);
            v.run("use " + v.at(LEVER));
            v.tickUntil("[advancement] hyperdrive:jump", 120);
            // A relog while in the tunnel is expected to print the pulled-back-aboard message.
            String back = v.run("relog");
            assertTrue(back.contains("[chat] You were pulled back aboard your ship."), back);
            var p = v.game.player();
            // The player reappears within one block of the point three blocks above the ship's
            // position, on top of the hull.
            assertTrue(new Vector3d(v.position()).add(0, 3, 0).distance(p.m_20185_(), p.m_20186_(), p.m_20189_()) < 1.0,
                "on the hull's top: " + p.m_20182_());
            assertEquals(JumpPhase.TUNNEL, v.state().getPhase());

            String restart = v.run("restart");
            // After a restart the tunnel is not resumed: the ship comes down below y 100, the
            // phase is IDLE, and no error follows in the next 20 ticks.
            assertTrue(v.position().y() < 100, "set down below its void point: " + v.position());
            assertEquals(JumpPhase.IDLE, v.state().getPhase());
            assertTrue(restart.contains("[chat] You were pulled back aboard your ship."), restart);
            assertFalse(v.run("tick 20").contains("[error]"));
        }
    }
}
