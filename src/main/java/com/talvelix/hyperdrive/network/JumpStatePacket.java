/*
 * Server-to-client snapshot of a ship's jump: id as a long, phase as an enum, three tick counts as
 * VarInts, the aboard flag and a facing in three floats. decode reads in exactly encode's order,
 * and handle queues JumpEffects.onJumpState on the client's main thread.
 */
package com.talvelix.hyperdrive.network;

import com.talvelix.hyperdrive.client.JumpEffects;
import com.talvelix.hyperdrive.jump.JumpPhase;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * サーバー→クライアント: 船の跳躍フェーズと経過 tick。乗員にも近くの観測者にも送る。
 */
public record JumpStatePacket(long shipId, JumpPhase phase, int phaseTicks, int elapsedTicks,
                              int transitTicks, boolean aboard, float dirX, float dirY, float dirZ) {

    public static void encode(JumpStatePacket packet, FriendlyByteBuf buf) {
        buf.writeLong(packet.shipId);
        // The enum travels as its ordinal, so reordering JumpPhase constants changes what a
        // received phase means.
        buf.m_130068_(packet.phase);
        // VarInts shrink small counts: 0 to 127 ticks take one byte, 128 to 16383 take two, and a
        // negative value takes five.
        buf.m_130130_(packet.phaseTicks);
        buf.m_130130_(packet.elapsedTicks);
        buf.m_130130_(packet.transitTicks);
        buf.writeBoolean(packet.aboard);
        buf.writeFloat(packet.dirX);
        buf.writeFloat(packet.dirY);
        buf.writeFloat(packet.dirZ);
    }

    public static JumpStatePacket decode(FriendlyByteBuf buf) {
        return new JumpStatePacket(buf.readLong(), buf.m_130066_(JumpPhase.class),
                buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.readBoolean(),
                buf.readFloat(), buf.readFloat(), buf.readFloat());
    }

    public static void handle(JumpStatePacket packet, Supplier<NetworkEvent.Context> ctx) {
        // JumpEffects passes the packet on to the sound, thruster and outside-view renderers.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> JumpEffects.onJumpState(packet)));
        ctx.get().setPacketHandled(true);
    }
}
