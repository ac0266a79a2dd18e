// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.LevelReader (host): read access to a level.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.dimension.DimensionType;

public interface LevelReader extends BlockGetter {
    boolean m_5776_();

    DimensionType m_6042_();

    boolean m_46749_(BlockPos pos);
}
