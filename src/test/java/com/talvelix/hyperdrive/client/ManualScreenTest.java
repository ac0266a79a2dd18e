package com.talvelix.hyperdrive.client;

import static com.talvelix.hyperdrive.client.ClientRuns.holds;
import static com.talvelix.hyperdrive.client.ClientRuns.lacks;

import host.Game;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** What the manual's pages show: each chapter's items on its page, the game's own numbers, and paging back. */
class ManualScreenTest {
    private final Game game = Game.start();

    @AfterEach
    void stop() {
        game.stop();
    }

    @Test
    void thePagesShowTheirItemsAndTheGamesNumbersAndPageBack() {
        String first = game.run("give hyperdrive:manual", "useitem", "screen");
        // Items are drawn at twice their size, centred under the title.
        holds(first, "text 284,75: Courier Work", "item 284,96: 1 hyperdrive:cargo_terminal", "item 322,96: 1 hyperdrive:cargo");
        StringBuilder pages = new StringBuilder();
        for (int page = 2; page <= 9; page++) pages.append(game.run("click >", "screen"));
        holds(pages.toString(), ": 5/9", "for 2.6 seconds.", ": 6/9", "ship of 130,000 mass", "there are 12 points to spend, at",
            "most 4 on one axis", "that to 24 points, at most 16 on one axis.", "it. Mid contracts need 4 fame, far contracts 16,",
            "crossings 24 and deep runs 34.", "item 304,96: 1 hyperdrive:inspection_post");
        String back = game.run("click <", "screen");
        holds(back, ": 8/9", ": The Damaged Core", "item 322,96: 1 hyperdrive:makeshift_motivator");
        lacks(back, "Fame and Inspectors");
    }
}
