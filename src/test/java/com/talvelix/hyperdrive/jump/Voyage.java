package com.talvelix.hyperdrive.jump;

import static org.junit.jupiter.api.Assertions.fail;

import com.talvelix.hyperdrive.blockentity.HyperdriveCoreBlockEntity;
import com.talvelix.hyperdrive.client.NavConsoleScreen;
import com.talvelix.hyperdrive.ship.HyperdriveAttachment;

import host.Game;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.valkyrienskies.core.api.ships.LoadedServerShip;
import org.valkyrienskies.mod.api.ValkyrienSkies;

/**
 * A started game with the jump ship of the jobs, built by the launcher's actions on the stone floor: a 5 x 3 x 5 box
 * (deck at y 65, z 1..5) with a core holding the five standard parts and 64 fuel (0 66 4), the nav console (0 66 2)
 * with its lever beside it (1 66 2), a seat (0 66 3) and two thrusters at the stern on the z axis: its bow looks north.
 * The player sits on the seat. Ship blocks are named by where they were built; {@link #at} finds them wherever the ship is.
 */
final class Voyage implements AutoCloseable {
    static final String CONSOLE = "0 66 2", LEVER = "1 66 2", SEAT = "0 66 3", CORE = "0 66 4";
    static final String PARTS = """
        give hyperdrive:hyperdrive_motivator
        slot 33 shift
        give hyperdrive:horizontal_booster
        slot 33 shift
        give hyperdrive:alluvial_damper
        slot 33 shift
        give hyperdrive:navicomputer
        slot 33 shift
        give hyperdrive:fuel_regulator
        slot 33 shift
        """;

    final Game game = Game.start();
    /** Shipyard minus built position of every ship block (the ship has not moved at assembly). */
    private final Vector3d yard;

    /** The ship as described, {@code pearls} ender pearls of fuel, after the {@code before} lines. */
    Voyage(int pearls, String... before) {
        run(before);
        run("""
            fill -2 65 1 2 65 5 minecraft:smooth_basalt
            setblock 0 67 5 minecraft:glass
            setblock 0 66 4 hyperdrive:hyperdrive_core north
            setblock 0 66 2 hyperdrive:nav_console south
            setblock 1 66 2 hyperdrive:hyperdrive_lever south
            setblock 0 66 3 minecraft:polished_blackstone_brick_stairs south
            setblock -1 66 5 hyperdrive:thruster north
            setblock 1 66 5 hyperdrive:thruster north
            ship -2 65 1 2 67 5
            use 0 66 4
            """ + PARTS + "give minecraft:ender_pearl " + pearls + "\nslot 33 shift\nclose\nsit 0 66 3");
        // The void's renderers draw tens of thousands of vertices a frame; the jobs do not look at them.
        run("/hyperdrive void all false");
        yard = new Vector3d(ship().getTransform().getPositionInShip()).sub(ship().getTransform().getPositionInWorld());
    }

    Voyage() {
        this(16);
    }

    /** Performs the action lines (several may come in one string) and returns what they printed. */
    String run(String... lines) {
        List<String> all = new ArrayList<>();
        for (String l : lines) all.addAll(List.of(l.split("\n")));
        return game.run(all.toArray(String[]::new));
    }

    @Override
    public void close() {
        run("/hyperdrive void all true", "/hyperdrive interdiction false");
        game.stop();
    }

    LoadedServerShip ship() {
        return ValkyrienSkies.getShipWorld(game.server()).getLoadedShips().getById(1L);
    }

    HyperdriveAttachment state() {
        return ship().getAttachment(HyperdriveAttachment.class);
    }

    HyperdriveCoreBlockEntity core() {
        return com.talvelix.hyperdrive.ship.HyperdriveCore.blockEntity(game.player().m_284548_(), ship());
    }

    Vector3dc position() {
        return ship().getTransform().getPositionInWorld();
    }

    /** The action coordinates ("X Y Z") of the ship block built at {@code built}, where the ship shows it now. */
    String at(String built) {
        String[] b = built.split(" ");
        Vector3d c = ship().getTransform().getShipToWorld().transformPosition(new Vector3d(Integer.parseInt(b[0]) + 0.5,
            Integer.parseInt(b[1]) + 0.5, Integer.parseInt(b[2]) + 0.5).add(yard));
        // The launcher right-clicks at X+0.5: the block's centre, or its low face when the ship sits half a block off.
        return (int) Math.ceil(c.x - 1) + " " + (int) Math.ceil(c.y - 1) + " " + (int) Math.ceil(c.z - 1);
    }

    /** Clears the console's three fields and types the destination into them (the console is open). */
    String dest(int x, int y, int z) {
        StringBuilder out = new StringBuilder();
        int[] v = {x, y, z};
        for (int i = 0; i < 3; i++) {
            out.append(run("type " + i + " ", "key 269"));
            for (int k = 0; k < 12; k++) run("key 259");
            out.append(run("type " + i + " " + v[i]));
        }
        return out.toString();
    }

    /** Opens the console, types the destination, waits for the preview and presses Jump. */
    String jump(int x, int y, int z) {
        return run("use " + at(CONSOLE)) + dest(x, y, z) + run("tick 12", "click Jump");
    }

    /** Ticks (10 at a time, at most {@code max}) until the output holds {@code text}; returns what was printed. */
    String tickUntil(String text, int max) {
        return tickUntil("", text, max);
    }

    /** As {@link #tickUntil(String, int)}, counting what {@code before} printed: no tick when it holds {@code text} already. */
    String tickUntil(String before, String text, int max) {
        StringBuilder out = new StringBuilder(before);
        for (int t = 0; t < max && !out.toString().contains(text); t += 10) out.append(run("tick 10"));
        if (!out.toString().contains(text)) fail("no \"" + text + "\" in " + max + " ticks:\n" + out);
        return out.toString();
    }

    /** The fuel the console's gauge marks for the typed destination (0: none). */
    static int preview() {
        try {
            var field = NavConsoleScreen.class.getDeclaredField("previewCost");
            field.setAccessible(true);
            return field.getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The value of the console field with this index, as the screen lists it. */
    String field(int index) {
        Matcher m = Pattern.compile("widget " + index + ": field \"[XYZ]\" at \\S+ \\S+(?: focused)? value \"(-?\\d*)\"").matcher(run("screen"));
        if (!m.find()) fail("no field " + index);
        return m.group(1);
    }
}
