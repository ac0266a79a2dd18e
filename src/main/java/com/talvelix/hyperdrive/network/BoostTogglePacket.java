/*
 * Client-to-server signal with no payload: encode writes nothing and decode returns a fresh
 * instance, so the packet id alone carries the request. handle, on the server main thread, flips
 * boost on the sender's open DistributorMenu.
 */
package com.talvelix.hyperdrive.network;

import com.talvelix.hyperdrive.menu.DistributorMenu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * クライアント→サーバー: 開いている分配器のブーストを切り替える。
 */
public record BoostTogglePacket() {

    /**
     * Nothing is written, so decode must read nothing either or the two sides fall out of step.
     */
    public static void encode(BoostTogglePacket packet, FriendlyByteBuf buf) {
        // 引数なし
    }

    public static BoostTogglePacket decode(FriendlyByteBuf buf) {
        return new BoostTogglePacket();
    }

    public static void handle(BoostTogglePacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // Without an open DistributorMenu the toggle is dropped.
            if (player != null && player.f_36096_ instanceof DistributorMenu menu) {
                menu.toggleBoost();
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
