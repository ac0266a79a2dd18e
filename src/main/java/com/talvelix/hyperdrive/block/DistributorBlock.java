/*
 * Provides a ship-mounted block that faces horizontally and opens the trim menu for whichever ship
 * manages its position. On the server side, the interaction handler finds the ship through
 * Ships.managing and reads its HyperdriveAttachment. If either one is missing, it sends a keyed
 * message and consumes the click. Otherwise it builds a ContainerData that serves the trim values
 * from a snapshot and recomputes the boost readouts from the attachment on each read. It passes
 * that data, the ship id and the position to DistributorMenu through NetworkHooks.openScreen.
 */
package com.talvelix.hyperdrive.block;

import com.talvelix.hyperdrive.blockentity.DistributorBlockEntity;
import com.talvelix.hyperdrive.menu.DistributorMenu;
import com.talvelix.hyperdrive.ship.HyperdriveAttachment;
import com.talvelix.hyperdrive.ship.Ships;
import com.talvelix.hyperdrive.ship.Trim;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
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
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;
import org.valkyrienskies.core.api.ships.LoadedServerShip;

/**
 * A horizontal-facing block placed on a ship. Right-click opens the trim
 * screen for the ship that manages the block.
 */
public class DistributorBlock extends HorizontalDirectionalBlock implements EntityBlock {
    /**
     * The default state faces NORTH. Placement replaces this through m_5573_, so the default only
     * matters for states made without a placement context.
     */
    public DistributorBlock(final BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    @Override
    public BlockEntity m_142194_(final BlockPos blockPos, final BlockState blockState) {
        return new DistributorBlockEntity(blockPos, blockState);
    }

    @Override
    protected void m_7926_(final StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Override
    public BlockState m_5573_(final BlockPlaceContext context) {
        // FACING comes from the placement context's m_8125_ direction passed through m_122424_, so
        // each placed block sets its own facing.
        return this.m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public InteractionResult m_6227_(final BlockState state, final Level level, final BlockPos pos, final Player player, final InteractionHand hand, final BlockHitResult hit) {
        // When level.f_46443_ is set, the handler returns SUCCESS without any ship lookup. Only
        // the other side reaches the cast to ServerLevel below.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }
        final ServerLevel serverLevel = (ServerLevel) level;
        // A null result means no loaded ship manages pos. The block refuses with the ashore key
        // and consumes the click, so no menu is opened.
        final LoadedServerShip ship = Ships.managing(serverLevel, pos);
        if (ship == null) {
            player.m_213846_(
                    Component.m_237115_("hyperdrive.msg.distributor_ashore"));
            return InteractionResult.CONSUME;
        }
        final HyperdriveAttachment attachment = ship.getAttachment(HyperdriveAttachment.class);
        // A managed ship without a HyperdriveAttachment has no trim to show. The click is still
        // consumed rather than passed on.
        if (attachment == null) {
            player.m_213846_(
                    Component.m_237115_("hyperdrive.msg.distributor_no_core"));
            return InteractionResult.CONSUME;
        }

        final long shipId = ship.getId();
        final Trim trim = attachment.getTrim();
        // Trim values are a snapshot taken on open; the boost readouts
        // (3, 4, 5) are read live from the ship's current attachment.
        final SimpleContainerData backing = new SimpleContainerData(DistributorMenu.DATA_COUNT);
        // Only the three trim slots are seeded. The readout indexes in backing are never read
        // back, because m_6413_ answers those indexes from the live attachment.
        backing.m_8050_(DistributorMenu.DATA_ACCEL, trim.accel());
        backing.m_8050_(DistributorMenu.DATA_BRAKE, trim.brake());
        backing.m_8050_(DistributorMenu.DATA_CRUISE, trim.cruise());
        final ContainerData data = new ContainerData() {
            @Override public int m_6413_(final int index) {
                // Each read looks the attachment up again on the captured ship, so boost blocks
                // added or removed while the menu is open show on a later read. A missing
                // attachment counts as 0 blocks for the budget and axis values.
                if (index == DistributorMenu.DATA_BOOST || index == DistributorMenu.DATA_BUDGET
                        || index == DistributorMenu.DATA_AXIS_MAX) {
                    final HyperdriveAttachment live = ship.getAttachment(HyperdriveAttachment.class);
                    final int blocks = live == null ? 0 : live.getBoostBlocks();
                    // The outer test admits only three indexes, so the default branch is reached
                    // by DATA_BOOST alone.
                    return switch (index) {
                        case DistributorMenu.DATA_BUDGET -> Trim.budget(blocks);
                        case DistributorMenu.DATA_AXIS_MAX -> Trim.perAxisMax(blocks);
                        // 4: 1 boost enabled, 0 disabled, 2 no attachment or no boost blocks.
                        default -> live == null || blocks <= 0 ? DistributorMenu.BOOST_ABSENT
                                : (live.isBoostEnabled() ? DistributorMenu.BOOST_ON : DistributorMenu.BOOST_OFF);
                    };
                }
                // The remaining indexes, the trim values, come from the snapshot taken when the
                // menu opened.
                return backing.m_6413_(index);
            }

            // Every write lands in backing. A write to one of the three readout indexes is stored
            // but is hidden by the live branch on read.
            @Override public void m_8050_(final int index, final int value) {
                backing.m_8050_(index, value);
            }

            // Reports DATA_COUNT, the same size backing was built with, so every index the menu
            // asks for exists in backing.
            @Override public int m_6499_() {
                return DistributorMenu.DATA_COUNT;
            }
        };
        // The server-side menu is built by m_7208_ from the captured shipId, data, level and pos.
        // The buffer writer adds shipId as one long to the open request.
        NetworkHooks.openScreen((ServerPlayer) player, new MenuProvider() {
            @Override
            public Component m_5446_() {
                return Component.m_237115_("hyperdrive.gui.distributor");
            }

            @Nullable
            @Override
            public AbstractContainerMenu m_7208_(final int id, final Inventory inv, final Player p) {
                return new DistributorMenu(id, shipId, data, serverLevel, pos);
            }
        }, buf -> buf.writeLong(shipId));
        return InteractionResult.CONSUME;
    }
}
