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

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A jump watched from outside, the debug bursts, and a raider's ripple seen from aboard. */
class OutsideJumpTest {
    private final Game game = Game.start();

    @AfterEach
    void stop() {
        game.stop();
    }

    @Test
    void anOutsiderSeesTheSpoolDimmingAndBothBurstsAndALogoutClearsWhatItShowed() {
        List<String> lines = new ArrayList<>(ClientRuns.jumpShip());
        // The player sits on a one-block ship of its own, west of the jump ship and within reach of its console.
        lines.addAll(List.of("setblock -7 65 3 minecraft:smooth_basalt", "setblock -7 66 3 minecraft:polished_blackstone_brick_stairs east",
            "ship -7 65 3 -7 66 3", "sit -7 66 3"));
        lines.addAll(ClientRuns.plot("0 66 2", 200, 80, -300));
        holds(ClientRuns.run(game, lines), "[chat] Plotting the route...");
        String spool = ClientRuns.pullWhenReady(game, "use 1 66 2");
        // No console clicks while plotting and the distant spool sound: those are for the crew.
        assertEquals(List.of("hyperdrive:spool_distant"), sounds(spool), spool);
        String accel = game.run("tick 40", "screen");
        float[] v = view(accel);
        // Outside: the fog darkens, the plumes and the core glow show, but no void, no wider view and no shake.
        assertTrue(v[3] < 0.5f && v[2] == 1f && v[0] == 0f && v[1] == 0f, accel);
        assertTrue(drawn(accel, "hyperdrive_starline") > 0 && drawn(accel, "hyperdrive_core_glow") > 0
            && drawn(accel, "hyperdrive_void_shell") == 0, accel);
        holds(accel, "[sound] hyperdrive:accel_loop");

        String relogged = game.run("relog", "screen");
        assertTrue(view(relogged)[3] == 0.7f && relogged.contains("drawn:\n"), relogged);

        String departed = ClientRuns.tickUntil(game, "[sound] hyperdrive:burst_departure", 5, 60);
        lacks(departed, "[journeymap]", "tunnel_enter", "void_ambience");
        // Warped out from the lever once the destination is ready (the crew's notices do not reach an outsider).
        String lever = ClientRuns.useOnShip(game, 1, 3, 1, 0);
        StringBuilder waited = new StringBuilder(game.run("sit -7 66 3", "tick 380"));
        for (int t = 0; !waited.toString().contains("[sound] hyperdrive:burst_arrival") && t < 300; t += 10) {
            waited.append(game.run(lever, "tick 10"));
        }
        lacks(waited.toString(), "warp_out_lead", "[journeymap]");
        String arrival = game.run("screen");
        assertTrue(waited.toString().contains("[sound] hyperdrive:burst_arrival") && view(arrival)[3] < 0.7f, waited + arrival);
        String after = game.run("tick 80", "screen");
        assertTrue(view(after)[3] == 0.7f && after.contains("drawn:\n"), after);
    }

    @Test
    void aDebugBurstDrawsAndDimsForItsSpanAndAnArrivalIsHeardLate() {
        String out = game.run("/hyperdrive burst false", "screen");
        holds(out, "[sound] hyperdrive:burst_departure");
        assertTrue(drawn(out, "hyperdrive_starline") > 0 && view(out)[3] < 0.4f, out);
        String later = game.run("tick 65", "screen");
        assertTrue(later.contains("drawn:\n") && view(later)[3] == 0.7f, later);
        // An arrival burst: the rings play at once, the sound three ticks later.
        String arrival = game.run("/hyperdrive burst true", "tick 2");
        lacks(arrival, "[sound]");
        holds(game.run("tick"), "[sound] hyperdrive:burst_arrival");
    }

    @Test
    void aRaiderBoardingInTheTunnelComesWithARipple() {
        List<String> lines = new ArrayList<>(ClientRuns.jumpShip());
        lines.add("/hyperdrive interdiction true");
        lines.add("sit 0 66 3");
        lines.addAll(ClientRuns.plot("0 66 2", 200, 80, -300));
        ClientRuns.run(game, lines);
        ClientRuns.pullWhenReady(game, "use 1 66 2");
        game.run("tick 60");
        int tube = drawn(game.run("screen"), "hyperdrive_starline");
        String out = ClientRuns.tickUntil(game, "[bossbar] Interdiction", 5, 600);
        String frame = out.substring(out.lastIndexOf("> screen"));
        // Each raider's ring: 32 quads, drawn over the tube for 14 ticks.
        assertTrue(drawn(frame, "hyperdrive_starline") > tube && (drawn(frame, "hyperdrive_starline") - tube) % 128 == 0, out);
        assertEquals(tube, drawn(game.run("tick 15", "screen"), "hyperdrive_starline"));
        game.run("/hyperdrive interdiction false");
    }
}
