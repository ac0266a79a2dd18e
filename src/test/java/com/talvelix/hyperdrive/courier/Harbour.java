package com.talvelix.hyperdrive.courier;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import host.Game;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.phys.AABB;

/**
 * A started game with a courier's harbour, built by the launcher's actions: village A (bell 4 65 20, its terminal
 * comes at 0 65 16), village B (bell 328 65 8, 320 blocks east), a ring of twelve villages 1500 blocks out (the near
 * band's destinations), and on demand a ship without a drive (its holds at 9 and 10 66 29) and one with a core (holds
 * at 17 and 18 66 29), berthed beside the terminal.
 */
public final class Harbour implements AutoCloseable {
    /** Bells of villages whose start chunk is on the contract network for the launcher's seed. */
    static final int[][] RING = {{1512, 24}, {1304, 776}, {760, 1336}, {8, 1528}, {-744, 1320}, {-1288, 760},
        {-1512, 8}, {-1304, -712}, {-744, -1272}, {-8, -1496}, {744, -1288}, {1288, -728}};
    public static final String ERRAND_SHIP = "fill 8 65 28 12 65 32 minecraft:stone\nsetblock 9 66 29 hyperdrive:cargo_hold\n"
        + "setblock 10 66 29 hyperdrive:cargo_hold\nship 8 65 28 12 66 32";
    public static final String DRIVE_SHIP = "fill 16 65 28 20 65 32 minecraft:stone\nsetblock 17 66 29 hyperdrive:cargo_hold\n"
        + "setblock 18 66 29 hyperdrive:cargo_hold\nsetblock 19 66 31 hyperdrive:hyperdrive_core\nship 16 65 28 20 66 32";
    public static final String AT_TERMINAL = "tp 1.5 65 14.5";
    static final BlockPos TERMINAL = new BlockPos(0, 65, 16);

    public final Game game = Game.start();

    /** The villages only; ships are added with {@link #run}. */
    public Harbour() {
        List<String> lines = new ArrayList<>(List.of("fill -20 64 -10 28 64 44 minecraft:stone",
            "fill 296 64 -24 344 64 32 minecraft:stone", "village 4 65 20", "village 328 65 8"));
        for (int[] v : RING) lines.add("village " + v[0] + " 65 " + v[1]);
        lines.add("tick 200");
        game.run(lines.toArray(String[]::new));
    }

    /** Performs the action lines (several may come in one string) and returns what they printed. */
    public String run(String... lines) {
        List<String> all = new ArrayList<>();
        for (String l : lines) all.addAll(List.of(l.split("\n")));
        return game.run(all.toArray(String[]::new));
    }

    @Override
    public void close() {
        game.stop();
    }

    /** Pages through the open story with Next, then Accept; the ship picker comes back a tick later. */
    public String accept() {
        StringBuilder out = new StringBuilder();
        while (run("screen").contains("\"Next\"")) out.append(run("click Next"));
        return out.append(run("click Accept", "tick 1", "screen")).toString();
    }

    /** Opens the terminal, reads offer {@code row} (0 the first), accepts it and loads it onto the first ship offered: the picker and what followed. */
    public String take(int row) {
        run(AT_TERMINAL, "use 0 65 16", "tick 2");
        click("Read", row);
        String picker = accept();
        assertTrue(picker.contains("ShipPickerScreen"), picker);
        return picker + run("click Load", "tick 1");
    }

    /** The row of the listed offer whose heading holds {@code text}, counted from the first Read button. */
    static int row(String screen, String text) {
        Matcher m = Pattern.compile("(?s)button \"Read\" at \\d+,(\\d+).*text \\d+,(\\d+): [^\n]*" + Pattern.quote(text)).matcher(screen);
        if (!m.find()) fail("no offer " + text + ":\n" + screen);
        return (Integer.parseInt(m.group(2)) - Integer.parseInt(m.group(1))) / 26;
    }

    /** Puts a contract on the terminal's board, as a failed loading puts one back. */
    void offer(Contract.Band band, String dimension, int x, int z, boolean unofficial) {
        ServerLevel level = game.server().m_129783_();
        ContractBoard.get(level).restore(level, TERMINAL, contract(band, dimension, x, z, unofficial));
    }

    /** A contract of this band with a navicomputer for pay, due a band's time from now. */
    Contract contract(Contract.Band band, String dimension, int x, int z, boolean unofficial) {
        ServerLevel level = game.server().m_129783_();
        return new Contract(level.m_213780_().m_188505_(), band, dimension, x, z, level.m_46467_() + band.deadlineTicks(),
            new ResourceLocation("hyperdrive", "navicomputer"), 1, null, "letter", unofficial);
    }

    /** Clicks the {@code nth} widget with this label on the open screen, where the screen listing puts it. */
    void click(String label, int nth) {
        Matcher m = Pattern.compile("button \"" + label + "\" at (\\d+),(\\d+) (\\d+)x(\\d+)").matcher(run("screen"));
        for (int i = 0; i <= nth; i++) if (!m.find()) fail("no " + label + " button " + nth);
        int x = Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(3)) / 2;
        int y = Integer.parseInt(m.group(2)) + Integer.parseInt(m.group(4)) / 2;
        run("mouse " + x + " " + y, "release " + x + " " + y);
    }

    /** Opens the cargo hold at X 66 29 on a ship and moves its first crate into the hand (hotbar slot 0). */
    public String cargoToHand(int holdX) {
        run("tp " + holdX + ".5 65 26.5", "use " + holdX + " 66 29", "tick 1");
        return run("slot 0", "slot 31", "slot 4", "close", "tick 1", "screen");
    }

    /** The destination "X, Z" written on the held cargo's tooltip. */
    static int[] destination(String screen) {
        Matcher m = Pattern.compile("tooltip: Deliver to (-?\\d+), (-?\\d+)").matcher(screen);
        if (!m.find()) fail("no cargo in hand:\n" + screen);
        return new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
    }

    /** The villagers of the player's level that match, nearest to the player first. */
    public List<Villager> villagers(Predicate<Villager> which) {
        var p = game.player();
        List<Villager> out = new ArrayList<>(p.m_284548_().m_6443_(Villager.class,
            new AABB(-3.0E7, -1.0E4, -3.0E7, 3.0E7, 1.0E4, 3.0E7), which));
        out.sort(Comparator.comparingDouble(v -> v.m_20280_(p)));
        return out;
    }

    static Predicate<Villager> job(String profession) {
        return v -> BuiltInRegistries.f_256735_.getKey(v.m_7141_().m_35571_()).toString().equals(profession);
    }

    /** Ticks (20 at a time, at most {@code max}) until the output holds {@code text}; returns all that was printed, a screen listing after each step. */
    String tickUntil(String text, int max) {
        StringBuilder out = new StringBuilder();
        for (int t = 0; t < max && !out.toString().contains(text); t += 20) out.append(run("tick 20", "screen"));
        return out.toString();
    }

    /** Ticks until a villager holds a personal request (a pass that finds no destination leaves none). */
    void awaitRequest() {
        for (int t = 0; t < 2000 && ContractBoard.get(game.server().m_129783_()).personalHolders().isEmpty(); t += 100) {
            run("tick 100");
        }
    }

    /** Goes up to the villager (2 blocks off) and right-clicks it. */
    public String interact(Villager v) {
        return run(String.format(java.util.Locale.ROOT, "tp %.2f %.2f %.2f", v.m_20185_() + 1.5, v.m_20186_(), v.m_20189_() + 1.5),
            "interact " + v.m_19879_(), "tick 1", "screen");
    }
}
