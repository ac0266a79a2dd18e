/*
 * Asks the server to cancel a jump in progress. When the sender's f_36096_ is a NavConsoleMenu,
 * the server answers the sender with a chat message about the outcome.
 */
package com.talvelix.hyperdrive.network;

import com.talvelix.hyperdrive.menu.NavConsoleMenu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * クライアント→サーバー: 進行中の跳躍をキャンセルさせる。
 */
public record CancelJumpPacket() {

    /**
     * The packet carries no data, so encode writes nothing and decode reads nothing.
     */
    public static void encode(CancelJumpPacket packet, FriendlyByteBuf buf) {
        // 引数なし
    }

    public static CancelJumpPacket decode(FriendlyByteBuf buf) {
        return new CancelJumpPacket();
    }

    public static void handle(CancelJumpPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player != null && player.f_36096_ instanceof NavConsoleMenu menu) {
                // cancelJump returns null when it has no reason to report, and the generic
                // jump_cancelled translation key is shown instead. Otherwise the returned reason
                // is shown.
                Component reason = menu.cancelJump(player);
                player.m_213846_(reason != null ? reason
                        : Component.m_237115_("hyperdrive.msg.jump_cancelled"));
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
