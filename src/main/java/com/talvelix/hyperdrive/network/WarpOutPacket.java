/*
 * Carries a player's request to warp out, with no payload. The server passes it to the sender's
 * NavConsoleMenu on its main thread. That menu returns a component only when it refuses, and that
 * component goes to the player through m_213846_.
 */
package com.talvelix.hyperdrive.network;

import com.talvelix.hyperdrive.menu.NavConsoleMenu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * クライアント→サーバー: 虚空からのワープアウトを要求する。
 */
public record WarpOutPacket() {

    public static void encode(WarpOutPacket packet, FriendlyByteBuf buf) {
        // 引数なし
    }

    public static WarpOutPacket decode(FriendlyByteBuf buf) {
        return new WarpOutPacket();
    }

    public static void handle(WarpOutPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // A sender without a NavConsoleMenu gets no refusal and no warp-out, and the request
            // is dropped.
            if (player != null && player.f_36096_ instanceof NavConsoleMenu menu) {
                // A null answer means the warp-out was accepted; only a refusal is told.
                Component refusal = menu.requestWarpOut(player);
                if (refusal != null) player.m_213846_(refusal);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
