/*
 * Carries the cargo delivery destinations from the server to the client, where
 * NavConsoleScreen.onCargoList receives them. The server builds this packet in reply to
 * CargoListRequestPacket. Each entry holds an id, title, band, x/z position, dimension, an
 * unofficial flag and a volume.
 */
package com.talvelix.hyperdrive.network;

import com.talvelix.hyperdrive.client.NavConsoleScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * サーバー→クライアント: 積荷の配達先一覧。
 */
public record CargoListPacket(List<Entry> entries) {

    /** 1配達先。 */
    public record Entry(long id, String title, String band, int x, int z, String dimension,
                        boolean unofficial, int volume) {}

    public static void encode(CargoListPacket packet, FriendlyByteBuf buf) {
        // The wire layout is the entry count followed by the eight fields of each entry in
        // declaration order. Two entries, for example, give one count and then sixteen field
        // values.
        buf.m_130130_(packet.entries.size());
        for (Entry e : packet.entries) {
            buf.writeLong(e.id());
            buf.m_130070_(e.title());
            buf.m_130070_(e.band());
            buf.m_130130_(e.x());
            buf.m_130130_(e.z());
            buf.m_130070_(e.dimension());
            buf.writeBoolean(e.unofficial());
            buf.m_130130_(e.volume());
        }
    }

    public static CargoListPacket decode(FriendlyByteBuf buf) {
        // The count comes from the buffer and sizes the ArrayList up front, so a count of zero
        // yields an empty list.
        int n = buf.m_130242_();
        List<Entry> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            // Java evaluates constructor arguments left to right, which keeps these inline reads
            // in the order encode wrote the fields.
            list.add(new Entry(buf.readLong(), buf.m_130277_(), buf.m_130277_(),
                    buf.m_130242_(), buf.m_130242_(), buf.m_130277_(),
                    buf.readBoolean(), buf.m_130242_()));
        }
        return new CargoListPacket(list);
    }

    public static void handle(CargoListPacket packet, Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork moves the callback to the main thread, and DistExecutor then runs the screen
        // callback only on the client dist.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> NavConsoleScreen.onCargoList(packet)));
        ctx.get().setPacketHandled(true);
    }
}
