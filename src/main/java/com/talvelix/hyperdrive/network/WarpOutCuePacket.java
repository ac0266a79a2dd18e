/*
 * Cues the client's warp-out sound. The packet has no payload, so encode writes nothing and decode
 * reads nothing, and handle calls JumpSoundtrack on the client thread.
 */
package com.talvelix.hyperdrive.network;

import com.talvelix.hyperdrive.client.JumpSoundtrack;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * サーバー→クライアント: ワープアウトの予告音を鳴らす合図。
 */
public record WarpOutCuePacket() {

    public static void encode(WarpOutCuePacket packet, FriendlyByteBuf buf) {
        // 引数なし
    }

    public static WarpOutCuePacket decode(FriendlyByteBuf buf) {
        // The record has no components, so every instance is equal and the packet's arrival is the
        // whole message.
        return new WarpOutCuePacket();
    }

    public static void handle(WarpOutCuePacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> JumpSoundtrack.onWarpOutCue()));
        ctx.get().setPacketHandled(true);
    }
}
