// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.LevelAccessor (host): read and write access to a level.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Declares only five methods, far fewer than the game's interface, which also schedules ticks and
 * sends block updates itself.
 */
public interface LevelAccessor extends LevelReader {
    boolean m_7731_(BlockPos pos, BlockState state, int flags);

    boolean m_7967_(Entity entity);

    DifficultyInstance m_6436_(BlockPos pos);

    RandomSource m_213780_();

    @Nullable
    MinecraftServer m_7654_();
}
