/*
 * Syncs the contract offers for the cargo terminal from server to client, together with a fame
 * value and a free volume. On the client they are handed to CargoTerminalScreen.onOffers on the
 * main thread.
 */
package com.talvelix.hyperdrive.network;

import com.talvelix.hyperdrive.client.CargoTerminalScreen;
import com.talvelix.hyperdrive.courier.Contract;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * サーバー→クライアント: 依頼の提示を同期する。
 */
public record ContractOffersPacket(List<Contract> offers, int fame, int freeVolume) {

    public static void encode(ContractOffersPacket packet, FriendlyByteBuf buf) {
        // After the count, each contract travels as the CompoundTag from Contract.save. Fame and
        // freeVolume follow the whole list, so decode must read them only after the loop.
        buf.m_130130_(packet.offers.size());
        for (Contract c : packet.offers) {
            buf.m_130079_(c.save());
        }
        buf.m_130130_(packet.fame);
        buf.m_130130_(packet.freeVolume);
    }

    public static ContractOffersPacket decode(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        List<Contract> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            CompoundTag tag = buf.m_130260_();
            // A null tag is skipped rather than loaded, so the decoded list can hold fewer offers
            // than the count n.
            if (tag != null) list.add(Contract.load(tag));
        }
        // Left-to-right argument evaluation reads fame before freeVolume, which matches encode.
        return new ContractOffersPacket(list, buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(ContractOffersPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> CargoTerminalScreen.onOffers(packet)));
        ctx.get().setPacketHandled(true);
    }
}
