package com.talvelix.hyperdrive.client;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import host.Game;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joml.primitives.AABBic;
import org.valkyrienskies.core.api.ships.LoadedServerShip;
import org.valkyrienskies.mod.api.ValkyrienSkies;

/** The set-ups the client runs share, written as the launcher's actions, and readings of what a frame showed. */
final class ClientRuns {
    private ClientRuns() {}

    /** Fits the open core menu with fresh parts and 16 ender pearls from hotbar slot {@code hotbar}, then closes it. */
    static List<String> fitCore(int hotbar) {
        List<String> out = new ArrayList<>();
        for (String item : List.of("hyperdrive:hyperdrive_motivator", "hyperdrive:horizontal_booster", "hyperdrive:alluvial_damper",
                "hyperdrive:navicomputer", "hyperdrive:fuel_regulator", "minecraft:ender_pearl 16")) {
            out.add("give " + item);
            out.add("slot " + (33 + hotbar) + " shift");
        }
        out.addAll(List.of("tick", "close", "/hyperdrive debug true"));
        return out;
    }

    /**
     * Ship #1 on the stone floor: a deck from -2 65 2 to 2 65 5 with a fitted core (0 66 4), the console (0 66 2), the
     * lever (1 66 2), a seat (0 66 3) and two thrusters pushing north; the bow faces north.
     */
    static List<String> jumpShip() {
        List<String> out = new ArrayList<>(List.of("fill -2 65 2 2 65 5 minecraft:smooth_basalt",
            "setblock 0 66 4 hyperdrive:hyperdrive_core north", "setblock 0 66 2 hyperdrive:nav_console south",
            "setblock 1 66 2 hyperdrive:hyperdrive_lever south", "setblock 0 66 3 minecraft:polished_blackstone_brick_stairs south",
            "setblock -1 66 5 hyperdrive:thruster north", "setblock 1 66 5 hyperdrive:thruster north", "ship -2 65 2 2 66 5",
            "use 0 66 4"));
        out.addAll(fitCore(0));
        return out;
    }

    /**
     * Opens the console at {@code console}, types X Y Z over what the fields kept from an earlier game and presses Jump:
     * plotting starts; the lever may be pulled 100 ticks on.
     */
    static List<String> plot(String console, int x, int y, int z) {
        List<String> out = new ArrayList<>(List.of("use " + console));
        int[] xyz = {x, y, z};
        for (int i = 0; i < 3; i++) {
            out.addAll(List.of("type " + i + " ", "key 269"));
            for (int k = 0; k < 8; k++) out.add("key 259");
            out.add("type " + i + " " + xyz[i]);
        }
        out.addAll(List.of("tick 12", "click Jump"));
        return out;
    }

    static String run(Game game, List<String> lines) {
        return game.run(lines.toArray(String[]::new));
    }

    /** The "use" action on the block at this offset from the min corner of ship #{@code id}'s box, in the shipyard (where it is wherever the ship flies). */
    static String useOnShip(Game game, long id, int dx, int dy, int dz) {
        for (LoadedServerShip ship : ValkyrienSkies.getShipWorld(game.server()).getLoadedShips()) {
            if (ship.getId() != id) continue;
            AABBic box = ship.getShipAABB();
            return "use " + (box.minX() + dx) + " " + (box.minY() + dy) + " " + (box.minZ() + dz);
        }
        return fail("no ship #" + id);
    }

    /** The vertices of this render type in the frame a "screen" listing printed (0 when not drawn). */
    static int drawn(String screen, String type) {
        Matcher m = Pattern.compile("drawn:[^\n]* " + type + " (\\d+)").matcher(screen);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    /** The frame's view line: yaw, pitch, field-of-view modifier and fog red, green, blue. */
    static float[] view(String screen) {
        Matcher m = Pattern.compile("view: yaw (\\S+) pitch (\\S+) fov (\\S+) fog (\\S+) (\\S+) (\\S+)").matcher(screen);
        if (!m.find()) fail("no view line:\n" + screen);
        float[] out = new float[6];
        for (int i = 0; i < 6; i++) out[i] = Float.parseFloat(m.group(i + 1));
        return out;
    }

    /** The largest camera turn, |yaw| + |pitch| in degrees, of the frames listed in the output (the player looks straight ahead). */
    static float shake(String out) {
        float most = 0f;
        Matcher m = Pattern.compile("view: yaw (\\S+) pitch (\\S+)").matcher(out);
        while (m.find()) most = Math.max(most, Math.abs(Float.parseFloat(m.group(1))) + Math.abs(Float.parseFloat(m.group(2))));
        return most;
    }

    /** Ticks 5 at a time, pulling the lever ({@code use} action) after each step until the pull is taken; returns what was printed. */
    static String pullWhenReady(Game game, String lever) {
        StringBuilder out = new StringBuilder();
        for (int t = 0; !out.toString().contains("[advancement] hyperdrive:lever"); t += 5) {
            if (t >= 400) fail("the lever was never taken:\n" + out);
            out.append(game.run("tick 5", lever));
        }
        return out.toString();
    }

    /** Ticks {@code step} at a time, listing the screen after each step, until the output holds {@code text}; fails after {@code max} ticks. */
    static String tickUntil(Game game, String text, int step, int max) {
        StringBuilder out = new StringBuilder();
        for (int t = 0; !out.toString().contains(text); t += step) {
            if (t >= max) fail("no \"" + text + "\" within " + max + " ticks:\n" + out);
            out.append(game.run("tick " + step, "screen"));
        }
        return out.toString();
    }

    /** The mod's sounds that the output printed, in order. */
    static List<String> sounds(String out) {
        List<String> found = new ArrayList<>();
        Matcher m = Pattern.compile("\\[sound\\] (hyperdrive:\\S+)").matcher(out);
        while (m.find()) found.add(m.group(1));
        return found;
    }

    static void holds(String out, String... texts) {
        for (String t : texts) assertTrue(out.contains(t), "no \"" + t + "\" in:\n" + out);
    }

    static void lacks(String out, String... texts) {
        for (String t : texts) assertTrue(!out.contains(t), "\"" + t + "\" in:\n" + out);
    }
}
