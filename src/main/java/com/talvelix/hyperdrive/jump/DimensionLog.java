/*
 * Keeps each player's visited dimensions as saved data on the overworld. Login and
 * dimension-change events add the player's current dimension, grant its advancement on the first
 * visit only, then send the still-existing dimensions to that player's client. Other code asks
 * through knows. load and m_7176_ convert the map to and from a list of per-player compound tags.
 */
package com.talvelix.hyperdrive.jump;

import com.talvelix.hyperdrive.network.KnownDimensionsPacket;
import com.talvelix.hyperdrive.network.PacketHandler;
import com.talvelix.hyperdrive.progress.DimensionAdvancements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Which dimensions each player has been in, stored with the overworld. A dimension is learned when
 * the player logs in there or changes into it.
 */
@Mod.EventBusSubscriber(modid = "hyperdrive")
public final class DimensionLog extends SavedData {

    private static final String FILE = "hyperdrive_dimension_log";
    /**
     * Keyed by player UUID. Each value is a set of dimension ids, so a repeat visit adds nothing
     * and remember reports it as not new.
     */
    private final Map<UUID, Set<ResourceLocation>> visited = new HashMap<>();

    /**
     * Every call goes through the overworld's storage under FILE, so all dimensions share one log,
     * built by load from saved data or by the private constructor when none exists.
     */
    public static DimensionLog get(MinecraftServer server) {
        ServerLevel overworld = server.m_129783_();
        return overworld.m_8895_().m_164861_(DimensionLog::load, DimensionLog::new, FILE);
    }

    public static boolean knows(@Nullable ServerPlayer player, ResourceKey<Level> dimension) {
        if (player == null) return true; // nobody to compare to — fail open
        DimensionLog log = get(player.f_8924_);
        // A player with no entry gets an empty set, so they know no dimension.
        return log.visited.getOrDefault(player.m_20148_(), Set.of()).contains(dimension.m_135782_());
    }

    /** Records the visit and reports whether it was new. */
    private boolean remember(UUID who, ResourceKey<Level> dimension) {
        // computeIfAbsent creates the set on a player's first visit. add returns false for a
        // dimension already present, which limits the m_77762_ call and the advancement to the
        // first visit.
        if (visited.computeIfAbsent(who, u -> new HashSet<>()).add(dimension.m_135782_())) {
            m_77762_();
            return true;
        }
        return false;
    }

    private void learn(ServerPlayer player, ResourceKey<Level> dimension) {
        if (remember(player.m_20148_(), dimension))
            DimensionAdvancements.grant(player, dimension.m_135782_()); // a discovery earns its advancement
    }

    /** Push the player's visited dimensions that still exist to their client. Called on every
     *  dimension change and at login. */
    public static void sync(ServerPlayer player) {
        DimensionLog log = get(player.f_8924_);
        // Ids of levels the server no longer has are left out of the packet but stay in the saved
        // set, so they show again if that level returns.
        Set<ResourceLocation> alive = new HashSet<>();
        for (ServerLevel level : player.f_8924_.m_129785_()) alive.add(level.m_46472_().m_135782_());
        List<String> out = new ArrayList<>();
        for (ResourceLocation id : log.visited.getOrDefault(player.m_20148_(), Set.of()))
            if (alive.contains(id))
                out.add(id.toString());
        PacketHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
            new KnownDimensionsPacket(out));
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        DimensionLog log = get(player.f_8924_);
        // Learning comes before sync so that the packet already includes the new dimension.
        log.learn(player, event.getTo());
        sync(player);
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        DimensionLog log = get(player.f_8924_);
        // The level the player logs in to counts as visited, so a starting dimension is learned
        // without any change event.
        log.learn(player, player.m_9236_().m_46472_());
        sync(player);
    }

    // ---- Persistence -----------------------------------------------------------------------------

    private static final String KEY_PLAYERS = "Players";

    private static final String KEY_UUID   = "UUID";
    private static final String KEY_VISITED = "Visited";

    public static DimensionLog load(CompoundTag tag) {
        DimensionLog log = new DimensionLog();
        // 10 and 8 are the compound and string tag types, matching what m_7176_ writes.
        ListTag players = tag.m_128437_(KEY_PLAYERS, 10);
        for (int i = 0; i < players.size(); i++) {
            CompoundTag entry = players.m_128728_(i);
            Set<ResourceLocation> dimensions = new HashSet<>();
            ListTag list = entry.m_128437_(KEY_VISITED, 8);
            for (int j = 0; j < list.size(); j++) {
                // An id that parses to null is dropped instead of stored.
                ResourceLocation id = ResourceLocation.m_135820_(list.m_128778_(j));
                if (id != null) dimensions.add(id);
            }
            // If two entries share a UUID, the later one replaces the earlier.
            log.visited.put(entry.m_128342_(KEY_UUID), dimensions);
        }
        return log;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag players = new ListTag();
        // Each player becomes one compound holding the UUID and a string list of ids, the shape
        // load reads back.
        visited.forEach((uuid, dimensions) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_(KEY_UUID, uuid);
            ListTag list = new ListTag();
            dimensions.forEach(id -> list.add(StringTag.m_129297_(id.toString())));
            entry.m_128365_(KEY_VISITED, list);
            players.add(entry);
        });
        tag.m_128365_(KEY_PLAYERS, players);
        return tag;
    }

    /**
     * Private, so instances come only from get and load.
     */
    private DimensionLog() {}
}
