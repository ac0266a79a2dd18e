/*
 * Creates the mod's one SimpleChannel and registers every packet type on it with an encoder,
 * decoder and handler. register numbers packets from 0 in call order: the eleven client-to-server
 * packets take ids 0 to 10, the seventeen server-to-client packets take 11 to 27. The channel is
 * created when the class loads, and register must run before any packet is sent, since a class not
 * yet registered has no id.
 */
package com.talvelix.hyperdrive.network;

import com.talvelix.hyperdrive.HyperdriveMod;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * MODのネットワークチャンネルと全パケットの登録。
 */
public final class PacketHandler {

    /**
     * The same string is both the version this side sends and the one it requires from the peer,
     * on client and server alike, so a peer whose channel reports anything else is refused.
     */
    private static final String PROTOCOL = "1";

    /**
     * The channel name is the mod id with path main; packets reach these handlers only on a
     * channel of this name.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(HyperdriveMod.MOD_ID, "main"),
            () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    private PacketHandler() {
    }

    /**
     * Ids follow the order below, so both sides must register the same packets in the same order.
     */
    public static void register() {
        // Inserting a registration shifts every later id: a new packet added after AimPacket would
        // move BoostTogglePacket from 1 to 2 and every packet below it by one.
        int id = 0;
        // クライアント→サーバー
        CHANNEL.registerMessage(id++, AimPacket.class, AimPacket::encode, AimPacket::decode, AimPacket::handle);
        CHANNEL.registerMessage(id++, BoostTogglePacket.class, BoostTogglePacket::encode, BoostTogglePacket::decode, BoostTogglePacket::handle);
        CHANNEL.registerMessage(id++, CancelJumpPacket.class, CancelJumpPacket::encode, CancelJumpPacket::decode, CancelJumpPacket::handle);
        CHANNEL.registerMessage(id++, CargoListRequestPacket.class, CargoListRequestPacket::encode, CargoListRequestPacket::decode, CargoListRequestPacket::handle);
        CHANNEL.registerMessage(id++, DeliverPacket.class, DeliverPacket::encode, DeliverPacket::decode, DeliverPacket::handle);
        CHANNEL.registerMessage(id++, JumpRequestPacket.class, JumpRequestPacket::encode, JumpRequestPacket::decode, JumpRequestPacket::handle);
        CHANNEL.registerMessage(id++, PickShipPacket.class, PickShipPacket::encode, PickShipPacket::decode, PickShipPacket::handle);
        CHANNEL.registerMessage(id++, RepairActionPacket.class, RepairActionPacket::encode, RepairActionPacket::decode, RepairActionPacket::handle);
        CHANNEL.registerMessage(id++, TakeContractPacket.class, TakeContractPacket::encode, TakeContractPacket::decode, TakeContractPacket::handle);
        CHANNEL.registerMessage(id++, TrimPacket.class, TrimPacket::encode, TrimPacket::decode, TrimPacket::handle);
        CHANNEL.registerMessage(id++, WarpOutPacket.class, WarpOutPacket::encode, WarpOutPacket::decode, WarpOutPacket::handle);
        // サーバー→クライアント
        CHANNEL.registerMessage(id++, AimResultPacket.class, AimResultPacket::encode, AimResultPacket::decode, AimResultPacket::handle);
        CHANNEL.registerMessage(id++, CargoListPacket.class, CargoListPacket::encode, CargoListPacket::decode, CargoListPacket::handle);
        CHANNEL.registerMessage(id++, ContractOffersPacket.class, ContractOffersPacket::encode, ContractOffersPacket::decode, ContractOffersPacket::handle);
        CHANNEL.registerMessage(id++, FuelPreviewPacket.class, FuelPreviewPacket::encode, FuelPreviewPacket::decode, FuelPreviewPacket::handle);
        CHANNEL.registerMessage(id++, HoldCargoPacket.class, HoldCargoPacket::encode, HoldCargoPacket::decode, HoldCargoPacket::handle);
        CHANNEL.registerMessage(id++, JumpBurstPacket.class, JumpBurstPacket::encode, JumpBurstPacket::decode, JumpBurstPacket::handle);
        CHANNEL.registerMessage(id++, JumpStatePacket.class, JumpStatePacket::encode, JumpStatePacket::decode, JumpStatePacket::handle);
        CHANNEL.registerMessage(id++, KnownDimensionsPacket.class, KnownDimensionsPacket::encode, KnownDimensionsPacket::decode, KnownDimensionsPacket::handle);
        CHANNEL.registerMessage(id++, PreparationProgressPacket.class, PreparationProgressPacket::encode, PreparationProgressPacket::decode, PreparationProgressPacket::handle);
        CHANNEL.registerMessage(id++, RecipientsPacket.class, RecipientsPacket::encode, RecipientsPacket::decode, RecipientsPacket::handle);
        CHANNEL.registerMessage(id++, RepairStatePacket.class, RepairStatePacket::encode, RepairStatePacket::decode, RepairStatePacket::handle);
        CHANNEL.registerMessage(id++, RipplePacket.class, RipplePacket::encode, RipplePacket::decode, RipplePacket::handle);
        CHANNEL.registerMessage(id++, RouteAdvicePacket.class, RouteAdvicePacket::encode, RouteAdvicePacket::decode, RouteAdvicePacket::handle);
        CHANNEL.registerMessage(id++, ShipChoicesPacket.class, ShipChoicesPacket::encode, ShipChoicesPacket::decode, ShipChoicesPacket::handle);
        CHANNEL.registerMessage(id++, SuspicionPacket.class, SuspicionPacket::encode, SuspicionPacket::decode, SuspicionPacket::handle);
        CHANNEL.registerMessage(id++, ThrusterPacket.class, ThrusterPacket::encode, ThrusterPacket::decode, ThrusterPacket::handle);
        // WarpOutCuePacket takes the last id, 27, making 28 registrations in all.
        CHANNEL.registerMessage(id++, WarpOutCuePacket.class, WarpOutCuePacket::encode, WarpOutCuePacket::decode, WarpOutCuePacket::handle);
    }
}
