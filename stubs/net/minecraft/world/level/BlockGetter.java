// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.BlockGetter (host): reads block states and block entities.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

import org.jetbrains.annotations.Nullable;

public interface BlockGetter extends LevelHeightAccessor {
    BlockState m_8055_(BlockPos pos);

    @Nullable
    BlockEntity m_7702_(BlockPos pos);

    FluidState m_6425_(BlockPos pos);
}
