/*
 * Client-to-server reply carrying one ship id as an 8-byte long, which decode reads back. handle
 * runs on the server's main thread and, when the sender is known, passes the id to Picking.choose.
 */
package com.talvelix.hyperdrive.network;

import com.talvelix.hyperdrive.courier.Picking;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * クライアント→サーバー: 船の選択画面で選んだ船を返す。
 */
public record PickShipPacket(long shipId) {

    public static void encode(PickShipPacket packet, FriendlyByteBuf buf) {
        buf.writeLong(packet.shipId);
    }

    public static PickShipPacket decode(FriendlyByteBuf buf) {
        return new PickShipPacket(buf.readLong());
    }

    public static void handle(PickShipPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // Picking checks that the player has a pending choice; no menu is needed.
            if (player != null) Picking.choose(player, packet.shipId);
        });
        // The packet is marked handled at once; the choice itself happens when the queued work
        // runs.
        ctx.get().setPacketHandled(true);
    }
}
