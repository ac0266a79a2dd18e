package com.talvelix.hyperdrive.jump;

import com.talvelix.hyperdrive.HyperdriveMod;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.valkyrienskies.core.api.ships.ServerShip;
import org.valkyrienskies.mod.api.ValkyrienSkies;

/**
 * The ledger of ships suspended in hyperspace.
 *
 * A ship is posted here with the position it should return to while it is aloft, and cleared once it
 * has settled. Entries left over from a previous run are handled by {@link #recoverAll}, which lowers
 * each ship that is still high above its return point back down to it.
 */
public final class VoidLedger extends SavedData {
    private static final String FILE = "hyperdrive_void_ledger";

    private static final String KEY_SHIPS = "Ships";
    private static final String KEY_ID = "Id";
    private static final String KEY_X = "X";
    private static final String KEY_Y = "Y";
    private static final String KEY_Z = "Z";

    /**
     * How far above its return point a ship must be to count as still aloft; below that the entry is
     * dropped without moving the ship.
     */
    private static final double MIN_ALOFT = 1000.0;

    /** ship id -> where it should descend to */
    private final Map<Long, Vector3d> aloft = new HashMap<>();

    private VoidLedger() {}

    /**
     * The ledger always lives in the overworld's data storage under FILE, so there is one ledger
     * per server whatever dimension a ship is in.
     */
    private static VoidLedger get(final MinecraftServer server) {
        final ServerLevel overworld = server.m_129783_();
        return overworld.m_8895_().m_164861_(VoidLedger::load, VoidLedger::new, FILE);
    }

    /** Posts a ship into the ledger with the position it should return to. */
    public static void aloft(final MinecraftServer server, final long shipId, final Vector3dc returnTo) {
        final VoidLedger ledger = get(server);
        // The vector is copied so later changes to the caller's returnTo cannot move the entry.
        // Posting an id that is already present replaces its return point.
        ledger.aloft.put(shipId, new Vector3d(returnTo));
        ledger.m_77762_();
    }

    /** Clears a ship from the ledger. */
    public static void settled(final MinecraftServer server, final long shipId) {
        final VoidLedger ledger = get(server);
        // m_77762_ is only called when an entry was really removed, so settling an unknown id
        // changes nothing.
        if (ledger.aloft.remove(shipId) != null) ledger.m_77762_();
    }

    /**
     * Brings every ledger entry back onto the ground. Entries whose ship is gone or is not high above
     * its return point are dropped; entries that fail to move are kept for a later attempt.
     *
     * @return how many ships were lowered
     */
    public static int recoverAll(final MinecraftServer server) {
        final VoidLedger ledger = get(server);
        if (ledger.aloft.isEmpty()) return 0;

        int lowered = 0;
        // The loop walks a copy because it removes entries from aloft, and removing from a HashMap
        // while iterating it throws ConcurrentModificationException.
        for (final Map.Entry<Long, Vector3d> e : new LinkedHashMap<>(ledger.aloft).entrySet()) {
            final long shipId = e.getKey();
            final Vector3d returnTo = e.getValue();

            final ServerShip ship = ValkyrienSkies.getShipWorld(server).getAllShips().getById(shipId);
            if (ship == null) {
                // The ship no longer exists; drop its entry.
                HyperdriveMod.LOGGER.info("\u8d85\u7a7a\u9593\u306e\u53f0\u5e33: \u8239 #{} \u306f\u3082\u3046\u5c45\u306a\u3044\u3002\u63a7\u3048\u3092\u6368\u3066\u308b", shipId);
                ledger.aloft.remove(shipId);
                ledger.m_77762_();
                continue;
            }

            try {
                final double y = ship.getTransform().getPosition().y();
                // Only height is compared; x and z are ignored. With returnTo.y = 64, a ship at y
                // = 900 gives 836, which is below 1000, so the entry is dropped. A ship at y =
                // 1100 gives 1036 and is lowered.
                if (y - returnTo.y < MIN_ALOFT) {
                    // Not actually aloft: drop the entry without moving the ship.
                    HyperdriveMod.LOGGER.warn(
                            "\u8d85\u7a7a\u9593\u306e\u53f0\u5e33: \u8239 #{} \u306f\u8f09\u3063\u3066\u3044\u308b\u304c\u4e0a\u306b\u5c45\u306a\u3044 (y={} \u63a7\u3048={})\u3002\u52d5\u304b\u3055\u305a\u306b\u63a7\u3048\u3060\u3051\u6368\u3066\u308b",
                            shipId, String.format("%.0f", y), String.format("%.0f", returnTo.y));
                    ledger.aloft.remove(shipId);
                    ledger.m_77762_();
                    continue;
                }

                // The teleport runs before the removal, so if it throws, the entry stays and
                // recoverAll can try again later.
                ShipTeleport.teleportUnloaded(server, ship, returnTo);
                ledger.aloft.remove(shipId);
                ledger.m_77762_();
                lowered++;
                HyperdriveMod.LOGGER.info(
                        "\u524d\u56de\u306e\u8df3\u8e8d\u304c\u8d85\u7a7a\u9593\u3067\u9014\u5207\u308c\u3066\u3044\u305f: \u8239 #{} \u3092\u8df3\u8e8d\u524d\u306e\u4f4d\u7f6e\u3078\u964d\u308d\u3059 (y={} -> {})\u3002\u4e57\u54e1\u306f\u5165\u308a\u76f4\u3057\u305f\u6642\u70b9\u3067\u8239\u306e\u4e0a\u3078\u623b\u308b",
                        shipId, String.format("%.0f", y), String.format("%.0f", returnTo.y));
            } catch (RuntimeException ex) {
                // Only RuntimeException is caught. The entry is kept and not counted in lowered.
                HyperdriveMod.LOGGER.warn("\u8239 #{} \u3092\u8d85\u7a7a\u9593\u304b\u3089\u964d\u308d\u305b\u307e\u305b\u3093\u3067\u3057\u305f: {}", shipId, ex.toString());
            }
        }
        return lowered;
    }

    public static VoidLedger load(final CompoundTag tag) {
        final VoidLedger ledger = new VoidLedger();
        // Type 10 selects compound entries. A missing "Ships" list loads as an empty ledger, and a
        // repeated Id keeps the last position read.
        final ListTag list = tag.m_128437_(KEY_SHIPS, 10);
        for (int i = 0; i < list.size(); i++) {
            final CompoundTag e = list.m_128728_(i);
            ledger.aloft.put(e.m_128454_(KEY_ID),
                    new Vector3d(e.m_128459_(KEY_X), e.m_128459_(KEY_Y), e.m_128459_(KEY_Z)));
        }
        return ledger;
    }

    @Override
    public CompoundTag m_7176_(final CompoundTag tag) {
        final ListTag list = new ListTag();
        aloft.forEach((shipId, dest) -> {
            final CompoundTag e = new CompoundTag();
            e.m_128356_(KEY_ID, shipId);
            e.m_128347_(KEY_X, dest.x);
            e.m_128347_(KEY_Y, dest.y);
            e.m_128347_(KEY_Z, dest.z);
            list.add(e);
        });
        tag.m_128365_(KEY_SHIPS, list);
        return tag;
    }
}
