/*
 * Sends the client the ships it can pick from for loading or unloading, which ShipPicker opens on
 * the client thread. After a leading count, each choice is written as id, free, capacity, centre
 * coordinates, radius and the mine flag. The unloading flag comes last.
 */
package com.talvelix.hyperdrive.network;

import com.talvelix.hyperdrive.client.ShipPicker;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * サーバー→クライアント: 積み込み・荷下ろしに使える船の候補。unloading=true は配達時。
 */
public record ShipChoicesPacket(List<Choice> choices, boolean unloading) {

    /** 1隻の候補。座標は船体の中心、radius は船体の最大寸法の半分。 */
    public record Choice(long shipId, int free, int capacity, double x, double y, double z,
                         float radius, boolean mine) {}

    public static void encode(ShipChoicesPacket packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.choices.size());
        for (Choice c : packet.choices) {
            buf.writeLong(c.shipId());
            buf.m_130130_(c.free());
            buf.m_130130_(c.capacity());
            buf.writeDouble(c.x());
            buf.writeDouble(c.y());
            buf.writeDouble(c.z());
            buf.writeFloat(c.radius());
            buf.writeBoolean(c.mine());
        }
        // The flag follows the whole list, so decode can read it only after the loop has consumed
        // every choice.
        buf.writeBoolean(packet.unloading);
    }

    public static ShipChoicesPacket decode(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        List<Choice> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            // Left-to-right argument evaluation keeps these reads in the record's component order.
            // free and capacity are read with the same call that decodes the count.
            list.add(new Choice(buf.readLong(), buf.m_130242_(), buf.m_130242_(),
                    buf.readDouble(), buf.readDouble(), buf.readDouble(),
                    buf.readFloat(), buf.readBoolean()));
        }
        return new ShipChoicesPacket(list, buf.readBoolean());
    }

    public static void handle(ShipChoicesPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ShipPicker.open(packet.choices, packet.unloading)));
        ctx.get().setPacketHandled(true);
    }
}
