/*
 * A facing booster block whose END flag is true unless the block directly in front of it, in the
 * FACING direction, is another booster. In a straight line of boosters all facing the same way,
 * only the front-most one ends up with END true. Placement works out END from the world, and
 * updates from the neighbour on the facing side work it out again. Adding or removing a booster
 * marks BoostTicker dirty at that position.
 */
package com.talvelix.hyperdrive.block;

import com.talvelix.hyperdrive.ship.BoostTicker;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/**
 * 加速器の1ブロック。向きを持ち、向いている側の隣が加速器でなければ終端 ({@link #END}) になる。
 *
 * <p>終端判定は設置時に決め、以後は {@code updateShape} で向いている側の隣の変化を追う。
 * 設置・撤去のたびに {@link BoostTicker} へ知らせる。
 */
public class BoosterBlock extends DirectionalBlock {
    public static final DirectionProperty FACING = DirectionalBlock.f_52588_;
    public static final BooleanProperty END = BooleanProperty.m_61465_("end");

    public BoosterBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Default state faces north with END true, because a lone booster counts as an end.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH).m_61124_(END, true));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, END);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        Direction facing = ctx.m_7820_();
        return this.m_49966_()
            .m_61124_(FACING, facing)
            .m_61124_(END, isEnd(ctx.m_43725_(), ctx.m_8083_(), facing));
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbor, LevelAccessor level,
                              BlockPos pos, BlockPos neighborPos) {
        // 終端に効くのは向いている側の隣だけ
        if (direction != state.m_61143_(FACING)) return state;
        // Example: a booster facing EAST gets END false when a booster sits to its east, and END
        // true again once that booster is broken.
        return state.m_61124_(END, !(neighbor.m_60734_() instanceof BoosterBlock));
    }

    /** この方向の隣がまた加速器なら途中、そうでないなら終端。 */
    private static boolean isEnd(LevelReader level, BlockPos pos, Direction facing) {
        return !(level.m_8055_(pos.m_121945_(facing)).m_60734_() instanceof BoosterBlock);
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.m_6807_(state, level, pos, oldState, isMoving);
        // Placement always marks the position dirty, whatever block was there before.
        BoostTicker.markDirty(level, pos);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        super.m_6810_(state, level, pos, newState, isMoving);
        // Only a real change to another block marks it dirty, so changes that keep the same block,
        // such as END flipping, do not reach BoostTicker.
        if (!state.m_60713_(newState.m_60734_())) {
            BoostTicker.markDirty(level, pos);
        }
    }
}
