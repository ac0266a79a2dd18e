/*
 * Routes two block events to NavConsole: a server-side right click goes through NavConsole.open,
 * whose InteractionResult is returned as is, and replacing the block with a different block calls
 * NavConsole.onConsoleRemoved for that position.
 */
package com.talvelix.hyperdrive.block;

import com.talvelix.hyperdrive.ship.NavConsole;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * 船の航法コンソール。右クリックで {@link NavConsole#open} から航法画面を開く。ブロックエンティティは持たない。
 */
public class NavConsoleBlock extends Block {
    public NavConsoleBlock(final BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6227_(final BlockState state, final Level level, final BlockPos pos, final Player player, final InteractionHand hand, final BlockHitResult hit) {
        // On the client the click is claimed with SUCCESS without calling NavConsole; the server
        // makes the decision.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }
        // NavConsole decides between the screen and a refusal, and claims the click either way.
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer serverPlayer)) {
            // A level or player not of the server types gets PASS, leaving the click to other
            // handling.
            return InteractionResult.PASS;
        }
        return NavConsole.open(serverLevel, pos, serverPlayer);
    }

    @Override
    public void m_6810_(final BlockState state, final Level level, final BlockPos pos, final BlockState newState, final boolean isMoving) {
        // 別のブロックに変わった時だけ、船のコンソール記録を外す
        if (!state.m_60713_(newState.m_60734_())) {
            NavConsole.onConsoleRemoved(level, pos);
        }
        // super runs after the cleanup and in every case, so a mere state change of the same block
        // still gets the base removal.
        super.m_6810_(state, level, pos, newState, isMoving);
    }
}
