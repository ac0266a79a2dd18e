// Stand-in for Minecraft 1.20.1 net.minecraft.util.Mth (host): the math helpers the project calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    public static int m_14107_(double value) {
        return (int) Math.floor(value);
    }

    public static float m_14031_(float radians) {
        // Exact here; the game's sine reads a lookup table, so its values differ slightly.
        return (float) Math.sin(radians);
    }

    public static int m_14045_(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static float m_14036_(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }
}
