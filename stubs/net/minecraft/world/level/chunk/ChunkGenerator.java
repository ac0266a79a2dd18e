// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.chunk.ChunkGenerator (host): generates no terrain; the height it reports is what the level holds.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

public class ChunkGenerator {
    /** The top of the column (top non-air block + 1) in the level, or the bottom of the world where no level is given. */
    public int m_214096_(int x, int z, Heightmap.Types type, LevelHeightAccessor heightAccessor, RandomState randomState) {
        return heightAccessor instanceof Level level ? level.surface(x, z) : heightAccessor.m_141937_();
    }
}
