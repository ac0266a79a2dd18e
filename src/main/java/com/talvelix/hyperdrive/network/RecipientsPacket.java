/*
 * Server-to-client marker data: two UUID lists and a Hint. write and read share one list format, a
 * VarInt count followed by each UUID, used for shown and then requests before the hint. handle
 * passes all three to RecipientMarker.setRecipients on the client's main thread.
 */
package com.talvelix.hyperdrive.network;

import com.talvelix.hyperdrive.client.RecipientMarker;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * サーバー→クライアント: 印を付ける受取人と依頼主の村人、配達の案内。
 */
public record RecipientsPacket(List<UUID> shown, List<UUID> requests, Hint hint) {

    /** 配達の案内。 */
    public enum Hint { NONE, APPROACH, UNLOAD }

    public static void encode(RecipientsPacket packet, FriendlyByteBuf buf) {
        write(packet.shown, buf);
        write(packet.requests, buf);
        // The hint goes as its ordinal, so reordering Hint's constants changes what clients read.
        buf.m_130068_(packet.hint);
    }

    public static RecipientsPacket decode(FriendlyByteBuf buf) {
        // shown, then requests, then the hint: the write order above.
        List<UUID> shown = read(buf);
        List<UUID> requests = read(buf);
        return new RecipientsPacket(shown, requests, buf.m_130066_(Hint.class));
    }

    /**
     * Each UUID is two longs, 16 bytes: two shown and one request with hint NONE make 1 + 32 + 1 +
     * 16 + 1 = 51 bytes.
     */
    private static void write(List<UUID> ids, FriendlyByteBuf buf) {
        buf.m_130130_(ids.size());
        for (UUID id : ids) {
            buf.m_130077_(id);
        }
    }

    private static List<UUID> read(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        List<UUID> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            list.add(buf.m_130259_());
        }
        return list;
    }

    public static void handle(RecipientsPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> RecipientMarker.setRecipients(packet.shown, packet.requests, packet.hint)));
        ctx.get().setPacketHandled(true);
    }
}
