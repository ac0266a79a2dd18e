/*
 * Pushes the checkpoint suspicion value and the chase grace ticks to the client HUD. They go as
 * one float and one int, are read back in the same order and are set on SuspicionHud on the client
 * thread.
 */
package com.talvelix.hyperdrive.network;

import com.talvelix.hyperdrive.client.SuspicionHud;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * サーバー→クライアント: 検問の疑い値と追跡の猶予 tick (HUD用)。
 */
public record SuspicionPacket(float suspicion, int grace) {

    public static void encode(SuspicionPacket packet, FriendlyByteBuf buf) {
        buf.writeFloat(packet.suspicion);
        buf.m_130130_(packet.grace);
    }

    public static SuspicionPacket decode(FriendlyByteBuf buf) {
        // The float must be read before the int, the order in which encode wrote them.
        return new SuspicionPacket(buf.readFloat(), buf.m_130242_());
    }

    public static void handle(SuspicionPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> SuspicionHud.set(packet.suspicion, packet.grace)));
        ctx.get().setPacketHandled(true);
    }
}
