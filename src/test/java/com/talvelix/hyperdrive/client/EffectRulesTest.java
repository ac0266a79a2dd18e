package com.talvelix.hyperdrive.client;

import static com.talvelix.hyperdrive.client.ClientRuns.drawn;
import static com.talvelix.hyperdrive.client.ClientRuns.holds;
import static com.talvelix.hyperdrive.client.ClientRuns.lacks;
import static com.talvelix.hyperdrive.client.ClientRuns.sounds;
import static com.talvelix.hyperdrive.client.ClientRuns.view;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvelix.hyperdrive.jump.JumpPhase;
import com.talvelix.hyperdrive.network.JumpStatePacket;
import com.talvelix.hyperdrive.network.PreparationProgressPacket;

import host.Game;

import java.util.List;

import journeymap.client.JourneymapClient;
import journeymap.client.ui.UIManager;

import net.minecraft.client.CloudStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The rules the client effects keep, fed with the server's packets as their handlers pass them on (ship #77, not loaded
 * here, so the effects centre on the camera), in a running game.
 */
class EffectRulesTest {
    private final Game game = Game.start();

    @AfterEach
    void stop() {
        game.stop();
    }

    private static void state(long ship, JumpPhase phase, int length, int elapsed, boolean aboard) {
        JumpEffects.onJumpState(new JumpStatePacket(ship, phase, length, elapsed, 0, aboard, 1f, 0f, 0f));
    }

    @Test
    void aPhaseLeftWithoutNewsEndsAfterThriceItsLengthAndOnlyOwnShipNewsTouchesIt() {
        state(77, JumpPhase.ACCEL, 20, 0, true);
        assertTrue(view(game.run("tick 10", "screen"))[2] > 1.1f);
        // Another ship's jump seen from outside leaves our own effect running.
        state(78, JumpPhase.ACCEL, 20, 0, false);
        String full = game.run("tick 50", "screen");
        assertTrue(drawn(full, "hyperdrive_void_shell") == 3072 && view(full)[3] == 0f, full);
        // Tick 61 is past 3 x 20: the stuck ACCEL is dropped (the view widens back a tick later, as the game computes it first).
        String after = game.run("tick", "screen");
        assertTrue(after.contains("drawn:\n") && view(after)[3] == 0.7f, after);
        assertEquals(1f, view(game.run("tick", "screen"))[2]);

        // Our ship reported as jumping without us (we left it) ends our effect at once.
        state(77, JumpPhase.TUNNEL, 0, 0, true);
        assertEquals(3072, drawn(game.run("screen"), "hyperdrive_void_shell"));
        state(77, JumpPhase.TUNNEL, 0, 5, false);
        assertEquals(0, drawn(game.run("screen"), "hyperdrive_void_shell"));
    }

    @Test
    void thePlotGaugeTakesOnlyItsShipsClampedProgressAndLapsesAfterSilence() {
        state(77, JumpPhase.PLOT, 20, 0, true);
        holds(game.run("screen"), ": Plotting route: 0%");
        JumpEffects.onPreparationProgress(new PreparationProgressPacket(77, 40));
        JumpEffects.onPreparationProgress(new PreparationProgressPacket(78, 90));
        holds(game.run("screen"), ": Plotting route: 40%");
        JumpEffects.onPreparationProgress(new PreparationProgressPacket(77, 150));
        holds(game.run("tick 660", "screen"), ": Route plotted");
        lacks(game.run("tick", "screen"), "Route plotted", "Plotting route");
        // SPOOL starts the gauge at 95% until the server says more.
        state(77, JumpPhase.SPOOL, 52, 0, true);
        holds(game.run("screen"), ": Plotting route: 95%");
    }

    @Test
    void soundsFollowWhoHearsThemAndWhereThePhaseIsJoined() {
        state(77, JumpPhase.PLOT, 40, 0, true);
        assertEquals(List.of("hyperdrive:console_click", "hyperdrive:console_click"), sounds(game.run("tick 28")));
        state(77, JumpPhase.DONE, 0, 0, true);
        state(78, JumpPhase.PLOT, 40, 0, false);
        assertEquals(List.of(), sounds(game.run("tick 28")));
        // Joined mid-spool: silent; from its start: the spool; joined mid-tunnel: the loop without the entry sound.
        assertEquals(List.of(), sounds(Game.capture(() -> state(77, JumpPhase.SPOOL, 52, 10, true))));
        assertEquals(List.of("hyperdrive:charge_spool"), sounds(Game.capture(() -> state(77, JumpPhase.SPOOL, 52, 0, true))));
        assertEquals(List.of("hyperdrive:void_ambience"), sounds(Game.capture(() -> state(77, JumpPhase.TUNNEL, 0, 40, true))));
        // An outsider hears the distant spool and nothing of the tunnel.
        assertEquals(List.of("hyperdrive:spool_distant"), sounds(Game.capture(() -> state(79, JumpPhase.SPOOL, 52, 0, false))));
        assertEquals(List.of(), sounds(Game.capture(() -> state(79, JumpPhase.TUNNEL, 0, 0, false))));
    }

    @Test
    void theBlackoutKeepsTheMinimapOffThroughTheTunnelAndGivesBackOnlyWhatItTook() {
        UIManager map = UIManager.INSTANCE;
        JourneymapClient.WaypointProperties waypoints = JourneymapClient.getInstance().getWaypointProperties();
        state(77, JumpPhase.TUNNEL, 0, 0, true);
        assertFalse(map.isMiniMapEnabled());
        // Switched back on by the player during the tunnel: off again on the next tick, and so are the beacons.
        map.setMiniMapEnabled(true);
        waypoints.showBeacons.set(true);
        game.run("tick");
        assertFalse(map.isMiniMapEnabled() || waypoints.showBeacons.get());
        state(77, JumpPhase.DECEL, 40, 0, true);
        assertTrue(map.isMiniMapEnabled() && waypoints.showBeacons.get() && waypoints.showNames.get());

        // A minimap and names the player had switched off stay off after the next tunnel.
        map.setMiniMapEnabled(false);
        waypoints.showNames.set(false);
        state(77, JumpPhase.TUNNEL, 0, 0, true);
        state(77, JumpPhase.DECEL, 40, 0, true);
        assertTrue(!map.isMiniMapEnabled() && !waypoints.showNames.get() && waypoints.showBeacons.get());
        map.setMiniMapEnabled(true);
        waypoints.showNames.set(true);
    }

    @Test
    void cloudsAreHeldOffWhileTheVoidIsClosedAndGivenBackWhenItOpensOrOnLogout() {
        Options options = Minecraft.m_91087_().f_91066_;
        state(77, JumpPhase.TUNNEL, 0, 0, true);
        game.run("tick");
        assertEquals(CloudStatus.OFF, options.m_92174_());
        state(77, JumpPhase.DECEL, 40, 0, true);
        game.run("tick");
        assertEquals(CloudStatus.FANCY, options.m_92174_());
        state(77, JumpPhase.TUNNEL, 0, 0, true);
        game.run("tick", "relog");
        assertEquals(CloudStatus.FANCY, options.m_92174_());
    }

    @Test
    void theShroudSweepsAlongTheTravelAxisClosingAheadFirstAndClearingAheadFirst() {
        // Closing, half way: ahead covered, behind clear; clearing, half way: the other way round.
        assertEquals(1f, VoidSpaceRenderer.sweep(1f, 0.5f, false));
        assertEquals(0f, VoidSpaceRenderer.sweep(-1f, 0.5f, false));
        assertEquals(0f, VoidSpaceRenderer.sweep(1f, 0.5f, true));
        assertEquals(1f, VoidSpaceRenderer.sweep(-1f, 0.5f, true));
        // Fully closed and fully open are exact everywhere, in both directions.
        for (float axial : new float[] {-1f, 0f, 1f}) {
            for (boolean clearing : new boolean[] {false, true}) {
                assertEquals(1f, VoidSpaceRenderer.sweep(axial, 1f, clearing));
                assertEquals(0f, VoidSpaceRenderer.sweep(axial, 0f, clearing));
            }
        }
    }
}
