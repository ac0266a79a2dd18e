/*
 * Carries a repair puzzle's state to the client. The factories build the phases that have no
 * board, encode and decode write and read the fields in one fixed order, and handle passes the
 * decoded packet to RepairOverlay on the client thread.
 */
package com.talvelix.hyperdrive.network;

import com.talvelix.hyperdrive.client.RepairOverlay;
import com.talvelix.hyperdrive.ship.repair.RepairKind;
import com.talvelix.hyperdrive.ship.repair.RepairPuzzle;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

import org.jetbrains.annotations.Nullable;

/**
 * サーバー→クライアント: 修理パズルの状態。
 * phase は 0=停止 (reason: 0=なし, 1=使用中, 2=損傷なし), 1=開始 (board 付き), 2=完了。
 */
public record RepairStatePacket(byte phase, int containerId, byte reason, @Nullable RepairPuzzle board) {

    /**
     * The done phase never carries a board, so the receiver decodes a null board and reason 0.
     */
    public static RepairStatePacket done(int containerId) {
        return new RepairStatePacket((byte) 2, containerId, (byte) 0, null);
    }

    /**
     * Phase 0 with the caller's reason byte and no board, so encode writes only a false flag after
     * the reason.
     */
    public static RepairStatePacket idle(int containerId, byte reason) {
        return new RepairStatePacket((byte) 0, containerId, reason, null);
    }

    public static void encode(RepairStatePacket packet, FriendlyByteBuf buf) {
        buf.writeByte(packet.phase);
        buf.m_130130_(packet.containerId);
        buf.writeByte(packet.reason);
        // The board goes as a present flag, its kind's ordinal, then the kind's own encoding.
        buf.writeBoolean(packet.board != null);
        if (packet.board != null) {
            buf.m_130130_(packet.board.kind().ordinal());
            packet.board.encode(buf);
        }
    }

    public static RepairStatePacket decode(FriendlyByteBuf buf) {
        byte phase = buf.readByte();
        int containerId = buf.m_130242_();
        byte reason = buf.readByte();
        // The kind is looked up by ordinal before its own decode runs, so server and client must
        // agree on the order of the RepairKind constants. If that order changes on one side, the
        // wrong kind would read the board's bytes.
        RepairPuzzle board = buf.readBoolean() ? RepairKind.byOrdinal(buf.m_130242_()).decode(buf) : null;
        return new RepairStatePacket(phase, containerId, reason, board);
    }

    public static void handle(RepairStatePacket packet, Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork moves the overlay update off the network thread. DistExecutor runs the
        // RepairOverlay call only on the client dist.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> RepairOverlay.onState(packet)));
        ctx.get().setPacketHandled(true);
    }
}
