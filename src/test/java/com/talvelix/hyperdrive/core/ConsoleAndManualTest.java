/*
 * Checks through text commands the nav console's refusals and its screen, and the manual item's
 * pages, from a new player's side. The console refuses use off a ship and on a ship with no core.
 * Once a core is aboard, it opens a screen with a Jump button. The manual opens on use, pages
 * forward from 1/9 to 9/9 and closes on Done.
 */
package com.talvelix.hyperdrive.core;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Game;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The nav console block (its screen aboard, its refusals) and the manual item, as a new player tries them. */
class ConsoleAndManualTest {
    /**
     * JUnit builds a new instance for each test, so each test gets a fresh game, which stop() ends
     * afterwards.
     */
    private final Game game = Game.start();

    @AfterEach
    void stop() {
        game.stop();
    }

    @Test
    void theNavConsoleOpensAboardAShipWithACoreAndRefusesElsewhere() {
        // The console here stands on open ground and is never made part of a ship, so the first
        // refusal is the one expected.
        assertTrue(game.run("setblock 4 65 0 hyperdrive:nav_console", "use 4 65 0")
                .contains("[chat] The navigation console only works on a ship."));
        // The ship is made from the floor and console before any core exists, so the next use must
        // get the no-core refusal.
        game.run("fill -2 65 2 2 65 5 minecraft:smooth_basalt", "setblock 0 66 2 hyperdrive:nav_console south", "ship -2 65 2 2 66 5");
        assertTrue(game.run("use 0 66 2").contains("[chat] This ship has no hyperdrive core."));
        game.run("craft hyperdrive:hyperdrive_core", "setblock 0 66 4 hyperdrive:hyperdrive_core north");
        String screen = game.run("use 0 66 2", "tick", "screen");
        assertTrue(screen.contains("screen: Navigation Console (NavConsoleScreen)") && screen.contains("button \"Jump\""), screen);
    }

    @Test
    void theManualOpensOnUseAndPagesThroughItsChapters() {
        String first = game.run("give hyperdrive:manual", "useitem", "screen");
        // On page 1 the back button is inactive at its fixed place.
        assertTrue(first.contains("screen: Courier's Handbook (ManualScreen)") && first.contains(": 1/9")
                && first.contains("button \"<\" at 220,271 40x20 inactive"), first);
        StringBuilder read = new StringBuilder();
        // Eight clicks lead from page 1 to page 9, and the screen text after each click is
        // gathered so that a chapter title seen on any page counts.
        for (int page = 2; page <= 9; page++) read.append(game.run("click >", "screen"));
        assertTrue(read.toString().contains(": The Hyperdrive Core") && read.toString().contains(": The Damaged Core"), read.toString());
        String last = game.run("screen");
        // On page 9 the forward button is inactive.
        assertTrue(last.contains(": 9/9") && last.contains("button \">\" at 380,271 40x20 inactive"), last);
        assertTrue(game.run("click Done", "screen").contains("screen: none"));
    }
}
