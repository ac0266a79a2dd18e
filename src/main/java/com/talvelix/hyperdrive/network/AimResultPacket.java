/*
 * Server-to-client record of one point: encode writes x, y, z as doubles and decode reads them in
 * the same order, 24 bytes in all. handle queues NavConsoleScreen.onAim for the client's main
 * thread.
 */
package com.talvelix.hyperdrive.network;

import com.talvelix.hyperdrive.client.NavConsoleScreen;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * サーバー→クライアント: AimPacket への返答。コンソールが求めた照準点の座標。
 */
public record AimResultPacket(double x, double y, double z) {

    public static void encode(AimResultPacket packet, FriendlyByteBuf buf) {
        buf.writeDouble(packet.x);
        buf.writeDouble(packet.y);
        buf.writeDouble(packet.z);
    }

    public static AimResultPacket decode(FriendlyByteBuf buf) {
        return new AimResultPacket(buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    public static void handle(AimResultPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> NavConsoleScreen.onAim(packet)));
        // Handled is set at once, before the queued work runs.
        ctx.get().setPacketHandled(true);
    }
}
