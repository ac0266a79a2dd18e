/*
 * A terminal block with four horizontal facings and a block entity; when used off a ship, it opens
 * the cargo terminal menu on the server. On a ship it only sends a chat message. Otherwise it
 * gives the handbook to players who don't yet have the terminal advancement, and then grants that
 * advancement. Next it opens the screen with the position, an empty list and the player's fame
 * from ContractBoard, and after that it passes the player and the position to ContractRequests.
 */
package com.talvelix.hyperdrive.block;

import com.talvelix.hyperdrive.blockentity.CargoTerminalBlockEntity;
import com.talvelix.hyperdrive.courier.ContractBoard;
import com.talvelix.hyperdrive.courier.ContractRequests;
import com.talvelix.hyperdrive.menu.CargoTerminalMenu;
import com.talvelix.hyperdrive.progress.Advancements;
import com.talvelix.hyperdrive.progress.Handbook;
import com.talvelix.hyperdrive.ship.Ships;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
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

/**
 * 貨物端末の1ブロック。右クリックで貨物管理GUIを開く。
 *
 * <p>向きは水平4方位だけ持ち、置いたプレイヤーの方へ向ける。
 * ブロックエンティティを持つので {@link EntityBlock}。船の上では開かない。
 */
public class CargoTerminalBlock extends HorizontalDirectionalBlock implements EntityBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    public CargoTerminalBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default facing is north, and the placement logic replaces it.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // プレイヤーの方を向く
        return this.m_49966_().m_61124_(FACING, ctx.m_8125_().m_122424_());
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new CargoTerminalBlockEntity(pos, state);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // The client reports success without doing anything; the checks and the menu only run on
        // the server.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        // 船の上の端末は使えないことをメッセージで伝える
        if (Ships.managing((ServerLevel) level, pos) != null) {
            // Sends only a message, so a terminal on a ship never grants progress or opens a menu.
            player.m_213846_(Component.m_237115_("hyperdrive.msg.terminal_on_ship"));
            return InteractionResult.CONSUME;
        }
        // If there is no terminal block entity here, the click is still used up and has no effect.
        if (level.m_7702_(pos) instanceof CargoTerminalBlockEntity terminal) {
            ServerPlayer sender = (ServerPlayer) player;
            ServerLevel serverLevel = (ServerLevel) level;
            // 初めて端末を使った時だけ手引書を渡す
            if (!Advancements.has(sender, "terminal")) {
                Handbook.give(sender);
            }
            // The check comes before the grant, so the handbook is given only while "terminal" is
            // not yet held.
            Advancements.grant(sender, "terminal");
            // The extra buffer carries the position, an empty list and the fame value, which
            // CargoTerminalMenu.write encodes for the client.
            NetworkHooks.openScreen(sender, terminal,
                buf -> CargoTerminalMenu.write(buf, pos, List.of(),
                    ContractBoard.get(serverLevel).fame(player.m_20148_())));
            // Called after the screen opens, with the same player, server level and terminal
            // position.
            ContractRequests.request(sender, serverLevel, pos);
        }
        return InteractionResult.CONSUME;
    }
}
