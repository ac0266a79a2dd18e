/*
 * Defines a thruster that can face in any direction and carries a CHAINED flag. Placing it, or
 * removing it in favour of another block, calls BoostTicker.markDirty with the level and position.
 */
package com.talvelix.hyperdrive.block;

import com.talvelix.hyperdrive.ship.BoostTicker;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/**
 * A directional thruster block. Placing or removing one marks the
 * boost data at its position dirty through {@link BoostTicker}.
 */
public class ThrusterBlock extends DirectionalBlock {
    public static final DirectionProperty FACING = DirectionalBlock.f_52588_;

    public ThrusterBlock(final BlockBehaviour.Properties properties) {
        super(properties);
        // The default is NORTH and not chained. Placement sets only FACING, so every placed
        // thruster starts with CHAINED false.
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(CHAINED, false));
    }

    /**
     * Whether this thruster is chained; false by default.
     */
    public static final BooleanProperty CHAINED = BooleanProperty.m_61465_("chained");

    @Override
    protected void m_7926_(final StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, CHAINED);
    }

    @Override
    public BlockState m_5573_(final BlockPlaceContext context) {
        // Uses context.m_7820_ rather than the m_8125_ used by the horizontal blocks, since FACING
        // here comes from DirectionalBlock.
        return this.m_49966_().m_61124_(FACING, context.m_7820_().m_122424_());
    }

    @Override
    public void m_6807_(final BlockState state, final Level level, final BlockPos pos, final BlockState oldState, final boolean isMoving) {
        super.m_6807_(state, level, pos, oldState, isMoving);
        // This marks on every m_6807_ call, with no check of oldState.
        BoostTicker.markDirty(level, pos);
    }

    @Override
    public void m_6810_(final BlockState state, final Level level, final BlockPos pos, final BlockState newState, final boolean isMoving) {
        super.m_6810_(state, level, pos, newState, isMoving);
        // Marking on removal happens only when state.m_60713_ is false for the new state's block.
        // Replacement states that pass the check do not mark here.
        if (!state.m_60713_(newState.m_60734_())) {
            BoostTicker.markDirty(level, pos);
        }
    }
}
