package com.talvelix.hyperdrive.network;

import com.talvelix.hyperdrive.menu.CoreMenu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * クライアント→サーバー: 修理パズルの開始・中断・1手。
 * op は 0=開始, 1=中断, 2=手 (a, b)。
 */
public record RepairActionPacket(int op, int a, int b) {

    public static RepairActionPacket start() {
        return new RepairActionPacket(0, 0, 0);
    }

    public static RepairActionPacket abort() {
        return new RepairActionPacket(1, 0, 0);
    }

    public static RepairActionPacket act(int a, int b) {
        return new RepairActionPacket(2, a, b);
    }

    public static void encode(RepairActionPacket packet, FriendlyByteBuf buf) {
        // Moves may carry -1, so a and b go as full signed ints.
        buf.writeByte(packet.op);
        buf.writeInt(packet.a);
        buf.writeInt(packet.b);
    }

    public static RepairActionPacket decode(FriendlyByteBuf buf) {
        return new RepairActionPacket(buf.readByte(), buf.readInt(), buf.readInt());
    }

    public static void handle(RepairActionPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // Without an open CoreMenu the action is dropped; unknown ops are ignored.
            if (player == null || !(player.f_36096_ instanceof CoreMenu menu)) return;
            switch (packet.op) {
                case 0 -> menu.beginRepair();
                case 1 -> menu.abortRepair();
                case 2 -> menu.actRepair(packet.a, packet.b);
                default -> { }
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
