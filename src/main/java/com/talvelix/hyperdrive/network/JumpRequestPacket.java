/*
 * Handles a client jump request to a target point and dimension in two modes. With checkOnly set,
 * the server inspects the route through NavConsoleMenu.inspect and replies with a
 * FuelPreviewPacket carrying its fuel cost. A quiet check stops there, while a loud check also
 * reports a refusal or a clear route. Without checkOnly, the server requests the jump through
 * NavConsoleMenu.requestJump, clears the fuel preview and route advice, and reports the outcome.
 * Every reply goes only to the sender.
 */
package com.talvelix.hyperdrive.network;

import com.talvelix.hyperdrive.jump.JumpSequencer;
import com.talvelix.hyperdrive.jump.RouteSearch;
import com.talvelix.hyperdrive.menu.NavConsoleMenu;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import org.joml.Vector3d;

/**
 * クライアント→サーバー: 跳躍を要求する。
 * checkOnly=true は経路を検査し、燃料試算と結果を返すだけ（quiet=true なら燃料試算のみ）。
 * checkOnly=false は跳躍を要求する。
 */
public record JumpRequestPacket(double x, double y, double z, boolean checkOnly, boolean quiet, String dimension) {

    public static void encode(JumpRequestPacket packet, FriendlyByteBuf buf) {
        buf.writeDouble(packet.x);
        buf.writeDouble(packet.y);
        buf.writeDouble(packet.z);
        buf.writeBoolean(packet.checkOnly);
        buf.writeBoolean(packet.quiet);
        buf.m_130070_(packet.dimension);
    }

    public static JumpRequestPacket decode(FriendlyByteBuf buf) {
        // NaN・Infの座標はここで弾く。
        double x = finite(buf.readDouble());
        double y = finite(buf.readDouble());
        double z = finite(buf.readDouble());
        return new JumpRequestPacket(x, y, z, buf.readBoolean(), buf.readBoolean(), buf.m_130277_());
    }

    /**
     * Throwing instead of clamping means one bad coordinate fails the whole decode, so no packet
     * reaches handle.
     */
    private static double finite(double v) {
        if (!Double.isFinite(v)) {
            throw new IllegalArgumentException("跳躍先の座標が壊れている: " + v);
        }
        return v;
    }

    public static void handle(JumpRequestPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        if (player == null) return;
        if (player.f_36096_ instanceof NavConsoleMenu menu) {
            Vector3d destination = new Vector3d(packet.x, packet.y, packet.z);
            // route stays null when checkOnly is false, and every later use of route sits behind a
            // checkOnly test.
            JumpSequencer.RouteCheck route = packet.checkOnly
                    ? menu.inspect(destination, packet.dimension, player) : null;
            // A null error means there is no refusal. A check takes error from route.refusal(),
            // and a jump takes it from the return value of requestJump.
            Component error = packet.checkOnly ? route.refusal()
                    : menu.requestJump(destination, player, packet.dimension);
            // A quiet check only refreshes the fuel estimate. It sends no chat message and leaves
            // the route search and advice untouched.
            if (packet.checkOnly && packet.quiet) {
                PacketHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                        new FuelPreviewPacket(route.fuelCost()));
                return;
            }
            if (packet.checkOnly) {
                PacketHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                        new FuelPreviewPacket(route.fuelCost()));
                // When the route is refused and adviseIfRouteBlocked returns true, the error is
                // shown. The early return then skips the cancel and clear below, leaving the
                // running route search and its advice in place.
                if (error != null && menu.adviseIfRouteBlocked(player, destination, packet.dimension)) {
                    player.m_213846_(error);
                    return;
                }
                // 進行中の経路探索と別ルート表示を消す。
                RouteSearch.cancel(player);
                // An empty RouteAdvicePacket, with false and an empty list, clears the alternative
                // route shown on the client.
                PacketHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                        new RouteAdvicePacket(Component.m_237119_(), false, List.of()));
                player.m_213846_(error != null ? error
                        : Component.m_237115_("hyperdrive.msg.route_clear"));
                return;
            }
            // 成否に関わらず燃料プレビューと別ルート表示をクリアする。
            PacketHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new FuelPreviewPacket(0));
            RouteSearch.cancel(player);
            PacketHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new RouteAdvicePacket(Component.m_237119_(), false, List.of()));
            if (error != null) {
                // This runs only after the clear packet above, so any advice it sends reaches the
                // client after the empty one. Its boolean result is ignored here.
                menu.adviseIfRouteBlocked(player, destination, packet.dimension, true);
            }
            // With no error, the plot_started translation key confirms the request. Otherwise the
            // refusal itself is shown.
            player.m_213846_(error != null ? error
                    : Component.m_237115_("hyperdrive.msg.plot_started"));
        }
    }
}
