// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.EntityBlock (host): a block that keeps a block entity.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public interface EntityBlock {
    @Nullable
    BlockEntity m_142194_(BlockPos pos, BlockState state);
}
