package com.talvelix.hyperdrive.client;

import static com.talvelix.hyperdrive.client.ClientRuns.drawn;
import static com.talvelix.hyperdrive.client.ClientRuns.holds;
import static com.talvelix.hyperdrive.client.ClientRuns.lacks;
import static com.talvelix.hyperdrive.client.ClientRuns.sounds;
import static com.talvelix.hyperdrive.client.ClientRuns.view;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Game;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * One delivery flown by jump, seen from the seat: an errand loaded at village A's terminal onto a courier ship, a drive
 * fitted, a jump to village B 320 blocks east (arriving 30 blocks above the recipient), then the HUD after a relog.
 * Each stage's output is kept and the tests read it.
 */
class AboardJumpTest {
    private static Game game;
    private static String loaded, plotting, spool, accel, tunnel, decel, arrived, relogged;

    @BeforeAll
    static void fly() {
        game = Game.start();
        List<String> setUp = new ArrayList<>(List.of("/hyperdrive interdiction false", "fill -20 64 -10 28 64 44 minecraft:stone",
            "fill 296 64 -24 344 64 32 minecraft:stone", "village 4 65 20", "village 328 65 8", "tick 200",
            "fill 8 65 28 12 65 32 minecraft:smooth_basalt", "setblock 11 66 30 minecraft:polished_blackstone_brick_stairs west",
            "setblock 9 66 28 hyperdrive:cargo_hold", "setblock 9 66 32 hyperdrive:cargo_hold", "ship 8 65 28 12 66 32",
            "tp 1.5 65 14.5", "use 0 65 16", "tick 2", "click Read", "click Next", "click Next", "click Accept", "tick 1", "click Load",
            // The drive: bow east, the lever beside the console; the errand board offers nothing to a ship with a drive.
            "setblock 10 66 30 hyperdrive:hyperdrive_core east", "setblock 12 66 30 hyperdrive:nav_console west",
            "setblock 12 66 29 hyperdrive:hyperdrive_lever west", "setblock 8 66 29 hyperdrive:thruster east",
            "setblock 8 66 31 hyperdrive:thruster east", "sit 11 66 30", "use 10 66 30"));
        // The terminal handed over the manual, so the parts go through hotbar slot 1.
        setUp.addAll(ClientRuns.fitCore(1));
        holds(ClientRuns.run(game, setUp), "[chat] Cargo loaded onto ship #1.");
        loaded = game.run("tick 25", "screen");
        plotting = ClientRuns.run(game, ClientRuns.plot("12 66 30", 328, 95, 8)) + game.run("tick 5", "screen");
        spool = ClientRuns.pullWhenReady(game, "use 12 66 29");
        accel = game.run("tick 30", "screen");
        tunnel = game.run("tick 30", "screen", "tick", "screen", "tick", "screen");
        ClientRuns.tickUntil(game, "Destination ready", 20, 600);
        decel = game.run(ClientRuns.useOnShip(game, 1, 4, 1, 1), "tick 16", "screen");
        arrived = game.run("tick 60", "screen");
        relogged = game.run("relog", "tick 25", "screen");
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    @Test
    void eachLayerSoundAndViewChangeComesInItsPhaseAndStopsAfter() {
        holds(spool, "[sound] hyperdrive:charge_spool", "Route ready.");
        // ACCEL past its middle: wider view, the starline streaks (13,800 ribbons) and the plumes, no void yet.
        float[] a = view(accel);
        assertTrue(a[2] > 1.1f && drawn(accel, "hyperdrive_starline") > 55_000 && drawn(accel, "hyperdrive_void_shell") == 0
            && drawn(accel, "hyperdrive_core_glow") > 0, accel);
        // TUNNEL: the closed shell (32 bands x 24 quads), black fog, the tube instead of the streaks, a shaking camera.
        float[] t = view(tunnel);
        assertEquals(3072, drawn(tunnel, "hyperdrive_void_shell"), tunnel);
        assertTrue(t[2] == 1f && t[3] == 0f && t[5] == 0f && ClientRuns.shake(tunnel) > 0.05f, tunnel);
        assertTrue(drawn(tunnel, "hyperdrive_starline") > 40_000 && drawn(tunnel, "hyperdrive_starline") < 55_000, tunnel);
        assertEquals(List.of("hyperdrive:accel_loop", "hyperdrive:tunnel_enter", "hyperdrive:void_ambience"),
            sounds(accel + tunnel), accel + tunnel);
        // DECEL: warned, narrowed view, the void clearing.
        holds(decel, "[sound] hyperdrive:warp_out_lead");
        assertTrue(view(decel)[2] < 1f, decel);
        // Arrived: nothing of the jump is drawn and the view is the sky's again.
        float[] d = view(arrived);
        assertTrue(d[2] == 1f && d[3] == 0.7f && drawn(arrived, "hyperdrive_void_shell") + drawn(arrived, "hyperdrive_void_veil")
            + drawn(arrived, "hyperdrive_core_glow") == 0 && drawn(arrived, "hyperdrive_starline") < 100, arrived);
    }

    @Test
    void journeyMapIsBlackedOutForTheTunnelOnly() {
        lacks(plotting + spool + accel, "[journeymap]");
        holds(tunnel, "[journeymap] minimap hidden", "[journeymap] waypoint beacons hidden", "[journeymap] waypoint names hidden");
        holds(decel, "[journeymap] minimap shown", "[journeymap] waypoint beacons shown", "[journeymap] waypoint names shown");
    }

    @Test
    void theHudsShowTheHoldThePlotTheTransitAndTheRecipient() {
        holds(loaded, "hud 10,10: Cargo", "hud 10,20: Here: 11, 30", "hud 10,30: Target: 320, 0", "hud 10,40: 310 blocks E");
        holds(plotting, ": Plotting route: ");
        holds(tunnel, "hud 10,20: In the void", ": Transit: ");
        lacks(tunnel, "Target: ");
        // Berthed 30 blocks above the recipient: the approach hint, the marker over the broker and its crate icon.
        holds(arrived, "hud 10,20: Here: 329, 8", ": 13 blocks NW", ": Bring the ship within 20 blocks of the recipient's height.",
            " items 1");
        assertTrue(drawn(arrived, "hyperdrive_starline") >= 8 && drawn(arrived, "hyperdrive_starline") % 8 == 0, arrived);
    }

    @Test
    void aRelogDropsTheHoldPanelTheServerNoLongerSends() {
        // After the relog the player stands; the server sends no empty hold, so a kept panel would stay up for good.
        lacks(relogged, "hud 10,10: Cargo");
    }
}
