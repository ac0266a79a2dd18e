/*
 * Defines the hyperdrive core block, which faces horizontally, carries a WEAR value from 0 to 3
 * and is backed by HyperdriveCoreBlockEntity. When placed with a stack that CoreBlockItem marks
 * fresh, it has the block entity install its salvaged contents. On the server side, interaction
 * opens CoreMenu for that block entity. Removal spawns the fuel slot and stored fuel as items,
 * then calls HyperdriveCoreBlockEntity.onCoreRemoved before the super call.
 */
package com.talvelix.hyperdrive.block;

import com.talvelix.hyperdrive.blockentity.HyperdriveCoreBlockEntity;
import com.talvelix.hyperdrive.item.CoreBlockItem;
import com.talvelix.hyperdrive.menu.CoreMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

/**
 * The hyperdrive core: a horizontal-facing block backed by a
 * {@link HyperdriveCoreBlockEntity}.
 */
public class HyperdriveCoreBlock extends HorizontalDirectionalBlock implements EntityBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    /**
     * Wear level of the drive, 0 through 3.
     */
    public static final IntegerProperty WEAR = IntegerProperty.m_61631_("wear", 0, 3);

    public HyperdriveCoreBlock(final BlockBehaviour.Properties properties) {
        super(properties);
        // The default is NORTH with WEAR 0. Both properties are registered in m_7926_, which these
        // with-calls need.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH).m_61124_(WEAR, 0));
    }

    @Override
    protected void m_7926_(final StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, WEAR);
    }

    @Override
    public BlockState m_5573_(final BlockPlaceContext context) {
        return this.m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public void m_6402_(final Level level, final BlockPos pos, final BlockState state, final @Nullable LivingEntity placer, final ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // super runs first. The install step is skipped when level.f_46443_ is set or when pos
        // does not hold a HyperdriveCoreBlockEntity.
        if (!level.f_46443_ && level.m_7702_(pos) instanceof HyperdriveCoreBlockEntity core) {
            // Only a core item marked fresh installs into the placed block entity.
            if (CoreBlockItem.isFresh(stack)) {
                core.installSalvaged();
            }
        }
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(final BlockPos blockPos, final BlockState blockState) {
        return new HyperdriveCoreBlockEntity(blockPos, blockState);
    }

    @Override
    public InteractionResult m_6227_(final BlockState state, final Level level, final BlockPos pos, final Player player, final InteractionHand hand, final BlockHitResult hit) {
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }
        // If any check fails (the level is not a ServerLevel, pos holds no core block entity, or
        // the player is not a ServerPlayer), the handler returns PASS rather than CONSUME, so the
        // click is not claimed.
        if (!(level instanceof ServerLevel serverLevel) || !(level.m_7702_(pos) instanceof HyperdriveCoreBlockEntity core) || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.PASS;
        }
        // CoreMenu.server is bound to this core block entity, and pos is handed to openScreen
        // along with the menu provider.
        NetworkHooks.openScreen(
                serverPlayer,
                new SimpleMenuProvider((id, inventory, holder) -> CoreMenu.server(id, inventory, serverLevel, core),
                        Component.m_237115_("block.hyperdrive.hyperdrive_core")),
                pos);
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_6810_(final BlockState state, final Level level, final BlockPos pos, final BlockState newState, final boolean isMoving) {
        // The work inside runs only when state.m_60713_ is false for the new state's block.
        // Replacement states that pass that check skip both the drops and the removal notice.
        if (!state.m_60713_(newState.m_60734_())) {
            // Drop the fuel slot and any stored fuel as items.
            if (level.m_7702_(pos) instanceof HyperdriveCoreBlockEntity core) {
                // Only slot 0 of the fuel handler is read. The stack is skipped when m_41619_
                // reports true, so nothing is spawned for it.
                final ItemStack fuel = core.getFuel().getStackInSlot(0);
                if (!fuel.m_41619_()) {
                    Containers.m_18992_(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), fuel);
                }
                // Each stack returned by takeStoredFuel is spawned at the block's integer position
                // coordinates, the same point used for the slot stack.
                for (final ItemStack stored : core.takeStoredFuel()) {
                    Containers.m_18992_(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), stored);
                }
            }
            // This runs whenever the guard passed, even if no core block entity was found at pos.
            HyperdriveCoreBlockEntity.onCoreRemoved(level, pos);
        }
        // super comes last, so the block entity is looked up at pos for the drops before the
        // parent handling runs.
        super.m_6810_(state, level, pos, newState, isMoving);
    }
}
