// Stand-in for Minecraft 1.20.1 net.minecraft.Util (host): the game's millisecond clock.
package net.minecraft;

public final class Util {
    private Util() {}

    public static long m_137550_() {
        return System.nanoTime() / 1_000_000L;
    }
}
