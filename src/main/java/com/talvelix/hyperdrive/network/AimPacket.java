/*
 * Lets the client ask the server where the console's aim lands. The client sends an angle in
 * degrees and a distance in blocks. On its main thread, the server passes both to
 * NavConsoleMenu.aim. If that yields a point, the server sends the coordinates back to the sender
 * alone as an AimResultPacket.
 */
package com.talvelix.hyperdrive.network;

import com.talvelix.hyperdrive.menu.NavConsoleMenu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import org.joml.Vector3d;

/**
 * クライアント→サーバー: 照準角(度)+距離をサーバーへ送り、コンソールの照準点を求めさせる照会。
 * 照準点が得られれば座標をクライアントに返す。
 */
public record AimPacket(int degrees, int blocks) {

    /**
     * The two ints are written in the same order decode reads them, so changing either side alone
     * misreads both fields.
     */
    public static void encode(AimPacket packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.degrees);
        buf.m_130130_(packet.blocks);
    }

    public static AimPacket decode(FriendlyByteBuf buf) {
        return new AimPacket(buf.m_130242_(), buf.m_130242_());
    }

    /**
     * Work runs only while the sender has a NavConsoleMenu open.
     */
    public static void handle(AimPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        // The sender is looked up before queuing, so a packet without one is dropped and no work
        // is scheduled.
        if (player == null) return;
        ctx.get().enqueueWork(() -> {
            if (!(player.f_36096_ instanceof NavConsoleMenu menu)) return;
            Vector3d hit = menu.aim(packet.degrees, packet.blocks);
            // A null hit means aim found no point, and the client then gets no reply at all.
            if (hit == null) return;
            PacketHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new AimResultPacket(hit.x, hit.y, hit.z));
        });
        ctx.get().setPacketHandled(true);
    }
}
