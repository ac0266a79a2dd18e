/*
 * Types /hyperdrive subcommands into one running game shared by every test, and checks both the
 * chat reply and the state behind it: the level's blocks and villagers, the player's persistent
 * data, and static switches. Because the game outlives each test, a test that flips a global
 * switch (debug mode, forced interdiction, void layers) restores it in a finally block, and each
 * test works on its own patch of the shared stone floor.
 */
package com.talvelix.hyperdrive.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvelix.hyperdrive.client.StarlineRenderer;
import com.talvelix.hyperdrive.client.VoidSpaceRenderer;
import com.talvelix.hyperdrive.client.VoidTunnelRenderer;
import com.talvelix.hyperdrive.config.DebugMode;
import com.talvelix.hyperdrive.courier.ContractBoard;
import com.talvelix.hyperdrive.courier.PersonalRequests;
import com.talvelix.hyperdrive.init.BlockInit;
import com.talvelix.hyperdrive.jump.JumpSequencer;
import com.talvelix.hyperdrive.ship.repair.RepairKind;

import host.Game;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * /hyperdrive typed in chat, one test per subcommand group, in one game whose floor (y 64, -60..60) has a place for
 * each: requests at the origin, terminal and inspector at x 40, inspection at x -40, the board at z -40, repair at
 * z 40, the jumping ship at -40 40.
 */
class HyperdriveCommandTest {
    /**
     * Static because it is started once in start() and shared by every test, so blocks, villagers
     * and settings one test leaves behind are still there for the next.
     */
    private static Game game;

    @BeforeAll
    static void start() {
        game = Game.start();
        // Every tp below lands at y 65, one block above this floor.
        game.run("fill -60 64 -60 60 64 60 minecraft:stone");
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    private static String run(String... lines) {
        return game.run(lines);
    }

    private static ServerLevel level() {
        return game.player().m_284548_();
    }

    /**
     * Searches a 200 by 200 box up to y 200 around the origin, so it covers the whole floor and
     * also counts villagers spawned by other tests; names must match exactly.
     */
    private static List<Villager> villagers(String name) {
        return level().m_6443_(Villager.class, new AABB(-100, 0, -100, 100, 200, 100), v -> v.m_7755_().getString().equals(name));
    }

    @Test
    void debugModeTurnsOnAndOffAndMakesJumpsFree() {
        // The finally turns debug off even when an assertion fails, so later tests in the shared
        // game see normal fuel costs.
        try {
            assertTrue(run("/hyperdrive debug true").contains("[chat] デバッグモードを ON にした"));
            assertTrue(DebugMode.isEnabled());
            // A 2500 fuel cost check: 0 with debug on, 3 once it is off again.
            assertEquals(0, JumpSequencer.fuelCost(2500));
            assertTrue(run("/hyperdrive debug").contains("[chat] デバッグモード: ON"));
            assertTrue(run("/hyperdrive debug false").contains("[chat] デバッグモードを OFF にした"));
            assertFalse(DebugMode.isEnabled());
            assertEquals(3, JumpSequencer.fuelCost(2500));
        } finally {
            DebugMode.setEnabled(false);
        }
    }

    @Test
    void requestGoesToTheFirstVillagerThatMayHoldOne() {
        run("tp 0.5 65 0.5");
        // Asked before any village or villager exists, the request is refused.
        assertTrue(run("/hyperdrive request").contains("[chat] 近くに依頼を持てる村人が居ない"));
        // The near band's destinations: villages 1500 blocks out, on the contract network for the game's seed.
        int[][] ring = {{1512, 24}, {1304, 776}, {760, 1336}, {8, 1528}, {-744, 1320}, {-1288, 760},
            {-1512, 8}, {-1304, -712}, {-744, -1272}, {-8, -1496}, {744, -1288}, {1288, -728}};
        for (int[] v : ring) run("village " + v[0] + " 65 " + v[1]);
        // The farmer stands 3 blocks east of the player, and the request is checked in
        // PersonalRequests as well as in the chat reply.
        String out = run("tp 0.5 65 0.5", "spawn minecraft:villager 3 65 0 farmer", "/hyperdrive request");
        assertTrue(out.contains("[chat] 村人 Farmer に個人的な依頼を持たせた"), out);
        assertNotNull(PersonalRequests.of(level(), villagers("Farmer").get(0).m_20148_()));
    }

    @Test
    void terminalAndInspectorArePlacedWhereThePlayerStands() {
        String out = run("tp 40.5 65 0.5", "/hyperdrive terminal");
        assertTrue(out.contains("[chat] (40, 65, 0) を鐘とみなして積荷端末の設置を試みた"), out);
        // The first free spot 4 blocks off the bell, with the broker in it and inspectors around.
        assertTrue(level().m_8055_(new BlockPos(36, 65, -4)).m_60713_(BlockInit.CARGO_TERMINAL.get()));
        assertEquals(1, villagers("Freight Broker").size());
        // Recorded rather than fixed, because the count depends on the terminal's placement and on
        // villagers left by other tests.
        int inspectors = villagers("Inspector").size();
        assertTrue(inspectors > 0);

        out = run("tp 30.5 65 10.5", "/hyperdrive inspector");
        assertTrue(out.contains("[chat] (30, 65, 10) に検査台と検査官を置いた"), out);
        assertTrue(level().m_8055_(new BlockPos(30, 65, 10)).m_60713_(BlockInit.INSPECTION_POST.get()));
        // The inspector command adds exactly one inspector beside the post.
        assertEquals(inspectors + 1, villagers("Inspector").size());
        // At y 100 nothing lies within 3 blocks above or below, so no post is placed; the final tp
        // returns the player to the ground.
        out = run("tp 30.5 100 10.5", "/hyperdrive inspector", "tp 30.5 65 10.5");
        assertTrue(out.contains("[chat] (30, 100, 10) の上下 3 ブロックに置ける足場が無い"), out);
    }

    @Test
    void inspectionTellsTheSuspicionThatSuspicionSets() {
        run("tp -39.5 65 0.5", "spawn minecraft:villager -39.5 65 4.5 hyperdrive:inspector");
        // The tick lets the HUD show the Suspicion line before the frame is taken.
        String out = run("/hyperdrive suspicion 0.5", "/hyperdrive inspection", "tick 1", "screen");
        assertTrue(out.contains("[chat] 疑いを 0.50 にした (摘発は起こさない)"), out);
        assertTrue(out.contains("[chat] 疑い: 0.50 / 猶予: 0 tick"), out);
        assertTrue(out.contains("[chat] 検査官: 1 人") && out.contains("[chat]   持ち場が無い"), out);
        assertTrue(out.contains(": Suspicion"), out);
        out = run("/hyperdrive suspicion 0", "/hyperdrive inspection", "tick 1", "screen");
        // At suspicion 0 the report reads 0.00 and the HUD line is gone.
        assertTrue(out.contains("[chat] 疑い: 0.00") && !out.contains(": Suspicion"), out);
    }

    @Test
    void boardTellsResetsAndSetsFame() {
        run("setblock 0 65 -40 hyperdrive:cargo_terminal", "fill 8 65 -28 12 65 -24 minecraft:smooth_basalt",
            "setblock 9 66 -27 hyperdrive:cargo_hold", "setblock 10 66 -27 hyperdrive:cargo_hold", "ship 8 65 -28 12 66 -24");
        // The first board query comes before the terminal is opened and finds no shelf; opening
        // the terminal with the fame set to 40 shows Fame 40.
        String out = run("/hyperdrive board", "/hyperdrive board fame 40", "tp 1.5 65 -41.5", "use 0 65 -40", "tick 2", "screen", "close");
        assertTrue(out.contains("[chat] 棚が無い") && out.contains("[chat] 名声を 40 にした"), out);
        assertEquals(40, ContractBoard.get(level()).fame(game.player().m_20148_()));
        assertTrue(out.contains(": Fame 40"), out);
        // The terminal's shelf, by the chunk of the terminal, one line a band.
        out = run("/hyperdrive board", "/hyperdrive board reset", "/hyperdrive board");
        // The shelf is keyed by the terminal's chunk: x 0 / 16 = 0 and z -40 / 16 = -2.5, floored
        // to -3.
        assertTrue(out.contains("[chat]   チャンク(0, -3) near: "), out);
        // The last reply, after the reset removed the single shelf, is again that no shelf exists.
        assertTrue(out.contains("[chat] 棚を 1 個消した") && out.endsWith("[chat] 棚が無い\n"), out);
    }

    @Test
    void repairSetsTheNextPuzzle() {
        run("tp 0.5 65 38.5", "craft hyperdrive:hyperdrive_core", "setblock 0 65 40 hyperdrive:hyperdrive_core north");
        String out = run("/hyperdrive repair rings");
        assertTrue(out.contains("[chat] 次の修理パズルを rings にした"), out);
        // The player data holds the kind's ordinal plus one, so 0 means no puzzle is forced.
        assertEquals(RepairKind.RINGS.ordinal() + 1, game.player().getPersistentData().m_128451_("HyperdriveRepairForce"));
        out = run("use 0 65 40", "tick 1", "click Service", "tick 1", "screen", "close");
        assertTrue(out.contains(": Phase Rings"), out);
        // Opening the service screen consumes the forced kind and sets the value back to 0.
        assertEquals(0, game.player().getPersistentData().m_128451_("HyperdriveRepairForce"));
    }

    @Test
    void interdictionIsForcedAndFreed() {
        try {
            assertTrue(run("/hyperdrive interdiction true").contains("[chat] 拿捕の強制を ON にした"));
            assertTrue(JumpSequencer.FORCE_INTERDICTION);
            assertTrue(run("/hyperdrive interdiction").contains("[chat] 拿捕の強制: ON"));
            assertTrue(run("/hyperdrive interdiction false").contains("[chat] 拿捕の強制を OFF にした"));
            assertFalse(JumpSequencer.FORCE_INTERDICTION);
        } finally {
            JumpSequencer.FORCE_INTERDICTION = false;
        }
    }

    @Test
    void burstGoesOff16BlocksAheadWithItsSound() {
        // Radius 5 is given; the burst's position is read back from the chat reply.
        String out = run("tp 0.5 65 -10.5", "/hyperdrive burst false 5");
        Matcher m = Pattern.compile("\\[chat] 出発のバーストを \\((\\S+), (\\S+), (\\S+)\\) に出した 半径 5.0").matcher(out);
        assertTrue(m.find(), out);
        // Distance from the player's spot (0.5, 65, -10.5) to the reported point, expected to be
        // 16 within 0.1.
        double d = Math.sqrt(Math.pow(Double.parseDouble(m.group(1)) - 0.5, 2) + Math.pow(Double.parseDouble(m.group(2)) - 65, 2)
            + Math.pow(Double.parseDouble(m.group(3)) + 10.5, 2));
        assertEquals(16, d, 0.1);
        assertTrue(out.contains("[sound] hyperdrive:burst_departure"), out);
        // Without a radius the default frontal radius is used; the 4 ticks give the delayed
        // arrival sound time to play.
        out = run("/hyperdrive burst true", "tick 4");
        assertTrue(out.contains(String.format("半径 %.1f", JumpSequencer.defaultFrontalRadius())), out);
        assertTrue(out.contains("[sound] hyperdrive:burst_arrival"), out);
    }

    @Test
    void lastshipIsTheShipThatBeganAJump() {
        try {
            // Debug mode makes the jump free; a small ship with a core, console, seat and two
            // thrusters is built at -40, 40.
            String out = run("/hyperdrive debug true", "tp -39.5 65 38.5", "fill -42 65 40 -38 65 43 minecraft:smooth_basalt",
                "setblock -40 66 42 hyperdrive:hyperdrive_core north", "setblock -40 66 40 hyperdrive:nav_console south",
                "setblock -40 66 41 minecraft:polished_blackstone_brick_stairs south",
                "setblock -41 66 43 hyperdrive:thruster north", "setblock -39 66 43 hyperdrive:thruster north",
                "give hyperdrive:hyperdrive_motivator", "use -40 66 42");
            // Moves the held motivator into the core, then the regulator, before the ship is
            // registered.
            out += run(shiftHand(), "give hyperdrive:fuel_regulator");
            out += run(shiftHand(), "close", "ship -42 65 40 -38 66 43");
            // The new ship's id is taken from the [ship] line so lastship can be compared with it.
            Matcher m = Pattern.compile("\\[ship] ship #(\\d+)").matcher(out);
            assertTrue(m.find(), out);
            run("sit -40 66 41", "use -40 66 40");
            // The console refills the last destination typed in this process: End, backspaces, then the new one.
            String[] dest = {"200", "80", "-300"};
            for (int i = 0; i < 3; i++) {
                run("type " + i + " ", "key 269");
                // Twelve backspaces clear a refilled value of up to twelve characters.
                for (int k = 0; k < 12; k++) run("key 259");
                run("type " + i + " " + dest[i]);
            }
            out = run("click Jump", "/hyperdrive lastship");
            assertTrue(out.contains("[chat] 最後に跳んだ船: #" + m.group(1)), out);
        } finally {
            // Cancels the pending plot and switches debug off so the shared game is left as the
            // other tests expect.
            run("use -40 66 40", "click Cancel plot", "tp -39.5 65 38.5", "/hyperdrive debug false");
        }
    }

    /** Shift-clicks the held stack out of the hotbar into the open core (its menu lists the hotbar from slot 33). */
    private static String shiftHand() {
        // With hotbar slot 0 selected this is menu slot 33.
        return "slot " + (33 + game.player().m_150109_().selected) + " shift";
    }

    @Test
    void voidLayersAreSwitchedByName() {
        // The three layer switches are static, so they are saved here and restored in finally.
        boolean shell = VoidSpaceRenderer.enabled, tunnel = VoidTunnelRenderer.enabled, starline = StarlineRenderer.enabled;
        try {
            String out = run("/hyperdrive void all true", "/hyperdrive void shell false");
            // 'all true' then 'shell false' leaves only the shell layer off.
            assertTrue(out.contains("[chat] 虚空の層: 殻=false 円筒=true 帯=true"), out);
            assertFalse(VoidSpaceRenderer.enabled);
            out = run("/hyperdrive void nosuch true", "/hyperdrive void");
            // An unknown layer name is refused and the layers keep their previous values.
            assertTrue(out.contains("[chat] 知らない層: nosuch") && out.contains("[chat] 虚空の層: 殻=false"), out);
        } finally {
            VoidSpaceRenderer.enabled = shell;
            VoidTunnelRenderer.enabled = tunnel;
            StarlineRenderer.enabled = starline;
        }
    }

    @Test
    void aWrongArgumentGetsTheDispatchersError() {
        // Each bad line is refused by the command dispatcher itself with its own error text.
        String out = run("/hyperdrive debug maybe", "/hyperdrive suspicion 2", "/hyperdrive repair nosuch", "/hyperdrive");
        assertTrue(out.contains("[chat] Invalid boolean, expected 'true' or 'false' but found 'maybe'"), out);
        assertTrue(out.contains("[chat] Float must be at most 1.0, found 2.0"), out);
        assertTrue(out.contains("> /hyperdrive repair nosuch\n[chat] Wrong argument for this command"), out);
        assertTrue(out.contains("> /hyperdrive\n[chat] Unknown or incomplete command"), out);
        // None of the four lines gives a setting reply, so nothing was changed.
        assertFalse(out.contains("にした"), out);
    }
}
