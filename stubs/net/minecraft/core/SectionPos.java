// Stand-in for Minecraft 1.20.1 net.minecraft.core.SectionPos (host): block to chunk-section coordinate math.
package net.minecraft.core;

public final class SectionPos {
    private SectionPos() {}

    public static int m_123171_(int block) {
        return block >> 4;
    }
}
