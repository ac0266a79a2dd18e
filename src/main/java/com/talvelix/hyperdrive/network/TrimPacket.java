/*
 * Asks the server to change one axis of a distributor's allocation. Axis and delta are sent as
 * ints and handed to the sender's DistributorMenu on the main thread.
 */
package com.talvelix.hyperdrive.network;

import com.talvelix.hyperdrive.menu.DistributorMenu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * クライアント→サーバー: 分配器の配分を1軸だけ増減する (delta は ±1)。
 */
public record TrimPacket(int axis, int delta) {

    public static void encode(TrimPacket packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.axis);
        buf.m_130130_(packet.delta);
    }

    public static TrimPacket decode(FriendlyByteBuf buf) {
        // axis is read first and delta second, the order in which encode writes them.
        return new TrimPacket(buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(TrimPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // The sender is looked up when the task runs on the server thread, where its menu is
            // read.
            ServerPlayer player = ctx.get().getSender();
            // Without an open DistributorMenu the change is dropped.
            if (player != null && player.f_36096_ instanceof DistributorMenu menu) {
                menu.adjust(packet.axis, packet.delta);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
