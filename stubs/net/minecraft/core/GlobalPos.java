// Stand-in for Minecraft 1.20.1 net.minecraft.core.GlobalPos (host): a block position in a given dimension.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * The hash is dimension × 31 + position, unlike the game's Objects.hash(dimension, pos), which
 * adds 961; equality is unaffected.
 */
public final class GlobalPos {
    private final ResourceKey<Level> dimension;
    private final BlockPos pos;

    private GlobalPos(ResourceKey<Level> dimension, BlockPos pos) {
        this.dimension = dimension;
        this.pos = pos;
    }

    public static GlobalPos m_122643_(ResourceKey<Level> dimension, BlockPos pos) {
        return new GlobalPos(dimension, pos.m_7949_());
    }

    public BlockPos m_122646_() {
        return pos;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlobalPos g && g.dimension == dimension && g.pos.equals(pos);
    }

    @Override
    public int hashCode() {
        return dimension.hashCode() * 31 + pos.hashCode();
    }

    @Override
    public String toString() {
        return dimension + " " + pos;
    }
}
