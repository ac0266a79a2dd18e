/*
 * Tells clients where a ship's thrusters sit, which way they fire, how many boosters the ship has
 * and its mass, for ThrusterRenderer. The positions list is preceded by its size, and boostBlocks
 * and mass follow it, so decode must finish the loop before reading them.
 */
package com.talvelix.hyperdrive.network;

import com.talvelix.hyperdrive.client.ThrusterRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * サーバー→クライアント: 船の推進器の位置 (船内座標)、噴射の向き、ブースター数、質量。
 */
public record ThrusterPacket(long shipId, int facing, List<BlockPos> positions, int boostBlocks, float mass) {

    public static void encode(ThrusterPacket packet, FriendlyByteBuf buf) {
        // facing is the Direction's 3D data value.
        buf.writeLong(packet.shipId);
        buf.m_130130_(packet.facing);
        buf.m_130130_(packet.positions.size());
        for (BlockPos pos : packet.positions) {
            buf.m_130064_(pos);
        }
        buf.m_130130_(packet.boostBlocks);
        buf.writeFloat(packet.mass);
    }

    public static ThrusterPacket decode(FriendlyByteBuf buf) {
        long shipId = buf.readLong();
        int facing = buf.m_130242_();
        int n = buf.m_130242_();
        List<BlockPos> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            list.add(buf.m_130135_());
        }
        // Both trailing reads run after the loop and in argument order, so they match boostBlocks
        // and then mass from encode. A count of 0 leaves an empty list.
        return new ThrusterPacket(shipId, facing, list, buf.m_130242_(), buf.readFloat());
    }

    public static void handle(ThrusterPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ThrusterRenderer.onThrusters(packet)));
        ctx.get().setPacketHandled(true);
    }
}
