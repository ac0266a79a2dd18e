/*
 * Server-to-client record of one jump burst: a position in doubles, a facing in floats, an arrival
 * flag and a radius, a fixed layout of 3×8 + 3×4 + 1 + 4 = 41 bytes. handle queues
 * JumpBurstRenderer.add with the packet on the client's main thread.
 */
package com.talvelix.hyperdrive.network;

import com.talvelix.hyperdrive.client.JumpBurstRenderer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * サーバー→クライアント: 跳躍の出発・到着の衝撃波を外の観測者に見せる。
 */
public record JumpBurstPacket(double x, double y, double z, float dirX, float dirY, float dirZ,
                              boolean arrival, float radius) {

    public static void encode(JumpBurstPacket packet, FriendlyByteBuf buf) {
        // Written in constructor order; decode reads them back the same way.
        buf.writeDouble(packet.x);
        buf.writeDouble(packet.y);
        buf.writeDouble(packet.z);
        buf.writeFloat(packet.dirX);
        buf.writeFloat(packet.dirY);
        buf.writeFloat(packet.dirZ);
        buf.writeBoolean(packet.arrival);
        buf.writeFloat(packet.radius);
    }

    /**
     * Reads must keep encode's order; swapping two reads of the same type, such as dirX and dirY,
     * still decodes without error but mixes the fields.
     */
    public static JumpBurstPacket decode(FriendlyByteBuf buf) {
        return new JumpBurstPacket(buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readFloat(), buf.readFloat(), buf.readFloat(),
                buf.readBoolean(), buf.readFloat());
    }

    public static void handle(JumpBurstPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> JumpBurstRenderer.add(packet)));
        ctx.get().setPacketHandled(true);
    }
}
