// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.context.BlockPlaceContext (host): where a block is being placed, and how the placer faces.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class BlockPlaceContext {
    private static final Direction[] BY_YAW = {Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST};

    private final Level level;
    @Nullable private final Player player;
    private final ItemStack stack;
    private final BlockPos pos;

    public BlockPlaceContext(Level level, @Nullable Player player, ItemStack stack, BlockPos pos) {
        this.level = level;
        this.player = player;
        this.stack = stack;
        this.pos = pos;
    }

    public Level m_43725_() { return level; }
    public BlockPos m_8083_() { return pos; }
    @Nullable public Player player() { return player; }
    public ItemStack stack() { return stack; }

    /** The direction the placer faces horizontally (north without a placer). */
    public Direction m_8125_() {
        return player == null ? Direction.NORTH : BY_YAW[(int) Math.floor(player.m_146908_() / 90.0 + 0.5) & 3];
    }

    /** The direction the placer looks along most: up or down when the pitch is steeper than 45 degrees. */
    public Direction m_7820_() {
        if (player == null) return Direction.DOWN;
        float pitch = player.m_146909_();
        if (Math.abs(pitch) > 45) return pitch > 0 ? Direction.DOWN : Direction.UP;
        return m_8125_();
    }
}
