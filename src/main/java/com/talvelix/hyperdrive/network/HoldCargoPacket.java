/*
 * Syncs the cargo the player holds, as a count plus an x/z position and a dimension, from server
 * to client. On the client, CargoHud.onHoldCargo receives it for the cargo HUD.
 */
package com.talvelix.hyperdrive.network;

import com.talvelix.hyperdrive.client.CargoHud;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * サーバー→クライアント: 持っている積荷の状態を同期する（Cargo HUD用）。
 */
public record HoldCargoPacket(int count, int x, int z, String dimension) {

    /** 積荷なし。 */
    public static HoldCargoPacket none() {
        // The empty state is count 0 at position 0,0 with an empty dimension string.
        return new HoldCargoPacket(0, 0, 0, "");
    }

    /**
     * Fields go out as count, x, z, dimension, and decode reads them back in that same order.
     */
    public static void encode(HoldCargoPacket packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.count);
        buf.m_130130_(packet.x);
        buf.m_130130_(packet.z);
        buf.m_130070_(packet.dimension);
    }

    public static HoldCargoPacket decode(FriendlyByteBuf buf) {
        return new HoldCargoPacket(
                buf.m_130242_(),
                buf.m_130242_(), buf.m_130242_(),
                buf.m_130277_());
    }

    public static void handle(HoldCargoPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> CargoHud.onHoldCargo(packet)));
        ctx.get().setPacketHandled(true);
    }
}
