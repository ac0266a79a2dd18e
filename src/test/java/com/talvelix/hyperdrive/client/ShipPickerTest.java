/*
 * Drives a running game through accepting an errand at a village terminal and checks the ship
 * picker that opens next, with two berthed ships. The test reads the picker's text and the camera
 * view after each click: Next cycles ship #1, #2 and back to #1, while Cancel and Load each close
 * the screen and return the view to yaw 0, pitch 0. Each test gets its own game, stopped after it.
 */
package com.talvelix.hyperdrive.client;

import static com.talvelix.hyperdrive.client.ClientRuns.holds;
import static com.talvelix.hyperdrive.client.ClientRuns.lacks;
import static com.talvelix.hyperdrive.client.ClientRuns.view;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Game;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The ship picker an accepted errand opens, with two berthed ships: next, cancel, then load, and the camera each time. */
class ShipPickerTest {
    private final Game game = Game.start();

    @AfterEach
    void stop() {
        game.stop();
    }

    /**
     * Walks to the terminal, pages through the errand and accepts it, then returns the frame with
     * the picker open; it is called twice so Load can be tried after Cancel closed the first
     * picker.
     */
    private String accept() {
        return game.run("tp 1.5 65 14.5", "use 0 65 16", "tick 2", "click Read", "click Next", "click Next", "click Accept",
            "tick 1", "screen");
    }

    @Test
    void nextCyclesTheShipsWithTheCameraCancelAndLoadBothGiveTheCameraBack() {
        // Ship #1 gets one cargo hold and ship #2 two, which the picker reports as hold 0/4 and
        // 0/8, so the hold size tells which ship is on screen.
        game.run("fill -20 64 -10 28 64 44 minecraft:stone", "fill 296 64 -24 344 64 32 minecraft:stone", "village 4 65 20",
            "village 328 65 8", "tick 200",
            "fill 8 65 28 12 65 32 minecraft:stone", "setblock 9 66 29 hyperdrive:cargo_hold", "ship 8 65 28 12 66 32",
            "fill -12 65 28 -8 65 32 minecraft:stone", "setblock -11 66 29 hyperdrive:cargo_hold",
            "setblock -10 66 29 hyperdrive:cargo_hold", "ship -12 65 28 -8 66 32");
        String first = accept();
        holds(first, "screen: Choose a ship to load (ShipPickerScreen)", "button \"Next ship\"", "button \"Load\"",
            "button \"Cancel\"", ": Ship #1, hold 0/4 used", ": 1 / 2");
        // The camera stands on the player's side of ship #1 (south-east of the player) and looks down at it.
        float[] one = view(first);
        assertTrue(one[0] < -20f && one[1] > 10f, first);

        String second = game.run("click Next ship", "screen");
        holds(second, ": Ship #2, hold 0/8 used", ": 2 / 2");
        // Ship #2 lies on the far side at x -12..-8, so the first view value flips from below -20
        // to above 20.
        assertTrue(view(second)[0] > 20f, second);
        // A second Next wraps from 2 / 2 back to the first ship.
        holds(game.run("click Next ship", "screen"), ": Ship #1, hold 0/4 used", ": 1 / 2");

        String cancelled = game.run("click Cancel", "tick 1", "screen");
        holds(cancelled, "[chat] No ship chosen.", "screen: none", "view: yaw 0.0 pitch 0.0 ");

        accept();
        String loaded = game.run("click Next ship", "click Load", "tick 1", "screen");
        holds(loaded, "[chat] Cargo loaded onto ship #2.", "screen: none", "view: yaw 0.0 pitch 0.0 ");
        // Load must not also post the cancel message.
        lacks(loaded, "No ship chosen");
    }
}
