/*
 * Carries route advice to the navigation console screen: a reason component, a searching flag and
 * a counted list of offers. Each offer is three doubles and a note component. Decode rebuilds the
 * list in encode's order, and handle gives the result to NavConsoleScreen on the client thread.
 */
package com.talvelix.hyperdrive.network;

import com.talvelix.hyperdrive.client.NavConsoleScreen;
import com.talvelix.hyperdrive.jump.RouteAdvisor;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * サーバー→クライアント: 経路が塞がれた理由、探索中か、別ルートの候補。
 * 空の reason は「案内なし」を表す。
 */
public record RouteAdvicePacket(Component reason, boolean searching, List<RouteAdvisor.Offer> offers) {

    public static void encode(RouteAdvicePacket packet, FriendlyByteBuf buf) {
        buf.m_130083_(packet.reason);
        buf.writeBoolean(packet.searching);
        // The count goes first so decode can size its list and knows how many offers follow. An
        // empty list sends just a count of 0.
        buf.m_130130_(packet.offers.size());
        for (RouteAdvisor.Offer o : packet.offers) {
            buf.writeDouble(o.x());
            buf.writeDouble(o.y());
            buf.writeDouble(o.z());
            buf.m_130083_(o.note());
        }
    }

    public static RouteAdvicePacket decode(FriendlyByteBuf buf) {
        Component reason = buf.m_130238_();
        boolean searching = buf.readBoolean();
        int n = buf.m_130242_();
        List<RouteAdvisor.Offer> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            // Arguments are evaluated left to right, so this reads x, y and z and then the note,
            // as encode wrote them.
            list.add(new RouteAdvisor.Offer(buf.readDouble(), buf.readDouble(), buf.readDouble(),
                    buf.m_130238_()));
        }
        return new RouteAdvicePacket(reason, searching, list);
    }

    public static void handle(RouteAdvicePacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> NavConsoleScreen.onAdvice(packet)));
        ctx.get().setPacketHandled(true);
    }
}
