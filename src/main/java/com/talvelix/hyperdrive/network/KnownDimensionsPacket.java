/*
 * Server-to-client list of dimension id strings: encode writes a VarInt count and then each
 * string, and decode reads the count and that many strings into a new list. handle queues
 * KnownDimensions.accept with the list on the client's main thread.
 */
package com.talvelix.hyperdrive.network;

import com.talvelix.hyperdrive.client.KnownDimensions;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * サーバー→クライアント: プレイヤーが訪れたことのある次元の一覧 (ID文字列)。
 */
public record KnownDimensionsPacket(List<String> dimensions) {

    public static void encode(KnownDimensionsPacket packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.dimensions.size());
        for (String id : packet.dimensions) {
            buf.m_130070_(id);
        }
    }

    public static KnownDimensionsPacket decode(FriendlyByteBuf buf) {
        // The count comes from the wire and sizes the list; an empty list is a single zero byte
        // and decodes to an empty list.
        int n = buf.m_130242_();
        List<String> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            list.add(buf.m_130277_());
        }
        return new KnownDimensionsPacket(list);
    }

    public static void handle(KnownDimensionsPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> KnownDimensions.accept(packet.dimensions)));
        ctx.get().setPacketHandled(true);
    }
}
