/*
 * Asks the server for the cargo destination list. When the sender's f_36096_ is a NavConsoleMenu,
 * the server answers the sender alone with a CargoListPacket built from menu.cargoDestinations.
 * Otherwise it sends nothing.
 */
package com.talvelix.hyperdrive.network;

import com.talvelix.hyperdrive.menu.NavConsoleMenu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * クライアント→サーバー: 積荷の配達先一覧を要求する。
 */
public record CargoListRequestPacket() {

    /**
     * The packet has no fields, so encode and decode have nothing to write or read.
     */
    public static void encode(CargoListRequestPacket packet, FriendlyByteBuf buf) {
        // 引数なし
    }

    public static CargoListRequestPacket decode(FriendlyByteBuf buf) {
        return new CargoListRequestPacket();
    }

    public static void handle(CargoListRequestPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // The sender is looked up inside the queued task, so a missing sender or a different
            // menu just skips the reply.
            ServerPlayer player = ctx.get().getSender();
            if (player != null && player.f_36096_ instanceof NavConsoleMenu menu) {
                PacketHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                        new CargoListPacket(menu.cargoDestinations(player)));
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
