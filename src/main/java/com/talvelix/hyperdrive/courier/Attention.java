/*
 * Keeps a villager standing still and facing a player while that player has a DeliveryMenu or
 * CargoTerminalMenu open. hold() records the pair in HELD and turns the villager toward the
 * player. The tick handler re-settles each held villager every tick while the menu stays open. It
 * drops the entry once the menu closes, the player is gone or the villager is gone or dead,
 * clearing the trading partner if it is still that player. release() ends a hold at once.
 */
package com.talvelix.hyperdrive.courier;

import com.talvelix.hyperdrive.menu.CargoTerminalMenu;
import com.talvelix.hyperdrive.menu.DeliveryMenu;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;

/**
 * 客の注意。配達や端末の画面を開いているあいだ、住民は立ち止まってプレイヤーを見る。
 * 画面を閉じるか、どちらかがいなくなれば手放す。
 */
public final class Attention {
    private Attention() {
    }

    /**
     * Maps a player UUID to a villager UUID. Each player holds one villager at most, and a second
     * hold() replaces the first.
     */
    private static final Map<UUID, UUID> HELD = new HashMap<>();

    public static void hold(Villager villager, Player player) {
        HELD.put(player.m_20148_(), villager.m_20148_());
        // 職のある住民だけ取引相手にする。
        if (villager.m_7141_().m_35571_() != VillagerProfession.f_35585_
                && (villager.m_7962_() == null || villager.m_7962_() == player)) {
            villager.m_7189_(player);
        }
        // settle runs even for villagers without a profession, so they still stop and look.
        settle(villager, player);
    }

    public static void release(@Nullable Villager villager, Player player) {
        HELD.remove(player.m_20148_());
        // The trading partner is cleared only if it is this player, so another player's trade
        // stays untouched.
        if (villager != null && villager.m_7962_() == player) {
            villager.m_7189_(null);
        }
    }

    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || HELD.isEmpty()) {
            return;
        }

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }

        HELD.entrySet().removeIf(entry -> {
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            Villager villager = find(server, entry.getValue());

            // The entry is kept while the player is online with one of the two menus open. A
            // villager that is gone or dead drops it.
            if (player != null && talking(player)) {
                if (villager == null || !villager.m_6084_()) {
                    return true;
                }
                // 画面を開いているあいだは毎 tick 向かせ直す。
                settle(villager, player);
                return false;
            }

            // 画面を閉じたかプレイヤーがいなくなったので、取引相手を外す。
            if (villager != null && villager.m_7962_() != null
                    && villager.m_7962_().m_20148_().equals(entry.getKey())) {
                villager.m_7189_(null);
            }
            return true;
        });
    }

    private static boolean talking(Player player) {
        // Only these two menu types count as talking. Any other open container ends the hold.
        return player.f_36096_ instanceof DeliveryMenu || player.f_36096_ instanceof CargoTerminalMenu;
    }

    private static void settle(Villager villager, Player player) {
        // A villager trading with someone else is left alone.
        if (villager.m_7962_() != null && villager.m_7962_() != player) {
            return;
        }
        // Stops pathing, clears one brain memory, sets another to track the player and points look
        // control at them. Repeating this every tick keeps re-asserting the pose.
        villager.m_21573_().m_26573_();
        villager.m_6274_().m_21936_(MemoryModuleType.f_26370_);
        villager.m_6274_().m_21879_(MemoryModuleType.f_26371_, new EntityTracker(player, true));
        villager.m_21563_().m_24960_(player, 30.0f, 30.0f);
    }

    @Nullable
    private static Villager find(MinecraftServer server, UUID id) {
        for (ServerLevel level : server.m_129785_()) {
            // Every loaded level is searched because the UUID carries no dimension. The first
            // match wins.
            if (level.m_8791_(id) instanceof Villager villager) {
                return villager;
            }
        }
        return null;
    }

    @Nullable
    public static Villager byId(Level level, int id) {
        // Looks up by numeric entity id in the given level only, returning null for a missing id
        // or a non-villager.
        return level.m_6815_(id) instanceof Villager villager ? villager : null;
    }
}
