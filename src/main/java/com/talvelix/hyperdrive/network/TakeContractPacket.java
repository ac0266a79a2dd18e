/*
 * Lets a player accept a contract picked on the cargo terminal. Only the contract id travels, and
 * the server hands it to the sender's CargoTerminalMenu on the main thread.
 */
package com.talvelix.hyperdrive.network;

import com.talvelix.hyperdrive.menu.CargoTerminalMenu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * クライアント→サーバー: 端末で選んだ依頼を引き受ける。
 */
public record TakeContractPacket(long contractId) {

    public static void encode(TakeContractPacket packet, FriendlyByteBuf buf) {
        buf.writeLong(packet.contractId);
    }

    public static TakeContractPacket decode(FriendlyByteBuf buf) {
        return new TakeContractPacket(buf.readLong());
    }

    public static void handle(TakeContractPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // The sender is read inside the queued task. Without a sending player it is null, and
            // the packet does nothing.
            ServerPlayer player = ctx.get().getSender();
            // Without an open CargoTerminalMenu the request is dropped.
            if (player != null && player.f_36096_ instanceof CargoTerminalMenu menu) {
                menu.take(player, packet.contractId);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
