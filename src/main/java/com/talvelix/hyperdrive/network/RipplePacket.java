/*
 * Tells clients where to draw a ripple. Three double coordinates and a float radius are written
 * and read in the same order, and handle passes the record to RippleRenderer on the client thread.
 */
package com.talvelix.hyperdrive.network;

import com.talvelix.hyperdrive.client.RippleRenderer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * サーバー→クライアント: 襲撃船の出現地点に広がる波紋。
 */
public record RipplePacket(double x, double y, double z, float radius) {

    public static void encode(RipplePacket packet, FriendlyByteBuf buf) {
        buf.writeDouble(packet.x);
        buf.writeDouble(packet.y);
        buf.writeDouble(packet.z);
        buf.writeFloat(packet.radius);
    }

    public static RipplePacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so these reads follow the x, y, z, radius order
        // that encode used.
        return new RipplePacket(buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readFloat());
    }

    public static void handle(RipplePacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> RippleRenderer.add(packet)));
        ctx.get().setPacketHandled(true);
    }
}
