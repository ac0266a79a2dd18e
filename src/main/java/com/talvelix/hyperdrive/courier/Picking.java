/*
 * Holds, per player, the one action still waiting on a ship choice, sends the list of berthed
 * ships to the client, and finishes the action once an answer names a ship. offer records a
 * Pending under the player's UUID, replacing any earlier one, and sends a ShipChoicesPacket.
 * choose takes the Pending back out, checks dimension and distance, and passes the chosen ship to
 * the terminal menu or the delivery handler. The map is plain static state shared by every method
 * here.
 */
package com.talvelix.hyperdrive.courier;

import com.talvelix.hyperdrive.blockentity.CargoHoldBlockEntity;
import com.talvelix.hyperdrive.menu.CargoTerminalMenu;
import com.talvelix.hyperdrive.network.PacketHandler;
import com.talvelix.hyperdrive.network.ShipChoicesPacket;
import com.talvelix.hyperdrive.ship.RecentShips;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;
import org.valkyrienskies.core.api.ships.LoadedServerShip;

/**
 * どの船に積むかをプレイヤーに訊き、答えが来るまで待ち受けを持つ。
 */
public final class Picking {

    private Picking() {}

    /** 何が決まっていたか。請けるか、入れるか。 */
    public enum Kind {
        /**
         * Distance-checked like PERSONAL in choose; DELIVER alone skips the terminal distance
         * check.
         */
        TAKE,
        DELIVER,
        /** 個人的な依頼。 */
        PERSONAL
    }

    /**
     * @param kind          何をするか
     * @param contractId    依頼の ID
     * @param villagerId    相手の村人
     */
    public record Pending(Kind kind, ResourceKey<Level> dimension,
                          BlockPos terminal, long contractId, int villagerId) {}

    /**
     * Keyed by player UUID, so each player has at most one open choice.
     */
    private static final Map<UUID, Pending> PENDING = new HashMap<>();

    public static void offer(ServerPlayer player, Pending pending, List<Berth.Candidate> berths) {
        PENDING.put(player.m_20148_(), pending);
        // 最後に乗っていた船を先頭に
        LoadedServerShip aboard =
                RecentShips.lastAboard(player.m_284548_(), player);
        // Zero stands for no last-boarded ship; then no entry is marked as the player's and the
        // order is left unchanged.
        long mine = aboard == null ? 0L : aboard.getId();
        List<Berth.Candidate> ordered = new ArrayList<>(berths);
        if (mine != 0L) {
            // List.sort is stable, so only the matching ship moves to the front and the other
            // berths keep their order.
            ordered.sort(Comparator.comparingInt(b -> b.shipId() == mine ? 0 : 1));
        }
        List<ShipChoicesPacket.Choice> choices = new ArrayList<>();
        for (Berth.Candidate berth : ordered) {
            AABB w = berth.hull();
            // Each choice carries the hull's centre and a radius of half its largest side: a 10 ×
            // 4 × 20 hull gives a radius of 10.
            choices.add(new ShipChoicesPacket.Choice(berth.shipId(), berth.free(),
                    CargoHolds.capacity(berth.holds()),
                    w.m_82399_().f_82479_,
                    w.m_82399_().f_82480_,
                    w.m_82399_().f_82481_,
                    (float) (Math.max(w.m_82362_(),
                            Math.max(w.m_82376_(), w.m_82385_())) * 0.5),
                    berth.shipId() == mine));
        }
        // The boolean tells the client whether this choice is for a delivery.
        PacketHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new ShipChoicesPacket(choices, pending.kind() == Kind.DELIVER));
    }

    /** 待ち受けを取り出す。 */
    @Nullable
    public static Pending claim(ServerPlayer player) {
        // Removing on read means each pending choice can be answered at most once.
        return PENDING.remove(player.m_20148_());
    }

    public static void forget(ServerPlayer player) {
        PENDING.remove(player.m_20148_());
    }

    public static void forget(UUID player) {
        PENDING.remove(player);
    }

    /** 選ばれた船で待ち受けを進める。 */
    public static void choose(ServerPlayer player, long shipId) {
        // The pending entry is consumed before the checks, so a rejected answer also ends it and
        // the player must be offered the ships again.
        Pending pending = claim(player);
        if (pending == null) {
            return; // 待ち受けが無い
        }
        ServerLevel level = player.m_284548_();
        // 別の次元からは受け付けない
        if (!level.m_46472_().equals(pending.dimension())) {
            player.m_213846_(Component.m_237115_("hyperdrive.msg.pick_other_dimension"));
            return;
        }
        // 受け付け台から離れすぎていたら受けない（届けは距離を見ない）
        if ((pending.kind() == Kind.TAKE || pending.kind() == Kind.PERSONAL)
                && !near(player, pending.terminal())) {
            // The reported distance is the square root of the squared distance, cut to an int:
            // 10000 becomes 100.
            player.m_213846_(Component.m_237110_("hyperdrive.msg.terminal_far",
                    (int) Math.sqrt(player.m_20275_(pending.terminal().m_123341_() + 0.5,
                            pending.terminal().m_123342_() + 0.5, pending.terminal().m_123343_() + 0.5))));
            return;
        }
        if (pending.kind() == Kind.PERSONAL) {
            CargoTerminalMenu.acceptPersonal(level,
                    pending.terminal(), player, pending.villagerId(), pending.contractId(), shipId);
        } else if (pending.kind() == Kind.TAKE) {
            CargoTerminalMenu.accept(level, pending.terminal(),
                    player, pending.contractId(), shipId);
        } else {
            DeliveryHandler.openDelivery(player, pending.villagerId(), shipId);
        }
    }

    /** 受け付け台から 96 ブロック以内か。 */
    private static boolean near(ServerPlayer player, BlockPos terminal) {
        // Squared distance is compared with 96 squared (9216), which avoids a square root.
        return player.m_20275_(terminal.m_123341_() + 0.5, terminal.m_123342_() + 0.5,
                terminal.m_123343_() + 0.5) <= 96.0 * 96.0;
    }

    /** 端末に並ぶ依頼の容量。見つからなければ 0。 */
    public static int volumeOf(ServerLevel level, BlockPos terminal, long contractId) {
        // Linear search over the terminal's current offers; a contract no longer listed gives 0.
        for (Contract o : ContractBoard.get(level).offers(level, terminal)) {
            if (o.id() == contractId) {
                return CargoHoldBlockEntity.volume(o);
            }
        }
        return 0; // 見つからない
    }
}
