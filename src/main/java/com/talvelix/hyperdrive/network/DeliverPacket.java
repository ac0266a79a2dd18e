/*
 * Asks the server to hand the held cargo to a chosen villager, identified by entity id. The server
 * acts only while the sender's f_36096_ is a DeliveryMenu and the id resolves to a Villager in the
 * sender's level within Reach.REACH_SQR of the sender. The result of DeliveryMenu.deliver is then
 * shown to the sender as a message.
 */
package com.talvelix.hyperdrive.network;

import com.talvelix.hyperdrive.menu.DeliveryMenu;
import com.talvelix.hyperdrive.ship.Reach;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.network.NetworkEvent;

/**
 * クライアント→サーバー: 選択中の村人(受取人)に積荷を渡すよう要求する。
 * 村人が近く(距離の二乗64以内)にいる場合のみ DeliveryMenu.deliver の結果をプレイヤーへ通知する。
 */
public record DeliverPacket(int villagerId) {

    public static void encode(DeliverPacket packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.villagerId);
    }

    public static DeliverPacket decode(FriendlyByteBuf buf) {
        return new DeliverPacket(buf.m_130242_());
    }

    public static void handle(DeliverPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null || !(player.f_36096_ instanceof DeliveryMenu menu)) return;
            // The id is resolved on the server in the sender's own level. An id that is absent
            // there or belongs to another entity type ends the request without any message.
            Entity e = player.m_9236_().m_6815_(packet.villagerId);
            if (!(e instanceof Villager villager) || villager.m_20280_(player) > Reach.REACH_SQR) return;
            // The dimension string passed to deliver is built from the sender's level rather than
            // taken from the client.
            String dimension = player.m_9236_().m_46472_().m_135782_().toString();
            player.m_213846_(menu.deliver(player, villager, dimension));
        });
        ctx.get().setPacketHandled(true);
    }
}
