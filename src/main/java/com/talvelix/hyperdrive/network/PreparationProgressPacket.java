/*
 * Server-to-client progress for one ship: the id as a long and the percent as a VarInt, read back
 * in that order. handle queues JumpEffects.onPreparationProgress on the client's main thread.
 */
package com.talvelix.hyperdrive.network;

import com.talvelix.hyperdrive.client.JumpEffects;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * サーバー→クライアント: 準備中 (PLOT/SPOOL) の計器充填率 (0-100%)。乗員にだけ送る。
 */
public record PreparationProgressPacket(long shipId, int percent) {

    public static void encode(PreparationProgressPacket packet, FriendlyByteBuf buf) {
        buf.writeLong(packet.shipId);
        // A percent from 0 to 127 fits one VarInt byte, so at 100 the packet is 9 bytes with the
        // 8-byte id.
        buf.m_130130_(packet.percent);
    }

    public static PreparationProgressPacket decode(FriendlyByteBuf buf) {
        return new PreparationProgressPacket(buf.readLong(), buf.m_130242_());
    }

    public static void handle(PreparationProgressPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> JumpEffects.onPreparationProgress(packet)));
        ctx.get().setPacketHandled(true);
    }
}
