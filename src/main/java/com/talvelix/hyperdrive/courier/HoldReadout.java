/*
 * Once a second, for every player in every loaded level, builds a HoldCargoPacket from the cargo
 * hold of the ship they are aboard: how many contract stacks it holds and the x, z and dimension
 * of the nearest destination. The SENT map keeps the last packet sent to each player so that only
 * changes go out; forget and clear drop entries, after which the next non-empty readout is sent
 * again.
 */
package com.talvelix.hyperdrive.courier;

import com.talvelix.hyperdrive.item.CargoItem;
import com.talvelix.hyperdrive.network.HoldCargoPacket;
import com.talvelix.hyperdrive.network.PacketHandler;
import com.talvelix.hyperdrive.ship.RecentShips;
import com.talvelix.hyperdrive.ship.Ships;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.valkyrienskies.core.api.ships.LoadedServerShip;

/**
 * 1秒ごとに、乗っている船の貨物室にある荷の数と最寄りの届け先を各プレイヤーへ送る。
 */
public final class HoldReadout {

    private static final int INTERVAL = 20;

    private HoldReadout() {
    }

    // プレイヤーごとに最後に送った内容
    private static final Map<UUID, HoldCargoPacket> SENT = new HashMap<>();

    public static void forget(UUID player) {
        SENT.remove(player);
    }

    public static void clear() {
        SENT.clear();
    }

    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || server.m_129921_() % INTERVAL != 0) return;

        for (ServerLevel level : server.m_129785_()) {
            for (ServerPlayer player : level.m_6907_()) {
                HoldCargoPacket now = readFor(level, player);
                HoldCargoPacket before = SENT.get(player.m_20148_());
                // 前回と同じとき、また初回で荷が無いときは送らない
                if (now.equals(before) || (before == null && now.count() == 0)) continue;
                SENT.put(player.m_20148_(), now);
                PacketHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), now);
            }
        }
    }

    private static HoldCargoPacket readFor(ServerLevel level, ServerPlayer player) {
        // Any failed step gives the empty packet: the first player check fails, the player is not
        // aboard a known ship, or that ship is not loaded in this level.
        if (!player.m_20159_()) return HoldCargoPacket.none();
        Long shipId = RecentShips.aboardNow(player);
        if (shipId == null) return HoldCargoPacket.none();
        LoadedServerShip ship = Ships.byId(level, shipId);
        if (ship == null) return HoldCargoPacket.none();

        List<ItemStack> contents = CargoHolds.contents(CargoHolds.find(level, ship));
        Contract nearest = null;
        double best = Double.MAX_VALUE;
        int count = 0;
        Contract fallback = null;
        for (ItemStack stack : contents) {
            Contract contract = CargoItem.contract(stack);
            if (contract == null) continue;
            // count counts stacks that hold a contract, in any dimension, not items: two stacks of
            // three each count 2.
            count++;
            if (fallback == null) fallback = contract;
            // 別次元宛ての荷は最寄りの候補にしない
            boolean here = contract.dimension().equals(level.m_46472_().m_135782_().toString());
            // Off-dimension contracts get MAX_VALUE, which never beats best under the strict
            // less-than, so they never become nearest; with two local contracts 300 and 120 blocks
            // away horizontally, the one at 120 wins.
            double distance = here
                    ? Math.hypot(contract.x() - player.m_20185_(), contract.z() - player.m_20189_())
                    : Double.MAX_VALUE;
            if (distance < best) {
                best = distance;
                nearest = contract;
            }
        }
        // When every contract points to another dimension, the first contract stands in as the
        // destination so the count is still sent.
        if (nearest == null) nearest = fallback;
        // Reached only when no stack held a contract, so count is 0 here as well.
        if (nearest == null) return HoldCargoPacket.none();
        return new HoldCargoPacket(count, nearest.x(), nearest.z(), nearest.dimension());
    }
}
