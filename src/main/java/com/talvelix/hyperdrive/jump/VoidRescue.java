package com.talvelix.hyperdrive.jump;

import com.talvelix.hyperdrive.HyperdriveMod;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.player.PlayerEvent;

import org.valkyrienskies.core.api.ships.ServerShip;
import org.valkyrienskies.mod.api.ValkyrienSkies;

/**
 * Returns players who were left in hyperspace.
 *
 * A mark stored in the player's persisted data records the ship they were on and a fallback position.
 * On login the player is placed on top of the ship if it still exists, otherwise at the fallback
 * position.
 */
public final class VoidRescue {
    /** How far above the top of the ship the player is placed, in blocks. */
    private static final double CLEARANCE = 1.5;

    private static final String ROOT = "hyperdrive:void_rescue";

    private static final String SHIP = "ship";
    private static final String DIM = "dim";
    private static final String X = "x";
    private static final String Y = "y";
    private static final String Z = "z";

    private VoidRescue() {}

    /** Records the ship and fallback position for a player entering hyperspace. */
    public static void mark(final ServerPlayer player, final long shipId,
                            final ServerLevel fallbackLevel, final double x, final double y, final double z) {
        final CompoundTag tag = new CompoundTag();
        tag.m_128356_(SHIP, shipId);
        // The dimension is stored as text and resolved again by levelOf, so a dimension that is
        // gone at login makes the fallback fail.
        tag.m_128359_(DIM, fallbackLevel.m_46472_().m_135782_().toString());
        tag.m_128347_(X, x);
        tag.m_128347_(Y, y);
        tag.m_128347_(Z, z);
        // A player has at most one mark, and a new mark replaces any earlier one.
        persisted(player).m_128365_(ROOT, tag);
    }

    /** Forgets the player's mark. */
    public static void clear(final ServerPlayer player) {
        persisted(player).m_128473_(ROOT);
    }

    /** Restores a player who logs in with a pending mark, to the ship or else to the fallback. */
    public static void onLogin(final PlayerEvent.PlayerLoggedInEvent event) {
        // Only server players are handled.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        final CompoundTag root = persisted(player);
        if (!root.m_128441_(ROOT)) return;

        // The mark is read but not removed here; removal happens only through the clear callback
        // handed to RescueRecovery.
        final CompoundTag tag = root.m_128469_(ROOT);
        RescueRecovery.restore(
                tag,
                record -> toShip(player, record.m_128454_(SHIP)),
                record -> toFallback(player, record, "hyperdrive.rescue.fallback"),
                () -> clear(player)
        );
    }

    /** True while the player has a pending mark. */
    public static boolean isMarked(final ServerPlayer player) {
        return persisted(player).m_128441_(ROOT);
    }

    /**
     * Returns an online player to their recorded fallback position without waiting for relogin.
     */
    public static boolean recoverNow(final ServerPlayer player) {
        final CompoundTag root = persisted(player);
        if (!root.m_128441_(ROOT)) return false;
        final CompoundTag tag = root.m_128469_(ROOT);
        return RescueRecovery.fallback(
                tag,
                record -> toFallback(player, record, "hyperdrive.rescue.stranded"),
                () -> clear(player)
        );
    }

    private static RescueRecovery.Result toShip(final ServerPlayer player, final long shipId) {
        final ServerShip ship = ValkyrienSkies.getShipWorld(player.f_8924_).getAllShips().getById(shipId);
        if (ship == null) return RescueRecovery.Result.FAILED;

        final ServerLevel level = levelOf(player, ship.getChunkClaimDimension());
        if (level == null) return RescueRecovery.Result.FAILED;

        final AABB box = ValkyrienSkies.toMinecraft(ship.getWorldAABB());
        // The player is centred on the ship's world box in x and z and put CLEARANCE above its
        // top. For example, minX 10 and maxX 20 give x = 15, and maxY 80 gives y = 81.5.
        final double x = (box.f_82288_ + box.f_82291_) * 0.5;
        final double z = (box.f_82290_ + box.f_82293_) * 0.5;
        final double y = box.f_82292_ + CLEARANCE;

        // If placement fails, rejoin is not attempted.
        if (!place(player, level, x, y, z)) return RescueRecovery.Result.FAILED;

        // Let the player rejoin the ship's jump if one is still running.
        final boolean inProgress = JumpSequencer.rejoin(shipId, player);

        HyperdriveMod.LOGGER.info("\u8d85\u7a7a\u9593\u304b\u3089\u5fa9\u5e30: {} \u3092\u8239 #{} \u306e\u4e0a\u3078 ({}, {}, {})",
                player.m_7755_().getString(), shipId,
                String.format("%.1f", x), String.format("%.1f", y), String.format("%.1f", z));
        player.m_213846_(Component.m_237115_("hyperdrive.rescue.aboard"));
        // IN_PROGRESS means JumpSequencer still runs a jump for this ship that the player has
        // rejoined.
        return inProgress ? RescueRecovery.Result.IN_PROGRESS : RescueRecovery.Result.COMPLETE;
    }

    private static boolean toFallback(final ServerPlayer player, final CompoundTag tag, final String message) {
        final ServerLevel level = levelOf(player, tag.m_128461_(DIM));
        if (level == null) {
            HyperdriveMod.LOGGER.warn("\u8d85\u7a7a\u9593\u304b\u3089\u5fa9\u5e30\u3067\u304d\u307e\u305b\u3093: {} \u306e\u623b\u308a\u5148\u306e\u6b21\u5143\u304c\u5f15\u3051\u306a\u3044 ({})",
                    player.m_7755_().getString(), tag.m_128461_(DIM));
            return false;
        }

        if (!place(player, level, tag.m_128459_(X), tag.m_128459_(Y), tag.m_128459_(Z))) return false;

        HyperdriveMod.LOGGER.info("\u8d85\u7a7a\u9593\u304b\u3089\u5fa9\u5e30: {} \u3092\u8df3\u8e8d\u524d\u306e\u4f4d\u7f6e\u3078 {} ({}, {}, {})",
                player.m_7755_().getString(), level.m_46472_().m_135782_(),
                String.format("%.1f", tag.m_128459_(X)),
                String.format("%.1f", tag.m_128459_(Y)),
                String.format("%.1f", tag.m_128459_(Z)));
        player.m_213846_(Component.m_237115_(message));
        return true;
    }

    private static boolean place(final ServerPlayer player, final ServerLevel level,
                                 final double x, final double y, final double z) {
        // A move into another level takes a different call from a move within the player's current
        // level.
        if (player.m_9236_() != level) {
            player.m_8999_(level, x, y, z, player.m_146908_(), player.m_146909_());
        } else {
            player.f_8906_.m_9774_(x, y, z, player.m_146908_(), player.m_146909_());
        }
        // Clear the fall distance built up while falling.
        player.m_183634_();
        // Placement counts only if the player ended up in the target level and within 1.0e-4 of
        // the requested point by m_20275_.
        return player.m_9236_() == level && player.m_20275_(x, y, z) < 1.0e-4;
    }

    private static ServerLevel levelOf(final ServerPlayer player, final String dimension) {
        // A malformed id makes m_135820_ return null, which is turned into a null level without
        // any lookup.
        final ResourceLocation id = ResourceLocation.m_135820_(stripVsPrefix(dimension));
        return id == null ? null : player.f_8924_.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, id));
    }

    /**
     * Keeps only the part of a dimension id after the last {@code minecraft:dimension:} prefix, if any.
     */
    private static String stripVsPrefix(final String dimension) {
        // Example: "minecraft:dimension:minecraft:overworld" becomes "minecraft:overworld", while
        // "minecraft:the_nether" is unchanged. lastIndexOf also reduces a doubly wrapped id.
        final String wrapped = "minecraft:dimension:";
        final int at = dimension.lastIndexOf(wrapped);
        return at < 0 ? dimension : dimension.substring(at + wrapped.length());
    }

    /**
     * All marks live under Forge's "PlayerPersisted" sub-tag, which is created on first use.
     */
    private static CompoundTag persisted(final Entity player) {
        final CompoundTag data = player.getPersistentData();
        if (!data.m_128441_("PlayerPersisted")) data.m_128365_("PlayerPersisted", new CompoundTag());
        return data.m_128469_("PlayerPersisted");
    }
}
