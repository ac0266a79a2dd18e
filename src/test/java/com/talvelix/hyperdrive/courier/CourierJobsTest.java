/*
 * Plays each courier job through a Harbour test game: the village network, the board, loading,
 * delivery, failure, personal requests, inspectors, relay raiders, deep contracts and a villager
 * facing the player. Commands go through h.run or the click, take and interact helpers, and the
 * text they return is searched for chat, screens, tooltips, HUD lines and entity listings. Some
 * checks read game objects directly, such as block states, villagers found by job or glow, mobs'
 * targets and the count of drawn render vertices. The tests depend on Harbour's fixed layout: a
 * terminal at 0 65 16, ships placed by ERRAND_SHIP and DRIVE_SHIP, and seats at known blocks.
 */
package com.talvelix.hyperdrive.courier;

import static com.talvelix.hyperdrive.courier.Harbour.AT_TERMINAL;
import static com.talvelix.hyperdrive.courier.Harbour.DRIVE_SHIP;
import static com.talvelix.hyperdrive.courier.Harbour.ERRAND_SHIP;
import static com.talvelix.hyperdrive.courier.Harbour.job;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvelix.hyperdrive.client.HyperdriveRenderTypes;
import com.talvelix.hyperdrive.init.BlockInit;
import com.talvelix.hyperdrive.item.CargoItem;
import com.talvelix.hyperdrive.worldgen.RelayPiece;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** Each courier job from the start, as a player runs it in the stand-in game. */
class CourierJobsTest {

    @Test
    void aVillageJoinsTheNetworkAndDuplicatesGo() {
        try (Harbour h = new Harbour()) {
            ServerLevel level = h.game.server().m_129783_();
            // From the start the village has a terminal at 0 65 16, one broker and two inspectors,
            // each standing on an inspection post.
            assertEquals(BlockInit.CARGO_TERMINAL.get(), block(level, 0, 65, 16));
            assertEquals(1, h.villagers(job("hyperdrive:freight_broker")).size());
            List<Villager> inspectors = h.villagers(job("hyperdrive:inspector"));
            assertEquals(2, inspectors.size());
            for (Villager v : inspectors) {
                assertEquals(BlockInit.INSPECTION_POST.get(), block(level, v.m_20183_().m_7495_()));
            }
            // A second terminal and a third post by the same bell go at the next pass; the nearer terminal stays.
            h.run("setblock 2 65 24 hyperdrive:cargo_terminal", "setblock 4 65 29 hyperdrive:inspection_post", "tick 200");
            assertEquals(BlockInit.CARGO_TERMINAL.get(), block(level, 2, 65, 24));
            assertFalse(block(level, 0, 65, 16) == BlockInit.CARGO_TERMINAL.get());
            assertFalse(block(level, 4, 65, 29) == BlockInit.INSPECTION_POST.get());
            assertTrue(h.villagers(job("hyperdrive:freight_broker")).isEmpty(), "the retired terminal's broker lost its job");
        }
    }

    @Test
    void terminalAndBrokerListTheOffersTheBerthedShipsCanTake() {
        try (Harbour h = new Harbour()) {
            // With no ship the board is empty and warns in chat, and the player holds the manual.
            String none = h.run(AT_TERMINAL, "use 0 65 16", "tick 2", "screen");
            assertTrue(none.contains("[chat] No ship is berthed nearby."), none);
            assertTrue(none.contains("No contracts on offer right now."), none);
            assertTrue(none.contains("hand: 1 hyperdrive:manual"), none);
            h.run("close");
            String broker = h.interact(h.villagers(job("hyperdrive:freight_broker")).get(0));
            // The broker with no ship gives only the chat line and opens no screen.
            assertTrue(broker.contains("[chat] No ship is berthed nearby.") && broker.contains("screen: none"), broker);

            String errands = h.run(AT_TERMINAL, ERRAND_SHIP, "use 0 65 16", "tick 2", "screen");
            // With just ERRAND_SHIP, only errands are offered.
            assertTrue(errands.contains("First Run (Errand)") && errands.contains("Errands only."), errands);
            assertFalse(errands.contains("(Near)"), errands);

            h.run("close", DRIVE_SHIP);
            // Once DRIVE_SHIP is added, the broker opens the same contracts screen as the
            // terminal, now listing Near offers and without the errands-only note.
            broker = h.interact(h.villagers(job("hyperdrive:freight_broker")).get(0)) + h.run("tick 2", "screen");
            assertTrue(broker.contains("screen: Contracts (CargoTerminalScreen)"), broker);
            assertTrue(broker.contains("First Run (Errand)") && broker.contains("(Near)"), broker);
            assertFalse(broker.contains("Errands only."), broker);
        }
    }

    @Test
    void takingAnOfferLoadsItsCargoIntoTheChosenShip() {
        try (Harbour h = new Harbour()) {
            h.run(ERRAND_SHIP);
            String taken = h.take(0);
            assertTrue(taken.contains("Ship #1, hold 0/8 used"), taken);
            assertTrue(taken.contains("[advancement] hyperdrive:errand"), taken);
            assertTrue(taken.contains("[chat] Cargo loaded onto ship #1."), taken);

            String aboard = h.run("sit 11 66 31", "tick 20", "screen");
            // Seated at 11 66 31, the HUD points to the target at x 320, which lies toward +x, so
            // it reads east.
            assertTrue(aboard.contains("hud 10,30: Target: 320, 0") && aboard.contains("blocks E"), aboard);

            // cargoToHand moves the crate from the hold into the hand, so its tooltip can be read.
            String hand = h.cargoToHand(9);
            assertTrue(hand.contains("tooltip: Deliver to 320, 0"), hand);
            assertTrue(hand.contains("tooltip: Dimension: overworld"), hand);
            assertTrue(hand.contains("tooltip: Due in 9 min"), hand);
        }
    }

    @Test
    void cargoIsDeliveredFromTheShipsHoldsAtItsDestination() {
        try (Harbour h = new Harbour()) {
            h.run(ERRAND_SHIP, DRIVE_SHIP);
            // With both ships berthed, index 1 is the second offer, and it loads onto ship #1.
            assertTrue(h.take(1).contains("[chat] Cargo loaded onto ship #1."));
            int[] d = Harbour.destination(h.cargoToHand(9));
            // The story may name no profession, and then any recipient will do.
            VillagerProfession wanted = Stories.profession(Stories.byId(CargoItem.contract(h.game.player().m_21205_()).story()));
            // A ship of its own at the destination; the crate goes into its hold.
            int x = d[0], z = d[1];
            // A 17 by 17 floor is laid around the destination. A 5 by 5 ship with one hold stands
            // on it, a villager is spawned four blocks short on both axes, and the crate is moved
            // from hand into the new hold.
            h.run(String.format("fill %d 64 %d %d 64 %d minecraft:stone", x - 8, z - 8, x + 8, z + 8),
                String.format("fill %d 65 %d %d 65 %d minecraft:stone", x + 2, z + 2, x + 6, z + 6),
                String.format("setblock %d 66 %d hyperdrive:cargo_hold", x + 3, z + 3),
                String.format("ship %d 65 %d %d 66 %d", x + 2, z + 2, x + 6, z + 6),
                String.format("spawn minecraft:villager %d.5 65 %d.5", x - 4, z - 4),
                String.format("tp %d.5 65 %d.5", x + 3, z + 1), String.format("use %d 66 %d", x + 3, z + 3), "tick 1",
                "slot 29 0 shift", "close");
            // Forty ticks give the recipient time to be chosen and marked glowing.
            h.run("tick 40");
            Villager recipient = h.villagers(Villager::hasGlowingTag).get(0);
            assertTrue(wanted == null || recipient.m_7141_().m_35571_() == wanted, "the story's recipient");
            String picker = h.interact(recipient);
            assertTrue(picker.contains("Choose a ship to unload"), picker);
            String open = h.run("click Unload", "tick 1", "screen");
            assertTrue(open.contains("DeliveryScreen") && open.contains("slot 1: 1 hyperdrive:cargo"), open);
            String done = h.run("slot 1 0 shift", "click Deliver", "tick 1", "screen");
            assertTrue(done.contains("[advancement] hyperdrive:deliver"), done);
            // An on-time delivery from no fame leaves 2 fame, and the pay comes back in items.
            assertTrue(done.contains("[chat] Fame: 2") && done.contains("[chat] Delivered on time."), done);
            assertTrue(done.contains("minecraft:emerald") && done.contains("hyperdrive:coaxium"), done);
            assertTrue(done.contains("hyperdrive:makeshift_"), done);
        }
    }

    @Test
    void aContractFailsWhenItsDeadlinePasses() {
        try (Harbour h = new Harbour()) {
            h.run(ERRAND_SHIP, "/hyperdrive board fame 10");
            h.take(0);
            String late = h.run("tick 12040");
            // Failing costs 3 fame, 10 to 7, and the crate is removed from the hold, which reads
            // 0/8.
            assertTrue(late.contains("[chat] Contract expired: First Run. Fame is now 7."), late);
            assertTrue(late.contains("[chat] 1 crates of void contracts were removed."), late);
            String hold = h.run("tp 9.5 65 26.5", "use 9 66 29", "tick 1", "screen");
            assertTrue(hold.contains("Volume 0/8") && !hold.contains("hyperdrive:cargo"), hold);
        }
    }

    @Test
    void aContractFailsWhenItsRecipientDies() {
        try (Harbour h = new Harbour()) {
            h.run(ERRAND_SHIP, "/hyperdrive board fame 10");
            h.take(0);
            h.cargoToHand(9);
            // The player goes near the destination at 320, 0 so the recipient is chosen and starts
            // glowing.
            h.run("tp 322 65 10", "tick 40");
            Villager recipient = h.villagers(Villager::hasGlowingTag).get(0);
            String dead = h.run("kill " + recipient.m_19879_(), "tick 20", "screen");
            assertTrue(dead.contains("[chat] The recipient of First Run has died. Contract failed. Fame is now 7."), dead);
            // The crate was in hand, so the hand is what empties.
            assertTrue(dead.contains("[chat] 1 crates of void contracts were removed.") && dead.contains("hand: empty"), dead);
        }
    }

    @Test
    void aVillagersPersonalRequestIsTakenAndDeliveredByHand() {
        try (Harbour h = new Harbour()) {
            h.run(ERRAND_SHIP, "spawn minecraft:villager 6 65 24 minecraft:farmer", AT_TERMINAL);
            h.awaitRequest();
            Villager farmer = h.villagers(job("minecraft:farmer")).get(0);
            // Counts the arrow vertices drawn before one more tick. Eight more afterwards means
            // one arrow was drawn over the farmer.
            int arrows = starline();
            h.run("tick 1");
            assertEquals(8, starline() - arrows, "one request arrow over the farmer");
            String story = h.interact(farmer);
            assertTrue(story.contains("screen: Personal Request (CargoTerminalScreen)"), story);
            assertTrue(h.accept().contains("Choose a ship to load"));
            assertTrue(h.run("click Load", "tick 1").contains("[chat] Cargo loaded onto ship #1."));

            String hand = h.cargoToHand(9);
            assertTrue(hand.contains("tooltip: Unofficial: deliver by hand only"), hand);
            int[] d = Harbour.destination(hand);
            // The recipient is spawned 40 blocks short of the destination on both axes, and the
            // player stands 38 short.
            h.run(String.format("spawn minecraft:villager %d.5 65 %d.5", d[0] - 40, d[1] - 40),
                String.format("tp %d.5 65 %d.5", d[0] - 38, d[1] - 38), "tick 40");
            String open = h.interact(h.villagers(Villager::hasGlowingTag).get(0));
            assertTrue(open.contains("DeliveryScreen"), open);
            h.run("slot 28", "slot 0");
            // A full inventory: the pay lands at the player's feet.
            Inventory inventory = h.game.player().m_150109_();
            // Filling all 36 slots leaves no room, so the pay drops as item entities, which the
            // entities listing shows with their positions.
            for (int i = 0; i < 36; i++) inventory.m_6836_(i, new ItemStack(Items.f_42616_, 64));
            String done = h.run("click Deliver", "tick 1", "entities");
            assertTrue(done.contains("[chat] Delivered on time.") && done.contains("[advancement] hyperdrive:deliver"), done);
            assertTrue(done.contains(" minecraft:emerald\" at ") && done.contains(" hyperdrive:coaxium\" at "), done);
        }
    }

    @Test
    void inspectorsCatchUnofficialCargoNearItsDestinationUntilItIsDropped() {
        try (Harbour h = new Harbour()) {
            h.run(ERRAND_SHIP, "spawn minecraft:villager 6 65 24 minecraft:farmer", AT_TERMINAL);
            h.awaitRequest();
            h.interact(h.villagers(job("minecraft:farmer")).get(0));
            h.accept();
            h.run("click Load", "tick 1");
            int[] d = Harbour.destination(h.cargoToHand(9));
            // The destination village gets its ground; its inspectors come with its terminal.
            int bx = d[0] + 8, bz = d[1] + 8;
            h.run(String.format("fill %d 64 %d %d 64 %d minecraft:stone", bx - 14, bz - 14, bx + 14, bz + 14),
                String.format("spawn minecraft:iron_golem %d.5 65 %d.5", bx + 10, bz + 10), String.format("tp %d.5 65 %d.5", bx, bz - 2));
            // tickUntil waits up to 900 ticks for the catch, and the output must also show the
            // suspicion rising.
            String watched = h.tickUntil("[chat] Inspectors caught you with contraband!", 900);
            assertTrue(watched.contains(": Suspicion") && watched.contains("[chat] Inspectors caught you"), watched);
            String chased = h.run("screen", "entities");
            assertTrue(chased.contains("Inspection! Drop the contraband:"), chased);
            assertTrue(chased.contains("tooltip: Condition: 60%"), chased);
            String hunted = " target " + h.game.player().m_19879_();
            // The golem stands where it was spawned and has the player's id as its target.
            assertTrue(chased.contains("Iron Golem\" at " + (bx + 10) + ".50 65.00 " + (bz + 10) + ".50" + hunted), chased);
            // The crate is picked from slot 0 and dropped by a click outside the slots at -999.
            String escaped = h.run("slot 0", "slot -999", "tick 5", "screen", "entities");
            assertTrue(escaped.contains("[chat] You shook off the inspectors."), escaped);
            assertFalse(escaped.contains(hunted), "the golems calm down");
            assertFalse(h.run("tick 20", "screen").contains("Inspection!"));
        }
    }

    @Test
    void raidersWaitInTheRelayTunnelForUnofficialCargoOnce() {
        try (Harbour h = new Harbour()) {
            // The Nether relay is placed at 2400, 0 and fame is set to 24 so crossings can appear.
            h.run(ERRAND_SHIP, DRIVE_SHIP, "structure hyperdrive:nether_relay 2400 0 minecraft:the_nether",
                "/hyperdrive board fame 24", AT_TERMINAL);
            // Offers are drawn at random: look again until an unofficial crossing to the relay is on the board.
            int row = -1;
            for (int i = 0; i < 60 && row < 0; i++) {
                String board = h.run("/hyperdrive board reset", "use 0 65 16", "tick 2", "screen");
                // (?s) lets .* span lines. Greedy, it pairs the first Read button's y with the
                // last line reading "1 vol, by hand".
                Matcher m = Pattern.compile("(?s)button \"Read\" at \\d+,(\\d+).*text \\d+,(\\d+): 1 vol, by hand").matcher(board);
                // Rows are 26 apart and an offer's text sits 10 below its button. With the first
                // button at y 30 and the text at y 92, the row is (92 - 10 - 30) / 26 = 2.
                if (m.find()) row = (Integer.parseInt(m.group(2)) - 10 - Integer.parseInt(m.group(1))) / 26;
                else h.run("close");
            }
            assertTrue(row > 0, "no unofficial crossing was offered");
            h.click("Read", row);
            h.accept();
            h.run("click Load", "tick 1");
            assertTrue(h.cargoToHand(9).contains("tooltip: Dimension: the_nether"));

            // Entering the tunnel at 2440 33 0 with the unofficial crate sets off the ambush.
            String tunnel = h.run("tp 2440 33 0 minecraft:the_nether", "tick 20");
            assertTrue(tunnel.contains("[chat] Ambush! 4 raiders are waiting at the relay."), tunnel);
            // Counts mobs within 200 blocks of the relay on x and 100 on z whose target is the
            // player, which gives the 4 raiders.
            List<Mob> raiders = h.game.player().m_284548_().m_6443_(Mob.class,
                new AABB(2200, 0, -100, 2600, 128, 100), m -> m.target() == h.game.player());
            assertEquals(4, raiders.size());
            // Leaving and coming back raises no second ambush for the same crate.
            assertFalse(h.run("tp 2440 33 60", "tick 20", "tp 2440 33 0", "tick 20").contains("Ambush!"), "once per cargo");

            h.run("tp 2490 33 33", "tick 40");
            Villager recipient = h.villagers(Villager::hasGlowingTag).get(0);
            String refused = h.interact(recipient);
            // While the raiders live, the recipient refuses and opens no delivery screen. Killing
            // all four lets it open.
            assertTrue(refused.contains("[chat] 4 raiders are still nearby.") && !refused.contains("DeliveryScreen"), refused);
            for (Mob raider : raiders) h.run("kill " + raider.m_19879_());
            String open = h.interact(recipient);
            assertTrue(open.contains("DeliveryScreen"), open);
            assertTrue(h.run("slot 28", "slot 0", "click Deliver", "tick 1").contains("[chat] Delivered on time."));
        }
    }

    @Test
    void aDeepContractGoesToTheDockOfAnEndRelay() {
        try (Harbour h = new Harbour()) {
            ServerLevel end = h.game.server().m_129880_(Level.f_46430_);
            List<String> docks = new ArrayList<>();
            h.run(DRIVE_SHIP, "tp 0 60 0 minecraft:the_end");
            // Eight relays 2560 blocks out, each standing on a pad of ground at its chunk's corner: the End has none here.
            for (int i = 0; i < 8; i++) {
                // There are eight points 2560 blocks out, at 45-degree steps, each rounded down to
                // a multiple of 16. For i = 1, (int) 1810.19 gives 1810, and 1810 >> 4 << 4 gives
                // 1808. For i = 3, -1810 shifts to -1824, because >> rounds toward minus infinity.
                int x = (int) (2560 * Math.cos(i * Math.PI / 4)) >> 4 << 4, z = (int) (2560 * Math.sin(i * Math.PI / 4)) >> 4 << 4;
                // A 16 by 16 stone pad at y 50 covers the chunk so the relay has ground.
                h.run(String.format("fill %d 50 %d %d 50 %d minecraft:stone", x, z, x + 15, z + 15),
                    "structure hyperdrive:end_relay " + x + " " + z + " minecraft:the_end");
                BlockPos dock = RelayPiece.dock(end, new BlockPos(x, 0, z));
                // Each dock is written in the board's "x, z  the_end" form so a shown piece can be
                // matched against it.
                docks.add(dock.m_123341_() + ", " + dock.m_123343_() + "  the_end");
            }
            // Fame is set to exactly the DEEP requirement, so Deep offers appear.
            String board = h.run("tp 1.5 65 14.5 minecraft:overworld",
                "/hyperdrive board fame " + ContractBoard.requiredFame(Contract.Band.DEEP), "use 0 65 16", "tick 2", "screen");
            // Under the heading, the destination; one too long for its room scrolls, so what shows is a piece of it.
            Matcher m = Pattern.compile("text (\\d+),(\\d+): [^\n]*\\(Deep\\)").matcher(board);
            assertTrue(m.find(), board);
            // The destination line sits 10 below the heading at the same x. Since it may scroll,
            // only its visible piece is matched against a dock.
            Matcher tail = Pattern.compile("text " + m.group(1) + "," + (Integer.parseInt(m.group(2)) + 10) + ": ([^\n]*)").matcher(board);
            assertTrue(tail.find() && tail.group(1).contains("  the_") && docks.stream().anyMatch(d -> d.contains(tail.group(1))), docks + "\n" + board);
        }
    }

    @Test
    void aVillagerFacesThePlayerWhileItsMenuIsOpen() {
        try (Harbour h = new Harbour()) {
            h.run(ERRAND_SHIP);
            Villager broker = h.villagers(job("hyperdrive:freight_broker")).get(0);
            h.interact(broker);
            h.run("tick 5");
            // While the menu is open, the broker's m_7962_ gives the player, and its f_26371_
            // memory names the player's id. Two ticks after closing it gives null.
            assertSame(h.game.player(), broker.m_7962_());
            String look = broker.m_6274_().m_21952_(MemoryModuleType.f_26371_).map(Object::toString).orElse("none");
            assertTrue(look.contains(h.game.player().m_20148_().toString()), look);
            h.run("close", "tick 2");
            assertNull(broker.m_7962_());
        }
    }

    /** Vertices of the marker arrows drawn so far. */
    private static int starline() {
        // getOrDefault gives 0 when nothing of this render type has been drawn yet.
        return Minecraft.m_91087_().m_91269_().m_110104_().drawn.getOrDefault(HyperdriveRenderTypes.STARLINE, 0);
    }

    private static Block block(ServerLevel level, int x, int y, int z) {
        return block(level, new BlockPos(x, y, z));
    }

    private static Block block(ServerLevel level, BlockPos pos) {
        // Reads the block from the state at that position, so callers can compare it with the
        // registered blocks.
        return level.m_8055_(pos).m_60734_();
    }
}
