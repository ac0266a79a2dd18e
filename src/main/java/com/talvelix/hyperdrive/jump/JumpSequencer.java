/*
 * Runs server-side hyperdrive jumps for Valkyrien Skies ships as a state machine driven by server
 * ticks. beginJump checks the route through preflight and forces chunk tickets along the departure
 * and arrival corridors. It then installs a HyperdriveTransformProvider and adds a Jump to the
 * static JUMPS list. onServerTick calls advance for each jump, which moves it through PLOT, SPOOL,
 * ACCEL, TUNNEL, DECEL and DONE by setting provider targets every tick; lever and warp-out
 * requests (pullToAccel, requestWarpOut) only set fields that advance reads on later ticks. Every
 * ending, abort or arrival, goes through release, which detaches the provider, teleports the ship
 * in place with its final velocity and frees the tickets; JUMPS, RECENT_JUMPS and the last-jump
 * records are static and shared by every jump on the server.
 */
package com.talvelix.hyperdrive.jump;

import com.talvelix.hyperdrive.HyperdriveMod;
import com.talvelix.hyperdrive.blockentity.HyperdriveCoreBlockEntity;
import com.talvelix.hyperdrive.config.DebugMode;
import com.talvelix.hyperdrive.courier.CargoHolds;
import com.talvelix.hyperdrive.init.SoundInit;
import com.talvelix.hyperdrive.item.CargoItem;
import com.talvelix.hyperdrive.network.JumpBurstPacket;
import com.talvelix.hyperdrive.network.JumpStatePacket;
import com.talvelix.hyperdrive.network.PacketHandler;
import com.talvelix.hyperdrive.network.PreparationProgressPacket;
import com.talvelix.hyperdrive.network.ThrusterPacket;
import com.talvelix.hyperdrive.network.WarpOutCuePacket;
import com.talvelix.hyperdrive.progress.Advancements;
import com.talvelix.hyperdrive.progress.DimensionAdvancements;
import com.talvelix.hyperdrive.ship.CoreParts;
import com.talvelix.hyperdrive.ship.HyperdriveAttachment;
import com.talvelix.hyperdrive.ship.HyperdriveCore;
import com.talvelix.hyperdrive.ship.HyperdriveTransformProvider;
import com.talvelix.hyperdrive.ship.NavConsole;
import com.talvelix.hyperdrive.ship.ShipHeading;
import com.talvelix.hyperdrive.ship.ShipLevers;
import com.talvelix.hyperdrive.ship.ShipRotations;
import com.talvelix.hyperdrive.ship.Thrusters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4dc;
import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.joml.primitives.AABBd;
import org.joml.primitives.AABBic;
import org.valkyrienskies.core.api.ships.LoadedServerShip;
import org.valkyrienskies.core.api.ships.Ship;
import org.valkyrienskies.mod.api.ValkyrienSkies;
import org.valkyrienskies.mod.common.entity.handling.VSEntityManager;

/**
 * Holds only static state and helpers; the private constructor blocks instances. Tick counts
 * assume 20 ticks per second, as spoolSeconds divides by 20, and speeds are in blocks per second,
 * turned into blocks per tick through SHIP_TICK.
 */
public final class JumpSequencer {

  /**
   * Seconds per tick; a speed of 100 moves 100 × 0.05 = 5 blocks each tick.
   */
  private static final double SHIP_TICK = 0.05;
  /**
   * The spool lasts 52 ticks, 2.6 seconds, during which the ship glides at its entry speed.
   */
  private static final int SPOOL_TICKS = 52;
  /**
   * The run-up scales with hull length: accelTicks gives 40 ticks for hulls up to 8 blocks along
   * the heading and 40 × sqrt(length / 8) beyond, capped at 160, so a 32-block hull gets 80 ticks.
   */
  private static final int BASE_ACCEL_TICKS = 40;
  private static final double BASE_LENGTH = 8.0;
  private static final int MAX_ACCEL_TICKS = 160;
  private static final double LENGTH_EXPONENT = 0.5;
  /**
   * 5400 ticks, 270 seconds: if the tunnel phase reaches this with no warp-out requested, advance
   * starts one itself.
   */
  private static final int TUNNEL_MAX_TICKS = 270 * 20;
  /**
   * Cross-dimension jumps change level after 40 tunnel ticks, through crossInVoid.
   */
  private static final int VOID_CROSS_DELAY_TICKS = 2 * 20;
  /**
   * Warp-out happens 12 ticks after it is requested; the client cue is sent 10 ticks earlier, at a
   * wait of 2.
   */
  private static final int WARP_OUT_DELAY_TICKS = 12;
  private static final int WARP_OUT_SOUND_LEAD_TICKS = 10;
  private static final double DEFAULT_FRONTAL_RADIUS = 3.0;
  /**
   * Tunnel distances around the hull: passengers farther than 16 are pulled back, other entities
   * within 20 are left alone, and contain scans out to 96 for entities to remove.
   */
  private static final double VOID_LEASH = 16.0;
  private static final double VOID_KEEP = 20.0;
  private static final double VOID_CONTAINMENT = 96.0;
  private static final double SHIPYARD_ENTITY_MARGIN = 16.0;
  private static final double SECURE_MARGIN = 2.0;
  private static final int DECEL_TICKS = 40;
  private static final int CHUNK_WAIT_TICKS = 30 * 20;
  private static final int PLOT_BASE_TICKS = 20;
  /**
   * The tunnel parks the ship this far above its departure or exit point; the ledger records the
   * spot the same distance below, so the ship can be set down again.
   */
  private static final double VOID_ALTITUDE = 4000.0;
  private static final double CHUNK_MARGIN = 8.0;
  /**
   * Peak speed is reached at the end of ACCEL and held until DECEL; entry speed is the forward
   * velocity clamped to 0..80, so the ramp from entry speed always climbs.
   */
  public static final double PEAK_SPEED = 100.0;
  private static final double MAX_ENTRY_SPEED = 80.0;
  public static final double SPEC_PLOT_DISTANCE = 10_000.0;
  private static final int MIN_ACCEL_TICKS = 12;
  /**
   * Speed at the end of DECEL, and the horizontal speed release gives the ship on arrival.
   */
  private static final double EXIT_SPEED = 25.0;
  /**
   * One fuel unit per 1000 billed blocks, rounded up, never less than one.
   */
  private static final double BLOCKS_PER_FUEL = 1000.0;
  /**
   * Cross-dimension routes count at most 20000 blocks for the reach check but are billed a flat
   * 10000 blocks of fuel.
   */
  private static final double CROSS_DISTANCE_CAP = 20000.0;
  private static final double CROSS_DIMENSION_BLOCKS = 10_000.0;
  /**
   * Base cooldown of 600 ticks; fullCooldownTicks triples it for ships without a booster.
   */
  private static final int COOLDOWN_TICKS = 30 * 20;

  /**
   * Sums the per-tick speeds of a linear ramp from entrySpeed to PEAK_SPEED over accelTicks. Tick
   * e moves entry + (peak − entry) × e / n, and the sum over e = 1..n is entry × n + (peak −
   * entry) × (n + 1) / 2, scaled by SHIP_TICK. From rest over 40 ticks this is 0.05 × 100 × 41 / 2
   * = 102.5 blocks, the same as rampUpDistance at its last tick.
   */
  public static double accelDistance(int accelTicks, double entrySpeed) {
    return SHIP_TICK * (entrySpeed * accelTicks
        + (PEAK_SPEED - entrySpeed) * (accelTicks + 1) / 2.0);
  }

  /**
   * Distance glided at constant entry speed through the spool; an entry speed of 20 gives 20 × 52
   * × 0.05 = 52 blocks.
   */
  public static double spoolDistance(double entrySpeed) {
    return entrySpeed * SPOOL_TICKS * SHIP_TICK;
  }

  /**
   * Only the velocity component along the heading counts; moving backward gives 0 and anything
   * above 80 is clipped to 80.
   */
  public static double entrySpeed(LoadedServerShip ship, Vector3dc direction) {
    return Math.max(0.0, Math.min(ship.getVelocity().dot(direction), MAX_ENTRY_SPEED));
  }

  /**
   * Measures the hull's extent along the heading by projecting all eight corners of the ship-space
   * box into the world and onto the unit direction. A missing box or a near-zero direction falls
   * back to BASE_LENGTH, which makes accelTicks return its base 40.
   */
  static double alongLength(final LoadedServerShip ship, final Vector3dc direction) {
    final AABBic aabb = ship.getShipAABB();
    if (aabb == null || direction.lengthSquared() < 1e-9) {
      return BASE_LENGTH;
    }
    final Vector3d unit = new Vector3d(direction).normalize();
    final Matrix4dc toWorld = ship.getTransform().getShipToWorld();
    double min = Double.MAX_VALUE;
    double max = -Double.MAX_VALUE;
    // Bits 0, 1 and 2 of i choose max or min on x, y and z, so i = 0..7 visits every corner once.
    for (int i = 0; i < 8; i++) {
      final Vector3d corner = new Vector3d((i & 1) == 0 ? aabb.minX() : aabb.maxX(),
          (i & 2) == 0 ? aabb.minY() : aabb.maxY(), (i & 4) == 0 ? aabb.minZ() : aabb.maxZ());
      final double along = toWorld.transformPosition(corner).dot(unit);
      min = Math.min(min, along);
      max = Math.max(max, along);
    }
    return max - min;
  }

  /**
   * Plot time for the fixed 10000-block reference distance within one dimension.
   */
  public static int referencePlotTicks(final ServerLevel level, final LoadedServerShip ship) {
    return plotTicks(level, ship, SPEC_PLOT_DISTANCE, false);
  }

  /**
   * Scales through PlotTiming by the ship's core plot factor, so the result changes when core
   * parts change.
   */
  static int plotTicks(final ServerLevel level, final LoadedServerShip ship,
      final double blocks, final boolean crossDimension) {
    return PlotTiming.ticks(blocks, crossDimension, CoreParts.plotFactor(level, ship));
  }

  /**
   * Reads the launch limit from the level on each call; beginJump and refreshRouteChunks instead
   * pass a limit taken from a stored launch tunnel.
   */
  static int accelTicksHere(final ServerLevel level, final LoadedServerShip ship,
      final Vector3dc direction, final double entrySpeed) {
    return accelTicksLimited(ship, direction, entrySpeed, Approach.launchLimit(level, ship, direction));
  }

  /**
   * Starts from the run-up for the hull length and shortens it one tick at a time; a limit of
   * Double.MAX_VALUE means no tunnel constraint. The floor is MIN_ACCEL_TICKS, even if the spool
   * plus the run-up still overruns the limit there.
   */
  private static int accelTicksLimited(final LoadedServerShip ship, final Vector3dc direction,
      final double entrySpeed, final double launchLimit) {
    // Example from rest with a limit of 80: 40 ticks need 102.5 blocks and 32 need 82.5. 31 need
    // exactly 80, which is not over the limit, so 31 is returned.
    int ticks = accelTicks(alongLength(ship, direction));
    if (launchLimit >= Double.MAX_VALUE) return ticks;
    final double spool = spoolDistance(entrySpeed);
    // Shorten the run-up until spool plus acceleration fits inside the launch tunnel.
    while (ticks > MIN_ACCEL_TICKS && spool + outboundDistance(ticks, entrySpeed) > launchLimit) {
      ticks--;
    }
    return ticks;
  }

  /**
   * Lengths up to 8 keep 40 ticks. Above that the run-up grows with the square root and is
   * rounded, so 32 blocks give 80 ticks and 200 blocks would give 200, capped to 160.
   */
  static int accelTicks(double length) {
    if (length <= BASE_LENGTH) return BASE_ACCEL_TICKS;
    final double scaled = BASE_ACCEL_TICKS * Math.pow(length / BASE_LENGTH, LENGTH_EXPONENT);
    return Math.min(MAX_ACCEL_TICKS, (int) Math.round(scaled));
  }

  // Distance covered while slowing from peak to exit speed over the deceleration phase.
  public static double decelDistance() {
    // Equals rampDownDistance(DECEL_TICKS): 0.05 × (40 × 100 − 1.875 × 40 × 41 / 2) = 0.05 ×
    // 2462.5, so it has to change together with DECEL_TICKS, PEAK_SPEED or EXIT_SPEED.
    return 123.125;
  }

  /**
   * No cruise stretch is added between acceleration and the void, so the outbound distance is
   * acceleration alone.
   */
  public static double tunnelDistance() {
    return 0.0;
  }

  /**
   * Length of the departure run after the spool, used to place accelEnd and departureEnd for
   * corridor checks and chunk tickets.
   */
  public static double outboundDistance(int accelTicks, double entrySpeed) {
    return accelDistance(accelTicks, entrySpeed) + tunnelDistance();
  }

  @Nullable
  private static Component blockedReason(final Component reason, @Nullable final Component hint) {
    return Component.m_237110_("hyperdrive.refuse.route_blocked", reason,
        hint == null ? Component.m_237119_() : hint);
  }

  /**
   * Applies only to jumps within one level. It builds the corridor from the landing line start to
   * the destination and tests it with m_82381_ against the ship's box placed at its origin. It
   * returns the decel_overlaps hint when that holds and null otherwise.
   */
  private static Component groundHint(final ServerLevel level, final ServerLevel destLevel,
      final AABB shipBox, final Vector3dc origin, final Vector3dc landingLineStart,
      final Vector3dc destination) {
    if (level != destLevel) return null;
    final AABB block = JumpValidator.corridorBounds(shipBox, landingLineStart, destination);
    return block.m_82381_(JumpValidator.boxAt(shipBox, origin))
        ? Component.m_237115_("hyperdrive.refuse.decel_overlaps")
        : null;
  }

  /**
   * Within one level this is the straight distance. Across levels the destination's x and z are
   * multiplied by the ratio of the two dimension types' f_63859_ values before measuring, and the
   * result is capped at 20000; a ratio of 8 turns a destination x of 100 into 800.
   */
  public static double effectiveDistance(final ServerLevel level, final ServerLevel destLevel,
      final Vector3dc origin, final Vector3dc destination) {
    if (level == destLevel) return origin.distance(destination);
    final double ratio = destLevel.m_6042_().f_63859_() / level.m_6042_().f_63859_();
    return Math.min(origin.distance(destination.x() * ratio, destination.y(), destination.z() * ratio),
        CROSS_DISTANCE_CAP);
  }

  /**
   * Cost within one dimension, with no core factor.
   */
  public static int fuelCost(final double distance) {
    return fuelCost(distance, false, null);
  }

  /**
   * Debug mode makes jumps free. Otherwise the billed distance, or a flat 10000 across dimensions,
   * is multiplied by the core's fuel factor. 2500 blocks with factor 1 cost ceil(2.5) = 3, and a
   * distance of 0 still costs 1.
   */
  public static int fuelCost(final double distance, final boolean crossDimension,
      @Nullable HyperdriveCoreBlockEntity core) {
    if (DebugMode.isEnabled()) return 0;
    double factor = core == null ? 1.0 : CoreParts.fuelFactor(core);
    final double billed = crossDimension ? CROSS_DIMENSION_BLOCKS : distance;
    return Math.max(1, (int) Math.ceil(billed * factor / BLOCKS_PER_FUEL));
  }

  /**
   * 600 ticks with a booster, 1800 without.
   */
  public static int fullCooldownTicks(final ServerLevel level, final LoadedServerShip ship) {
    return CoreParts.hasBooster(level, ship) ? COOLDOWN_TICKS : 3 * COOLDOWN_TICKS;
  }

  /**
   * Debug mode reports no cooldown, and a lastJumpAt of zero or less means the ship has never
   * finished a jump. The stored cooldown is used when positive, otherwise the base 600. With 1800
   * stored and 500 ticks passed since lastJumpAt, 1300 remain; the result never drops below zero.
   */
  public static long cooldownRemaining(final ServerLevel level, final HyperdriveAttachment state) {
    if (DebugMode.isEnabled()) return 0L;
    final long lastJumpAt = state.getLastJumpAt();
    if (lastJumpAt <= 0) return 0L;
    final long cooldown =
        state.getCooldownTicks() > 0 ? state.getCooldownTicks() : (long) COOLDOWN_TICKS;
    return Math.max(0L, cooldown - (level.m_46467_() - lastJumpAt));
  }

  /**
   * Maps a player's UUID to the id of the last ship that jumped with them aboard; lastJumpedAny
   * keeps the most recent ship id of any jump, with 0 read as none.
   */
  private static final Map<UUID, Long> LAST_JUMPED = new HashMap<>();
  private static long lastJumpedAny;

  /**
   * Prefers the player's own record and falls back to the latest jump on the server, so a player
   * who never jumped still gets a ship id once any jump has begun.
   */
  @Nullable
  public static Long lastJumpedShipId(@Nullable final ServerPlayer player) {
    if (player != null) {
      final Long own = LAST_JUMPED.get(player.m_20148_());
      if (own != null) return own;
    }
    return lastJumpedAny == 0L ? null : lastJumpedAny;
  }

  /**
   * Drops only the player's entry; lastJumpedAny is not touched.
   */
  public static void forget(final UUID player) {
    LAST_JUMPED.remove(player);
  }

  /**
   * Called from beginJump before passengers are snapshotted, so isAboard decides by the hull box
   * here.
   */
  private static void remember(final Jump jump) {
    lastJumpedAny = jump.ship.getId();
    for (ServerPlayer player : jump.shipLevel.m_6907_()) {
      if (isAboard(jump, player)) {
        LAST_JUMPED.put(player.m_20148_(), jump.ship.getId());
      }
    }
  }

  /**
   * Active jumps, at most one per ship, since preflight refuses any ship that isJumping reports.
   * RECENT_JUMPS keeps finished jumps for WATCH_AFTER_JUMP_TICKS so strays can still be pulled
   * back.
   */
  private static final List<Jump> JUMPS = new ArrayList<>();
  private static final List<RecentJump> RECENT_JUMPS = new ArrayList<>();
  private static final int WATCH_AFTER_JUMP_TICKS = 10 * 20;
  /**
   * After arrival, passengers farther than 48 from the hull are recovered and rescue marks of
   * those within 48 are cleared. Effects and phase packets reach players within 512 blocks, and
   * the hull box is grown by 4 to decide who is aboard.
   */
  private static final double STRAY_DISTANCE = 48.0;
  private static final double EFFECT_RANGE = 512.0;
  private static final double ABOARD_MARGIN = 4.0;
  private static final float PHASE_SOUND_VOLUME = 4.0f;
  /**
   * transitTicks passes TUNNEL_MAX_TICKS − 600 = 4800 to TransitTiming, leaving room under the
   * tunnel limit.
   */
  private static final int TRANSIT_CHOICE_MARGIN = 600;
  /**
   * Values returned by warpOutState: no tunnel, exit not yet ready, ready for the exit, and
   * warp-out under way.
   */
  public static final int WARP_OUT_NONE = 0;
  public static final int WARP_OUT_WAITING = 1;
  public static final int WARP_OUT_READY = 2;
  public static final int WARP_OUT_ENGAGED = 3;
  /**
   * Ticks the spool waits after the lever is pulled before ACCEL begins.
   */
  public static final int LEVER_THROW_TICKS = 8;
  /**
   * Public and mutable; when set, planInterdiction schedules an interdiction regardless of risk.
   */
  public static boolean FORCE_INTERDICTION;
  /**
   * Wear applied to cargo: contract items carried by the crew on reaching the void, all cargo on
   * ejection or a lost interdiction, and the lower amount on any abort after PLOT.
   */
  private static final int LOOSE_CARGO_WEAR = 35;
  private static final int INTERDICT_SPREAD_TICKS = 300;
  private static final int INTERDICT_EARLIEST_TICKS = 100;
  private static final int INTERDICT_MARGIN_TICKS = 100;
  private static final int EJECT_CARGO_WEAR = 35;
  private static final int ABORT_CARGO_WEAR = 15;

  /**
   * A finished jump watched for 200 more ticks; onServerTick decrements ticksLeft once per server
   * tick.
   */
  private static final class RecentJump {
    final ServerLevel level;
    final LoadedServerShip ship;
    final List<PassengerTracker.PassengerSnapshot> watchList;
    int ticksLeft = WATCH_AFTER_JUMP_TICKS;

    RecentJump(ServerLevel level, LoadedServerShip ship,
        List<PassengerTracker.PassengerSnapshot> watchList) {
      this.level = level;
      this.ship = ship;
      this.watchList = watchList;
    }
  }

  private JumpSequencer() {}

  /**
   * Mutable state of one jump, held in JUMPS. level is the departure level and shipLevel the level
   * the ship is in now, which hopAcross switches to destLevel. forced holds the departure chunks,
   * and the arrival chunks too within one dimension. forcedDest exists only across dimensions, and
   * shipyard holds the ship's own shipyard chunks.
   */
  private static final class Jump {
    final LoadedServerShip ship;
    final HyperdriveAttachment attachment;
    final ServerLevel level;
    final ServerLevel destLevel;
    ServerLevel shipLevel;
    final HyperdriveTransformProvider provider;
    final Vector3d destination;
    final ForcedChunks forced;
    final ForcedChunks forcedDest;
    ForcedChunks shipyard;
    final BiConsumer<Component, Boolean> notify;
    @Nullable Vector3dc arrivalDirection;

    /**
     * The landing direction comes from the route once PLOT has built one, then from an approach
     * guide, then from the departure heading.
     */
    Vector3dc arrival() {
      return route != null
          ? route.landing.direction()
          : (arrivalDirection != null ? arrivalDirection : direction);
    }

    /**
     * Sentinels: chunkWaitStarted, preparationPercent, interdictAt, warpOutAt and leverPulledAt
     * use -1 for unset. preparationSentAt starts at Long.MIN_VALUE, so the first progress packet
     * is never throttled.
     */
    int plotTicks = PLOT_BASE_TICKS;
    int phaseLength;
    int chunkWaitStarted = -1;
    final long preparationStartedNanos = System.nanoTime();
    @Nullable BoundingBox launchTunnel;
    RoutePlan route;
    PreparedGlide glide;
    /**
     * Set once the spool has run its 52 ticks and the prepared departure validates; cleared
     * whenever PLOT or SPOOL is entered.
     */
    boolean departureReady;
    int preparationPercent = -1;
    long preparationSentAt = Long.MIN_VALUE;
    int interdictAt = -1;
    @Nullable Interdiction interdiction;
    Vector3d direction;
    int accelTicks = BASE_ACCEL_TICKS;
    double frontalRadius = DEFAULT_FRONTAL_RADIUS;
    Vector3d accelStart;
    Quaterniondc exitRotation;
    Quaterniondc spoolRotation;
    double entrySpeed;
    Vector3d voidStart;
    Vector3d decelStart;
    Quaterniond lockedRotation;
    /**
     * Both stay null until finishSpool: riders comes from PassengerTracker.snapshot and watchList
     * from snapshotAllPlayers. Once watchList exists, isAboard and belongsToJump go by membership
     * instead of position.
     */
    List<PassengerTracker.PassengerSnapshot> riders;
    List<PassengerTracker.PassengerSnapshot> watchList;
    /**
     * Players recorded when the ship entered the void, checked by auditArrival after landing.
     */
    final List<ServerPlayer> voidRoster = new ArrayList<>();
    int warpOutAt = -1;
    boolean leverPulled;
    int leverPulledAt = -1;
    boolean leverPrompted;
    boolean leverExitPrompted;
    boolean warpOutSoundPlayed;
    /**
     * Recomputed each tunnel tick through exitReady; it gates requestWarpOut and the exit lever
     * prompt.
     */
    boolean exitReady;
    int transitTicks;
    /**
     * ejects is set when the core's alluvial damper slot is not usable; ejectAt is the tunnel tick
     * from which an ejection may fire.
     */
    boolean ejects;
    int ejectAt;
    /**
     * secured makes secureAboard run once per warp-out; crossed tells whether the ship is already
     * in destLevel.
     */
    boolean secured;
    boolean crossed;

    Jump(LoadedServerShip ship, HyperdriveAttachment attachment, ServerLevel level,
        ServerLevel destLevel, HyperdriveTransformProvider provider, Vector3d direction,
        Vector3d destination, ForcedChunks forced, ForcedChunks forcedDest,
        BiConsumer<Component, Boolean> notify) {
      this.ship = ship;
      this.attachment = attachment;
      this.level = level;
      this.destLevel = destLevel;
      this.shipLevel = level;
      this.provider = provider;
      this.direction = direction;
      this.destination = destination;
      this.forced = forced;
      this.forcedDest = forcedDest;
      this.notify = notify;
      // Starts true for jumps within one level, so arrivalReady need not wait on crossInVoid.
      this.crossed = level == destLevel;
    }

    boolean crossDimension() {
      return level != destLevel;
    }

    /**
     * Frees every ticket set this jump holds; the shipyard set may be null when holdShipyard found
     * no shipyard range.
     */
    void releaseChunks() {
      forced.release();
      if (forcedDest != null) forcedDest.release();
      if (shipyard != null) shipyard.release();
    }

    /**
     * Advances the ticket sets once per server tick; onServerTick calls it before advance.
     */
    void tickChunks() {
      forced.tick();
      if (forcedDest != null) forcedDest.tick();
      if (shipyard != null) shipyard.tick();
    }
  }

  /**
   * Handles dismounts only, and skips the event when getLevel().m_5776_() is true. The dismount of
   * a rider who belongs to an active jump is cancelled, and a player is told the drive is engaged.
   * The exception is TUNNEL before warp-out is requested. If the seat itself is gone, the rider is
   * switched to a fixed ship-local snapshot in riders instead, and the RECENT_JUMPS loop only
   * logs.
   */
  public static void onEntityMount(final EntityMountEvent event) {
    if (!event.isDismounting() || event.getLevel().m_5776_()) return;
    if (JUMPS.isEmpty() && RECENT_JUMPS.isEmpty()) return;
    final Entity seat = event.getEntityBeingMounted();
    for (final Jump jump : JUMPS) {
      if (event.getEntityMounting().m_9236_() != jump.level
          && event.getEntityMounting().m_9236_() != jump.destLevel) {
        continue;
      }
      if (!belongsToJump(jump, event.getEntityMounting(), seat)) continue;
      // During TUNNEL with no warp-out requested, riders may leave their seats.
      if (jump.attachment.getPhase() == JumpPhase.TUNNEL && jump.warpOutAt < 0) {
        continue;
      }
      // When seat.m_213877_() holds, the dismount is not cancelled. The rider's snapshot is
      // replaced, so holdAboard keeps them by their ship-local position.
      if (seat.m_213877_()) {
        HyperdriveMod.LOGGER.debug("  [乗員の追従] 跳躍中に座席が消えた: {} ({} フェーズ {})",
            event.getEntityMounting().m_7755_().getString(), seat.m_6095_().m_147048_(),
            jump.attachment.getPhase());
        if (jump.riders != null) {
          final Entity rider = event.getEntityMounting();
          // The position is stored in ship model space through getToModel, with the rider's
          // current yaw and pitch.
          replaceSnapshot(jump.riders, new PassengerTracker.PassengerSnapshot(rider,
              jump.ship.getTransform().getToModel()
                  .transformPosition(new Vector3d(rider.m_20185_(), rider.m_20186_(), rider.m_20189_())),
              rider.m_146908_(), rider.m_146909_()));
          HyperdriveMod.LOGGER.debug("  [乗員の追従] {} を位置固定に切り替え",
              event.getEntityMounting().m_7755_().getString());
        }
        return;
      }
      // The return after this ends the method, so only the first matching jump is handled.
      event.setCanceled(true);
      if (event.getEntityMounting() instanceof ServerPlayer rider) {
        rider.m_5661_(Component.m_237115_("hyperdrive.msg.engaged"), true);
      }
      HyperdriveMod.LOGGER.debug("  [乗員の追従] 跳躍中の降車を阻止: {} が {} から (フェーズ {})",
          event.getEntityMounting().m_7755_().getString(), seat.m_6095_().m_147048_(),
          jump.attachment.getPhase());
      return;
    }
    // Logs only for the first recent jump in the rider's level.
    for (final RecentJump recent : RECENT_JUMPS) {
      if (event.getEntityMounting().m_9236_() != recent.level) continue;
      HyperdriveMod.LOGGER.debug("  [乗員の追従] 着地後 {} tick で降車: {} が {} から", WATCH_AFTER_JUMP_TICKS - recent.ticksLeft,
          event.getEntityMounting().m_7755_().getString(), seat.m_6095_().m_147048_());
      return;
    }
  }

  /**
   * Three tests, in order. First, membership in watchList once it exists. Next, for a Valkyrien
   * Skies mounting or shipyard seat, whether the ship managing the seat's block is this ship.
   * Otherwise, whether rider and seat both lie in the hull box grown by 4.
   */
  private static boolean belongsToJump(
      final Jump jump, final Entity rider, final Entity seat) {
    if (rider.m_9236_() != jump.shipLevel) return false;

    if (jump.watchList != null) {
      return jump.watchList.stream().anyMatch(p -> p.entity() == rider);
    }
    if (ValkyrienSkies.api().isShipMountingEntity(seat) || VSEntityManager.isShipyardEntity(seat)) {
      final Ship owner = ValkyrienSkies.getShipManagingBlock(
          jump.shipLevel, seat.m_20183_());
      return owner != null && owner.getId() == jump.ship.getId();
    }
    final AABB aabb = ValkyrienSkies.toMinecraft(jump.ship.getWorldAABB());
    return aabb.m_82400_(ABOARD_MARGIN).m_82393_(rider.m_20185_(), rider.m_20186_(), rider.m_20189_())
        && aabb.m_82400_(ABOARD_MARGIN).m_82393_(seat.m_20185_(), seat.m_20186_(), seat.m_20189_());
  }

  /**
   * Removes entries whose entity is null or has m_213877_() set, and any entry with the
   * replacement's UUID, then appends. Each UUID therefore appears once, and the replaced entry
   * moves to the end.
   */
  private static void replaceSnapshot(final List<PassengerTracker.PassengerSnapshot> list,
      final PassengerTracker.PassengerSnapshot replacement) {
    list.removeIf(p -> p.entity() == null || p.entity().m_213877_()
        || p.entity().m_20148_().equals(replacement.entity().m_20148_()));
    list.add(replacement);
  }

  /**
   * Entering PLOT or SPOOL resets departureReady and sets the percent to -1, so the next
   * broadcastPreparation always sends.
   */
  private static void enterPhase(final Jump jump, final JumpPhase phase, final int length) {
    jump.attachment.beginPhase(phase);
    jump.phaseLength = length;
    broadcastPhase(jump, phase, length);
    if (phase == JumpPhase.PLOT || phase == JumpPhase.SPOOL) {
      jump.departureReady = false;
      jump.preparationPercent = -1;
      broadcastPreparation(jump);
    }
  }

  /**
   * Runs only during PLOT and SPOOL. The ready and total counts are summed over every present
   * ticket set; PLOT reports loading progress against plotTicks, and SPOOL reports charging over
   * 52 ticks with departureReady.
   */
  private static void broadcastPreparation(final Jump jump) {
    final JumpPhase phase = jump.attachment.getPhase();
    if (phase != JumpPhase.PLOT && phase != JumpPhase.SPOOL) return;
    int ready = jump.forced.readyCount();
    int total = jump.forced.size();
    if (jump.forcedDest != null) {
      ready += jump.forcedDest.readyCount();
      total += jump.forcedDest.size();
    }
    if (jump.shipyard != null) {
      ready += jump.shipyard.readyCount();
      total += jump.shipyard.size();
    }
    final int elapsed = jump.attachment.getPhaseTicks();
    final int percent = phase == JumpPhase.PLOT
        ? PreparationProgress.loading(ready, total, elapsed, jump.plotTicks)
        : PreparationProgress.charging(elapsed, SPOOL_TICKS, jump.departureReady);
    final long now = jump.shipLevel.m_46467_();
    // Throttle: an unchanged percent is resent at most once every 20 ticks, while a change is sent
    // at once. Sent at tick 100, the same value is skipped at 110 and resent at 120.
    if (percent == jump.preparationPercent && now - jump.preparationSentAt < 20) return;
    jump.preparationPercent = percent;
    jump.preparationSentAt = now;
    for (final ServerPlayer player : jump.shipLevel.m_6907_()) {
      if (!isAboard(jump, player)) continue;
      PacketHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
          new PreparationProgressPacket(jump.ship.getId(), percent));
    }
  }

  /**
   * Sent to aboard players and to any other player within 512 blocks, comparing the squared
   * distance with 512 × 512; elapsed is always 0 for a fresh phase.
   */
  private static void broadcastPhase(final Jump jump, final JumpPhase phase, final int length) {
    final Vector3dc here = jump.ship.getTransform().getPosition();
    for (final ServerPlayer player : jump.shipLevel.m_6907_()) {
      final boolean aboard = isAboard(jump, player);
      if (!aboard && player.m_20275_(here.x(), here.y(), here.z()) > EFFECT_RANGE * EFFECT_RANGE) continue;
      PacketHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
          phasePacket(jump, phase, length, 0, aboard));
    }
  }

  /**
   * A null direction is sent as the zero vector, and the transit length goes out only in TUNNEL.
   */
  private static JumpStatePacket phasePacket(final Jump jump, final JumpPhase phase,
      final int length, final int elapsed, final boolean aboard) {
    final Vector3d dir = jump.direction != null ? jump.direction : new Vector3d();
    final int transitPhaseTick = phase == JumpPhase.TUNNEL ? jump.transitTicks : 0;
    return new JumpStatePacket(jump.ship.getId(), phase, length, elapsed, transitPhaseTick, aboard,
        (float) dir.x, (float) dir.y, (float) dir.z);
  }

  private static void awardAboard(final Jump jump, final String id) {
    for (final ServerPlayer player : jump.shipLevel.m_6907_()) {
      if (isAboard(jump, player)) Advancements.grant(player, id);
    }
  }

  /**
   * Before passengers are snapshotted this is a test against the hull box grown by 4. Afterwards
   * only watchList membership counts, so a tracked player who wanders off stays aboard and a
   * stranger standing on deck does not.
   */
  private static boolean isAboard(final Jump jump, final ServerPlayer player) {
    if (jump.watchList != null) {
      for (final PassengerTracker.PassengerSnapshot p : jump.watchList) {
        if (p.entity() == player) {
          return true;
        }
      }
      return false;
    }
    return ValkyrienSkies.toMinecraft(jump.ship.getWorldAABB())
        .m_82400_(ABOARD_MARGIN).m_82393_(player.m_20185_(), player.m_20186_(), player.m_20189_());
  }

  private static void playAbortSound(final Jump jump) {
    final Vector3dc perch = jump.ship.getTransform().getPosition();
    jump.shipLevel.m_6263_(null, perch.x(), perch.y(), perch.z(), SoundInit.JUMP_ABORT.get(),
        SoundSource.BLOCKS, PHASE_SOUND_VOLUME, 1.0f);
  }

  @Nullable
  public static Component seatedRefusal(final ServerPlayer player) {
    return player.m_20159_() ? null : Component.m_237115_("hyperdrive.refuse.not_seated");
  }

  @Nullable
  private static void promptLever(final Jump jump) {
    promptLever(jump, "hyperdrive.lever.ready");
  }

  /**
   * Messages every ServerPlayer found in the hull box grown by 4, whether or not they are in
   * watchList.
   */
  private static void promptLever(final Jump jump, final String key) {
    final AABB aboard = ValkyrienSkies.toMinecraft(jump.ship.getWorldAABB()).m_82400_(ABOARD_MARGIN);
    for (final Entity entity : jump.shipLevel.m_6249_((Entity) null, aboard, e -> e instanceof ServerPlayer)) {
      ((ServerPlayer) entity).m_5661_(Component.m_237115_(key), true);
    }
  }

  /**
   * Names every player in the hull box grown by 4, other than except, for whom m_20159_() is
   * false, joined by commas; returns null when there are none.
   */
  public static Component standingRefusal(
      final ServerLevel level, final LoadedServerShip ship, @Nullable final ServerPlayer except) {
    final AABB aboard = ValkyrienSkies.toMinecraft(ship.getWorldAABB()).m_82400_(ABOARD_MARGIN);
    final List<String> standing = new ArrayList<>();
    for (final Entity e : level.m_6249_((Entity) null, aboard, p -> p instanceof ServerPlayer)) {
      final ServerPlayer p = (ServerPlayer) e;
      if (p != except && !p.m_20159_()) standing.add(p.m_7755_().getString());
    }
    if (standing.isEmpty()) return null;
    return Component.m_237110_("hyperdrive.refuse.not_seated_others", String.join(", ", standing));
  }

  /**
   * Reattaches a player to the first jump of this ship that has a watchList, storing a fresh
   * ship-local snapshot in watchList and riders. The voidRoster entry is swapped for this player
   * object only if one with the same UUID was already there. The player joins the interdiction
   * view and gets the current phase with its elapsed ticks; returns false when no such jump
   * exists.
   */
  public static boolean rejoin(final long shipId, final ServerPlayer player) {
    for (final Jump jump : JUMPS) {
      if (jump.ship.getId() != shipId || jump.watchList == null) continue;
      final Vector3d local = jump.ship.getTransform().getToModel()
          .transformPosition(new Vector3d(player.m_20185_(), player.m_20186_(), player.m_20189_()));
      final PassengerTracker.PassengerSnapshot renewed = new PassengerTracker.PassengerSnapshot(
          player, local, player.m_146908_(), player.m_146909_());
      replaceSnapshot(jump.watchList, renewed);
      if (jump.riders != null) {
        replaceSnapshot(jump.riders, renewed);
      }
      // removeIf by UUID followed by add replaces a stale object without adding players who never
      // entered the void.
      if (jump.voidRoster.removeIf(p -> p.m_20148_().equals(player.m_20148_()))) {
        jump.voidRoster.add(player);
      }
      if (jump.interdiction != null) jump.interdiction.addViewer(player);
      PacketHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
          phasePacket(jump, jump.attachment.getPhase(), jump.phaseLength,
              jump.attachment.getPhaseTicks(), true));
      HyperdriveMod.LOGGER.info("跳躍中の船 #{} へ {} を繋ぎ直した (フェーズ {})",
          shipId, player.m_7755_().getString(), jump.attachment.getPhase());
      return true;
    }
    return false;
  }

  /**
   * Aborts and removes the first jump of this ship. The loop returns right after the removal, so
   * iteration never continues over the changed list; whether the jump may be cancelled is not
   * checked here.
   */
  public static boolean cancel(final LoadedServerShip ship, final Component reason) {
    for (final Jump jump : JUMPS) {
      if (jump.ship.getId() != ship.getId()) continue;
      abort(jump, reason);
      JUMPS.remove(jump);
      return true;
    }
    return false;
  }

  public static boolean isPlotting(final LoadedServerShip ship) {
    for (final Jump jump : JUMPS) {
      if (jump.ship.getId() != ship.getId()) continue;
      return jump.attachment.getPhase() == JumpPhase.PLOT;
    }
    return false;
  }

  private static Component noBowReason(final ServerLevel level, final LoadedServerShip ship) {
    final Component thrusterRefusal = Thrusters.refusal(level, ship);
    return thrusterRefusal != null ? thrusterRefusal : Component.m_237115_("hyperdrive.refuse.no_bow");
  }

  /**
   * A jump may be cancelled while plotting, or while spooling before the lever is pulled.
   */
  public static boolean isCancellable(final LoadedServerShip ship) {
    for (final Jump jump : JUMPS) {
      if (jump.ship.getId() != ship.getId()) continue;
      final JumpPhase phase = jump.attachment.getPhase();
      return phase == JumpPhase.PLOT || (phase == JumpPhase.SPOOL && !jump.leverPulled);
    }
    return false;
  }

  public static boolean isJumping(final LoadedServerShip ship) {
    return JUMPS.stream().anyMatch(j -> j.ship.getId() == ship.getId());
  }

  public static int transitTicks(final double distance, final boolean crossDimension,
      final double plotFactor) {
    return TransitTiming.ticks(distance, crossDimension, plotFactor,
        TUNNEL_MAX_TICKS - TRANSIT_CHOICE_MARGIN);
  }

  /**
   * Ticks left before the planned transit ends; 0 outside TUNNEL or for ships that are not
   * jumping.
   */
  public static int transitRemaining(final LoadedServerShip ship) {
    for (final Jump jump : JUMPS) {
      if (jump.ship.getId() != ship.getId()) continue;
      if (jump.attachment.getPhase() != JumpPhase.TUNNEL) return 0;
      return Math.max(0, jump.transitTicks - jump.attachment.getPhaseTicks());
    }
    return 0;
  }

  public static int warpOutState(final LoadedServerShip ship) {
    for (final Jump jump : JUMPS) {
      if (jump.ship.getId() != ship.getId()) continue;
      if (jump.attachment.getPhase() != JumpPhase.TUNNEL) return WARP_OUT_NONE;
      if (jump.warpOutAt >= 0) return WARP_OUT_ENGAGED;
      return jump.exitReady ? WARP_OUT_READY : WARP_OUT_WAITING;
    }
    return WARP_OUT_NONE;
  }

  @Nullable
  public static int warpOutDelayTicks() {
    return WARP_OUT_DELAY_TICKS;
  }

  public static double spoolSeconds() {
    return SPOOL_TICKS / 20.0;
  }

  /**
   * Returns null when the lever is accepted, otherwise the first refusal in this order: wrong
   * phase, spool shorter than 52 ticks, lever already thrown, terrain lost, departure not
   * validated, requester standing, others standing. A null requester skips only the requester's
   * own seating check.
   */
  public static Component pullToAccel(final long shipId, @Nullable final ServerPlayer requester) {
    for (final Jump jump : JUMPS) {
      if (jump.ship.getId() != shipId) continue;
      if (jump.attachment.getPhase() != JumpPhase.SPOOL) {
        return jump.attachment.getPhase() == JumpPhase.PLOT
            ? Component.m_237115_("hyperdrive.refuse.still_plotting")
            : Component.m_237115_("hyperdrive.refuse.not_spooling");
      }
      if (jump.attachment.getPhaseTicks() < SPOOL_TICKS) {
        return Component.m_237115_("hyperdrive.refuse.spool_unfinished");
      }
      if (jump.leverPulled) return Component.m_237115_("hyperdrive.refuse.lever_thrown");
      // Besides refusing, lost terrain sends the jump back to PLOT.
      if (!preparedTerrainAvailable(jump)) {
        returnToPlot(jump);
        return Component.m_237115_("hyperdrive.refuse.still_plotting");
      }
      if (!jump.departureReady) return Component.m_237115_("hyperdrive.refuse.spool_unfinished");
      final Component standing = requester == null ? null : seatedRefusal(requester);
      if (standing != null) return standing;
      final Component others = standingRefusal(jump.shipLevel, jump.ship, requester);
      if (others != null) return others;
      // leverPulledAt lets advance hold the spool for LEVER_THROW_TICKS more before ACCEL.
      jump.leverPulled = true;
      jump.leverPulledAt = jump.attachment.getPhaseTicks();
      jump.chunkWaitStarted = -1;
      if (requester != null) Advancements.grant(requester, "lever");
      HyperdriveMod.LOGGER.debug("船 #{} レバーで加速へ (SPOOL {} tick 目)",
          jump.ship.getId(), jump.attachment.getPhaseTicks());
      return null;
    }
    return Component.m_237115_("hyperdrive.refuse.no_jump_ready");
  }

  /**
   * Matches the state in which advance prompts for the lever: spool finished, departure validated,
   * every ticket set complete and levers present.
   */
  public static boolean awaitingLever(final ServerLevel level, final LoadedServerShip ship) {
    for (final Jump jump : JUMPS) {
      if (jump.ship.getId() != ship.getId()) continue;
      return jump.attachment.getPhase() == JumpPhase.SPOOL
          && jump.attachment.getPhaseTicks() >= SPOOL_TICKS
          && !jump.leverPulled && jump.departureReady && routeLoaded(jump)
          && ShipLevers.present(level, ship);
    }
    return false;
  }

  /**
   * Returns null when accepted. Seating is checked before an earlier request or destination
   * readiness, so a standing crew gets the seating refusal first; the accepted tick becomes
   * warpOutAt.
   */
  public static Component requestWarpOut(final long shipId, @Nullable final ServerPlayer requester) {
    for (final Jump jump : JUMPS) {
      if (jump.ship.getId() != shipId) continue;
      if (jump.attachment.getPhase() != JumpPhase.TUNNEL) {
        return Component.m_237115_("hyperdrive.refuse.not_in_void");
      }
      final Component standing = requester == null ? null : seatedRefusal(requester);
      if (standing != null) return standing;
      final Component others = standingRefusal(jump.shipLevel, jump.ship, requester);
      if (others != null) return others;
      if (jump.warpOutAt >= 0) return Component.m_237115_("hyperdrive.refuse.warp_out_started");
      if (!jump.exitReady) return Component.m_237115_("hyperdrive.refuse.dest_loading");
      jump.warpOutAt = jump.attachment.getPhaseTicks();
      HyperdriveMod.LOGGER.debug("船 #{} 超空間からの離脱を受け付けた (TUNNEL {} tick 目)",
          jump.ship.getId(), jump.warpOutAt);
      return null;
    }
    return Component.m_237115_("hyperdrive.refuse.not_jumping");
  }

  /**
   * Needs both the planned transit time and a ready arrival.
   */
  private static boolean exitReady(final Jump j) {
    if (j.attachment.getPhaseTicks() < j.transitTicks) return false;
    return arrivalReady(j);
  }

  /**
   * False until the ship has crossed into destLevel. It needs the departure and destination ticket
   * sets complete, and a chunk present in destLevel at both the destination and the landing exit.
   */
  private static boolean arrivalReady(final Jump j) {
    if (!j.crossed) return false;
    if (j.forced.isComplete() && (j.forcedDest == null || j.forcedDest.isComplete())) {
      final Vector3d exit = j.route.landing.exit();
      return chunkPresent(j.destLevel, j.destination) && chunkPresent(j.destLevel, exit);
    }
    return false;
  }

  /**
   * Floors x and z, maps them through SectionPos.m_123171_ and asks the level's chunk source; a
   * non-null result counts as present.
   */
  private static boolean chunkPresent(final ServerLevel level, final Vector3dc at) {
    final int x = SectionPos.m_123171_(Mth.m_14107_(at.x()));
    final int z = SectionPos.m_123171_(Mth.m_14107_(at.z()));
    return level.m_7726_().m_7131_(x, z) != null;
  }

  public static Component beginJump(final LoadedServerShip ship, final HyperdriveAttachment attachment,
      final ServerLevel level, final Vector3dc destination, final BiConsumer<Component, Boolean> notify,
      @Nullable final ServerPlayer player) {
    return beginJump(ship, attachment, level, level, destination, notify, player);
  }

  /**
   * Returns null when the jump starts, otherwise a refusal. The order is preflight, destination
   * choice, heading, run-up, tickets, corridor checks if the tickets are already complete, then
   * provider, Jump and PLOT. A refusal that comes after the tickets are forced releases them
   * first.
   */
  public static Component beginJump(final LoadedServerShip ship, final HyperdriveAttachment attachment,
      final ServerLevel level, final ServerLevel destLevel, final Vector3dc requested,
      final BiConsumer<Component, Boolean> notify, @Nullable final ServerPlayer player) {
    final RouteCheck pre = preflight(ship, level, destLevel, requested, player);
    if (!pre.passed()) return pre.refusal();
    // A guided destination is used as given; otherwise CoreParts.scatter may offset the requested
    // point.
    final Vector3dc destination = pre.guide() != null ? pre.guide().destination()
        : scattered(level, destLevel, ship, requested);
    final Vector3dc origin = ship.getTransform().getPosition();
    final double distance = effectiveDistance(level, destLevel, origin, destination);
    final Vector3d direction = ShipHeading.forward(level, ship);
    if (direction == null) return noBowReason(level, ship);
    final double entrySpeed = entrySpeed(ship, direction);
    final BoundingBox launchTunnel = Approach.launchTunnel(level, ship);
    final int accelTicks = accelTicksLimited(ship, direction, entrySpeed,
        Approach.launchLimit(launchTunnel, origin, direction));
    // A phase other than IDLE on a ship with no active jump is stale and is reset.
    if (attachment.getPhase() != JumpPhase.IDLE) {
      HyperdriveMod.LOGGER.debug("船 #{} の古い跳躍状態 ({}) を破棄", ship.getId(), attachment.getPhase());
      attachment.beginPhase(JumpPhase.IDLE);
    }
    final AABB shipBox = JumpValidator.relativeBox(ship);
    // accelEnd lies past the spool glide and the run-up: origin + (spool + outbound) × direction.
    final Vector3d accelEnd = new Vector3d(origin)
        .fma(spoolDistance(entrySpeed) + outboundDistance(accelTicks, entrySpeed), direction);
    final ArrivalPath landing = arrivalPath(ship, destination, direction,
        pre.guide() != null ? pre.guide().direction() : null);
    final Vector3d exit = landing.exit();
    Set<ChunkPos> wanted = JumpValidator.corridorChunks(shipBox, origin, accelEnd, CHUNK_MARGIN);
    final Set<ChunkPos> wantedDest =
        JumpValidator.corridorChunks(arrivalBox(landing), exit, destination, CHUNK_MARGIN);
    ForcedChunks forcedDest = null;
    if (level == destLevel) {
      // Same dimension: one ticket set covers both ends, arrival first.
      final Set<ChunkPos> ordered = new LinkedHashSet<>(wantedDest);
      ordered.addAll(wanted);
      wanted = ordered;
    }
    // A null result means the set could not be forced; the refusal shows its size and
    // ForcedChunks.limit.
    final ForcedChunks forced = ForcedChunks.force(level, ship.getId(), wanted);
    if (forced == null) {
      return Component.m_237110_("hyperdrive.refuse.force_route", wanted.size(), ForcedChunks.limit());
    }
    // Across dimensions the destination tickets are a separate set; if forcing them fails, the
    // departure tickets are released so none are left held.
    if (level != destLevel) {
      forcedDest = ForcedChunks.force(destLevel, ship.getId(), wantedDest);
      if (forcedDest == null) {
        forced.release();
        return Component.m_237110_("hyperdrive.refuse.force_dest", wantedDest.size(), ForcedChunks.limit());
      }
    }
    // Corridors are judged only when every chunk is ready; verdicts with chunksMissing do not
    // refuse here and are settled later in PLOT. A departure failure is reported before an arrival
    // one, and only an arrival failure gets a ground hint.
    if (forced.isComplete() && (forcedDest == null || forcedDest.isComplete())) {
      final JumpValidator.Verdict departure =
          JumpValidator.checkCorridor(level, ship, shipBox, origin, accelEnd, true);
      final JumpValidator.Verdict arrival = JumpValidator.checkCorridor(destLevel, ship,
          arrivalBox(landing), exit, destination, false);
      JumpValidator.Verdict failed = null;
      Component hint = null;
      if (!departure.passed() && !departure.chunksMissing()) {
        failed = departure;
      } else if (!arrival.passed() && !arrival.chunksMissing()) {
        failed = arrival;
        hint = groundHint(level, destLevel, arrivalBox(landing), origin, exit, destination);
      }
      if (failed != null) {
        forced.release();
        if (forcedDest != null) forcedDest.release();
        return blockedReason(failed.reason(), hint);
      }
    }
    // The provider is installed before the jump is registered, so the ship follows it from the
    // next tick.
    final HyperdriveTransformProvider provider = new HyperdriveTransformProvider(attachment);
    attachment.setSpeed(entrySpeed);
    ship.setTransformProvider(provider);
    final Jump jump = new Jump(ship, attachment, level, destLevel, provider, direction,
        new Vector3d(destination), forced, forcedDest, notify);
    jump.accelTicks = accelTicks;
    jump.launchTunnel = launchTunnel;
    jump.entrySpeed = entrySpeed;
    jump.arrivalDirection = pre.guide() != null ? pre.guide().direction() : null;
    jump.plotTicks = plotTicks(level, ship, distance, level != destLevel);
    // Registered before holdShipyard, remember and the PLOT broadcast, which all read the jump.
    JUMPS.add(jump);
    holdShipyard(jump);
    remember(jump);
    awardAboard(jump, "ready");
    enterPhase(jump, JumpPhase.PLOT, jump.plotTicks);
    broadcastThrusters(jump);
    HyperdriveMod.LOGGER.info("跳躍開始: 船 #{} 距離={} 計算={}tick 方向={} 助走={}tick/{}ブロック (船長 {})",
        ship.getId(), String.format("%.1f", distance), jump.plotTicks, direction, accelTicks,
        String.format("%.0f", accelDistance(accelTicks, entrySpeed)),
        String.format("%.1f", alongLength(ship, direction)));
    return null;
  }

  public static Component checkRoute(final LoadedServerShip ship, final ServerLevel level,
      final Vector3dc destination, @Nullable final ServerPlayer player) {
    return checkRoute(ship, level, level, destination, player);
  }

  /**
   * Checks in this order: already jumping, approach guide and bore size, heading, core, console,
   * thrusters, core parts, world border, reach, fuel. The fuel cost is attached to the result
   * whether the route passes or fails on fuel; refusals before that step carry 0.
   */
  private static RouteCheck preflight(final LoadedServerShip ship, final ServerLevel level,
      final ServerLevel destLevel, final Vector3dc requested, @Nullable final ServerPlayer player) {
    if (isJumping(ship)) {
      return RouteCheck.other(Component.m_237110_("hyperdrive.refuse.already_jumping", ship.getId()));
    }
    Approach.Guide guide = Approach.of(destLevel, requested);
    if (guide != null) {
      // Shift the guided destination so the hull's cross-section is centred on the approach line.
      final Vector3d fixed = new Vector3d(guide.destination());
      // Example: a guide at y 100, a hull cross-section centred at y 72 and a ship at y 70 give a
      // corrected y of 100 − 2 = 98.
      final Vector3dc here = ship.getTransform().getPositionInWorld();
      fixed.y -= cross(ship, guide.direction()).centreY() - here.y();
      guide = new Approach.Guide(fixed, guide.direction());
    }
    final Vector3dc destination = guide != null ? guide.destination() : requested;
    final Vector3dc origin = ship.getTransform().getPosition();
    final double distance = effectiveDistance(level, destLevel, origin, destination);
    final Vector3d direction = ShipHeading.forward(level, ship);
    if (direction == null) return RouteCheck.other(noBowReason(level, ship));
    if (guide != null) {
      final Cross section = cross(ship, guide.direction());
      final Component bore = Approach.refusal(section.side(), alongLength(ship, guide.direction()));
      if (bore != null) return RouteCheck.other(bore);
    }
    // A null result from HyperdriveCore.install refuses with no_core.
    final HyperdriveAttachment state = HyperdriveCore.install(level, ship);
    if (state == null) return RouteCheck.other(Component.m_237115_("hyperdrive.refuse.no_core"));
    if (!NavConsole.installed(level, ship)) {
      return RouteCheck.other(Component.m_237115_("hyperdrive.refuse.no_console"));
    }
    final Component thruster = Thrusters.refusal(level, ship);
    if (thruster != null) return RouteCheck.other(thruster);
    final Component parts =
        CoreParts.refusal(level, ship, level != destLevel, destLevel.m_46472_(), player);
    if (parts != null) return RouteCheck.other(parts);
    final WorldBorder border = destLevel.m_6857_();
    if (!border.m_156093_(destination.x(), destination.z())) {
      return RouteCheck.other(Component.m_237110_("hyperdrive.refuse.outside_border",
          String.format("%,.0f", destination.x()), String.format("%,.0f", destination.z())));
    }
    final HyperdriveCoreBlockEntity core = HyperdriveCore.blockEntity(level, ship);
    final double reach = core == null ? 0.0 : CoreParts.range(core);
    // A reach of 0 or less, or a missing core, means no reach limit here.
    if (core != null && reach > 0.0 && distance > reach) {
      return RouteCheck.other(Component.m_237110_("hyperdrive.refuse.out_of_reach",
          String.format("%,.0f", reach), String.format("%,.0f", distance)));
    }
    // Passes only with a core that holds enough fuel; with no core the result is always no_fuel.
    final int cost = fuelCost(distance, level != destLevel, core);
    if (core != null && core.fuelCount() >= cost) {
      return RouteCheck.ok(guide).withFuelCost(cost);
    }
    return RouteCheck.other(Component.m_237110_("hyperdrive.refuse.no_fuel",
        cost, core == null ? 0 : core.fuelCount())).withFuelCost(cost);
  }

  /**
   * Runs the corridor scan only after preflight passes, and keeps the fuel cost from preflight.
   */
  public static RouteCheck inspectRoute(final LoadedServerShip ship, final ServerLevel level,
      final ServerLevel destLevel, final Vector3dc requested, @Nullable final ServerPlayer player) {
    final RouteCheck pre = preflight(ship, level, destLevel, requested, player);
    if (!pre.passed()) return pre;
    return scanCorridor(ship, level, destLevel, requested, player, pre).withFuelCost(pre.fuelCost());
  }

  /**
   * Checks ignition, counting an active cooldown, then scans the departure and arrival corridors
   * from the current pose. If either corridor reports missing chunks the answer is dest_unloaded.
   * Otherwise a departure failure is reported before an arrival one, and only an arrival failure
   * gets a ground hint; corridor refusals set the corridor flag.
   */
  private static RouteCheck scanCorridor(final LoadedServerShip ship, final ServerLevel level,
      final ServerLevel destLevel, final Vector3dc requested, @Nullable final ServerPlayer player,
      final RouteCheck pre) {
    final Vector3dc destination = pre.guide() != null ? pre.guide().destination() : requested;
    final HyperdriveAttachment cooldownState = ship.getAttachment(HyperdriveAttachment.class);
    final Component ignition = CoreParts.ignitionRefusal(level, ship,
        cooldownState != null && cooldownRemaining(level, cooldownState) > 0L);
    if (ignition != null) return RouteCheck.other(ignition);
    final Vector3dc origin = ship.getTransform().getPosition();
    final Vector3d direction = ShipHeading.forward(level, ship);
    if (direction == null) return RouteCheck.other(noBowReason(level, ship));
    final double entrySpeed = entrySpeed(ship, direction);
    final int accelTicks = accelTicksHere(level, ship, direction, entrySpeed);
    final AABB shipBox = JumpValidator.relativeBox(ship);
    final Vector3d accelEnd = new Vector3d(origin)
        .fma(spoolDistance(entrySpeed) + outboundDistance(accelTicks, entrySpeed), direction);
    final ArrivalPath landing = arrivalPath(ship, destination, direction,
        pre.guide() != null ? pre.guide().direction() : null);
    final Vector3d exit = landing.exit();
    final JumpValidator.Verdict departure =
        JumpValidator.checkCorridor(level, ship, shipBox, origin, accelEnd, true);
    final JumpValidator.Verdict arrival = JumpValidator.checkCorridor(destLevel, ship,
        arrivalBox(landing), exit, destination, false);
    if (!departure.chunksMissing() && !arrival.chunksMissing()) {
      if (departure.passed() && arrival.passed()) return RouteCheck.ok();
      final boolean isArrival = departure.passed();
      final JumpValidator.Verdict failed = isArrival ? arrival : departure;
      final Component hint = isArrival
          ? groundHint(level, destLevel, arrivalBox(landing), origin, exit, destination)
          : null;
      return RouteCheck.corridor(blockedReason(failed.reason(), hint));
    }
    return RouteCheck.corridor(Component.m_237115_("hyperdrive.refuse.dest_unloaded"));
  }

  /**
   * A null refusal means passed. corridor marks refusals from the corridor scan, guide carries the
   * adjusted approach, and withFuelCost fills fuelCost.
   */
  public record RouteCheck(@Nullable Component refusal, boolean corridor,
      @Nullable Approach.Guide guide, int fuelCost) {
    static RouteCheck ok() {
      return new RouteCheck(null, false, null, 0);
    }

    RouteCheck withFuelCost(int cost) {
      return new RouteCheck(refusal, corridor, guide, cost);
    }

    static RouteCheck ok(@Nullable Approach.Guide guide) {
      return new RouteCheck(null, false, guide, 0);
    }

    static RouteCheck corridor(Component reason) {
      return new RouteCheck(reason, true, null, 0);
    }

    public static RouteCheck other(Component reason) {
      return new RouteCheck(reason, false, null, 0);
    }

    public boolean passed() {
      return refusal == null;
    }

    @Nullable
    public Component refusal() {
      return refusal;
    }

    @Nullable
    public Approach.Guide guide() {
      return guide;
    }
  }

  /**
   * Same as inspectRoute but keeps only the refusal.
   */
  @Nullable
  public static Component checkRoute(final LoadedServerShip ship, final ServerLevel level,
      final ServerLevel destLevel, final Vector3dc destination, @Nullable final ServerPlayer player) {
    return inspectRoute(ship, level, destLevel, destination, player).refusal();
  }

  /**
   * Acts only in the END phase. Recent jumps recover strays and expire. Each active jump then
   * advances its phase tick, refreshes its route while plotting, ticks its tickets, holds riders
   * in mid-jump phases other than TUNNEL, and runs advance. Jumps that end are removed through the
   * iterator so the loop stays valid.
   */
  public static void onServerTick(final TickEvent.ServerTickEvent event) {
    if (event.phase != TickEvent.Phase.END) return;
    for (RecentJump recent : RECENT_JUMPS) {
      PassengerTracker.recoverStrays(recent.watchList, recent.ship, STRAY_DISTANCE);
    }
    // Pre-decrement: an entry added with 200 ticks left is removed on its 200th tick.
    RECENT_JUMPS.removeIf(r -> --r.ticksLeft <= 0);
    if (JUMPS.isEmpty()) return;

    Iterator<Jump> it = JUMPS.iterator();
    while (it.hasNext()) {
      Jump jump = it.next();
      jump.attachment.tickPhase();
      JumpPhase phase = jump.attachment.getPhase();
      if (phase == JumpPhase.PLOT) {
        Component reason = refreshRouteChunks(jump);
        if (reason != null) {
          abort(jump, reason);
          it.remove();
          continue;
        }
      }
      jump.tickChunks();
      // In TUNNEL, leash moves passengers instead of holdAboard.
      if (jump.riders != null
          && jump.attachment.getPhase().isMidJump()
          && jump.attachment.getPhase() != JumpPhase.TUNNEL) {
        PassengerTracker.holdAboard(jump.riders, jump.ship);
      }
      // advance returns true only when the jump ended by abort or arrival; progress is sent only
      // for jumps still running.
      if (advance(jump)) {
        it.remove();
      } else {
        broadcastPreparation(jump);
      }
    }
  }

  /**
   * Recovers ships the ledger still shows as aloft; a failure is logged, so the server start goes
   * on.
   */
  public static void onServerStarted(final ServerStartedEvent event) {
    try {
      VoidLedger.recoverAll(event.getServer());
    } catch (RuntimeException ex) {
      HyperdriveMod.LOGGER.warn("超空間の台帳を読めませんでした: {}", ex.toString());
    }
  }

  /**
   * Sets ships still in TUNNEL down VOID_ALTITUDE below voidStart, so a voidStart at y 4064 lands
   * at y 64, and settles their ledger entries. A failure is logged and the next ship is tried.
   */
  public static void onServerStopping(final ServerStoppingEvent event) {
    for (Jump jump : JUMPS) {
      if (jump.voidStart == null || jump.attachment.getPhase() != JumpPhase.TUNNEL) continue;
      Vector3d dest = new Vector3d(jump.voidStart).sub(0, VOID_ALTITUDE, 0);
      HyperdriveMod.LOGGER.info("サーバー停止: 船 #{} を超空間から地上へ降ろす (y={} -> {})",
          jump.ship.getId(), String.format("%.0f", jump.voidStart.y),
          String.format("%.0f", dest.y));
      try {
        hop(jump, dest);
        VoidLedger.settled(event.getServer(), jump.ship.getId());
      } catch (RuntimeException ex) {
        HyperdriveMod.LOGGER.warn("船 #{} を降ろせませんでした: {}", jump.ship.getId(), ex.toString());
      }
    }
  }

  /**
   * Resets every jump without abort messages, sounds or wear, and empties both lists.
   */
  public static void onServerStopped(final ServerStoppedEvent event) {
    RouteSearch.clear();
    for (Jump jump : JUMPS) {
      HyperdriveMod.LOGGER.info("跳躍を中止: 船 #{} — サーバーが停止しました", jump.ship.getId());
      jump.attachment.setSpeed(0.0);
      jump.attachment.beginPhase(JumpPhase.IDLE);
      jump.ship.setTransformProvider(null);
      jump.releaseChunks();
    }
    JUMPS.clear();
    RECENT_JUMPS.clear();
  }

  private static void logPhase(final Jump jump, final String phase, final Vector3d predicted) {
    Vector3dc actual = jump.ship.getTransform().getPosition();
    HyperdriveMod.LOGGER.debug(
        "  [{}] 実位置=({}, {}, {}) 本来=({}, {}, {}) ズレ={}",
        phase,
        String.format("%.1f", actual.x()),
        String.format("%.1f", actual.y()),
        String.format("%.1f", actual.z()),
        String.format("%.1f", predicted.x),
        String.format("%.1f", predicted.y),
        String.format("%.1f", predicted.z),
        String.format("%.2f", actual.distance(predicted)));
  }

  /**
   * Route prepared in PLOT from the ship's live pose. start is the plot position, accelStart the
   * end of the spool glide, departureEnd the end of the run-up, and landing the arrival path.
   * departure and arrival are the corridor chunk sets, and lookaheadDistance is the predicted
   * drift that logPreparation prints.
   */
  private record RoutePlan(
      AABB box,
      Vector3d start,
      Vector3d accelStart,
      Vector3d direction,
      Vector3d departureEnd,
      ArrivalPath landing,
      Set<ChunkPos> departure,
      Set<ChunkPos> arrival,
      double lookaheadDistance) {}

  /**
   * The rotation comes from ArrivalPath.rotation using the current rotation, the departure heading
   * and any guide. The hull box is taken at that rotation, and the landing runs decelDistance
   * along the guide or the departure heading.
   */
  private static ArrivalPath arrivalPath(final LoadedServerShip ship, final Vector3dc destination,
      final Vector3dc departing, @Nullable final Vector3dc guide) {
    final Quaterniond rotation = ArrivalPath.rotation(
        ship.getTransform().getRotation(), departing, guide);
    final AABB box = JumpValidator.relativeBox(ship, rotation);
    return new ArrivalPath(destination, guide != null ? guide : departing, rotation,
        new AABBd(box.f_82288_, box.f_82289_, box.f_82290_, box.f_82291_, box.f_82292_, box.f_82293_),
        decelDistance());
  }

  private static AABB arrivalBox(final ArrivalPath path) {
    final AABBd box = path.box();
    return new AABB(box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ);
  }

  /**
   * A ticket set that is absent counts as complete.
   */
  private static boolean routeLoaded(final Jump j) {
    return j.forced.isComplete() && (j.forcedDest == null || j.forcedDest.isComplete())
        && (j.shipyard == null || j.shipyard.isComplete());
  }

  /**
   * Called every PLOT tick. It recomputes the heading, entry speed, run-up, spool glide, both
   * corridors, and the chunks the ship may drift into during one load time, then replaces the
   * chunks each ticket set holds. It returns a refusal when the heading is lost or the tickets
   * cannot be forced; otherwise it stores the plan and returns null.
   */
  @Nullable
  private static Component refreshRouteChunks(final Jump j) {
    final Vector3d direction = ShipHeading.forward(j.shipLevel, j.ship);
    if (direction == null) return noBowReason(j.shipLevel, j.ship);

    final Vector3d start = new Vector3d(j.ship.getTransform().getPositionInWorld());
    final double speed = entrySpeed(j.ship, direction);
    final int accelTicks =
        accelTicksLimited(j.ship, direction, speed, Approach.launchLimit(j.launchTunnel, start, direction));
    final PreparedGlide glide = new PreparedGlide(start, direction, speed, SPOOL_TICKS);
    final Vector3d departureEnd = glide.end().fma(outboundDistance(accelTicks, speed), direction);
    final ArrivalPath landing = arrivalPath(j.ship, j.destination, direction, j.arrivalDirection);
    final AABB box = JumpValidator.relativeBox(j.ship);
    final Set<ChunkPos> departure =
        JumpValidator.corridorChunks(box, start, departureEnd, CHUNK_MARGIN);
    final Set<ChunkPos> arrival = JumpValidator.corridorChunks(
        arrivalBox(landing), landing.exit(), j.destination, CHUNK_MARGIN);
    final Vector3d velocity = new Vector3d(j.ship.getVelocity());
    // The lookahead is the displacement over forced.loadSeconds at the current velocity, so faster
    // ships ask for chunks further ahead.
    final Vector3d lookahead = RoutePrediction.displacement(velocity, j.forced.loadSeconds());
    final Set<ChunkPos> predicted =
        JumpValidator.predictedChunks(box, start, departureEnd, lookahead, CHUNK_MARGIN);

    // Within one dimension the arrival chunks come first in the single ticket set.
    final Set<ChunkPos> wantedDeparture = new LinkedHashSet<>();
    if (j.forcedDest == null) wantedDeparture.addAll(arrival);
    wantedDeparture.addAll(departure);
    if (!j.forced.replaceWanted(wantedDeparture, predicted)) {
      return Component.m_237110_("hyperdrive.refuse.force_route",
          wantedDeparture.size(), ForcedChunks.limit());
    }
    if (j.forcedDest != null && !j.forcedDest.replaceWanted(arrival)) {
      return Component.m_237110_("hyperdrive.refuse.force_dest",
          arrival.size(), ForcedChunks.limit());
    }

    j.accelTicks = accelTicks;
    j.route = new RoutePlan(box, start, glide.end(), direction, departureEnd, landing,
        departure, arrival, lookahead.length());
    j.glide = glide;
    j.spoolRotation = new Quaterniond(j.ship.getTransform().getRotation());
    j.direction = direction;
    j.entrySpeed = speed;
    j.attachment.setSpeed(speed);
    return null;
  }

  /**
   * Once PLOT is done, leaves only corridor chunks in the departure set and drops the predicted
   * lookahead chunks.
   */
  private static void retainPreparedRoute(final Jump j) {
    final Set<ChunkPos> wantedDeparture = new LinkedHashSet<>();
    if (j.forcedDest == null) wantedDeparture.addAll(j.route.arrival);
    wantedDeparture.addAll(j.route.departure);
    j.forced.replaceWanted(wantedDeparture);
  }

  /**
   * Stricter than routeLoaded: every chunk of the margin-free departure and arrival corridors must
   * be ready in its own ticket set, with the arrival box at the landing rotation. It is checked on
   * every SPOOL tick and again in finishSpool before ACCEL.
   */
  private static boolean preparedTerrainAvailable(final Jump j) {
    if (!routeLoaded(j)) return false;
    final RoutePlan route = j.route;
    final AABB box = JumpValidator.relativeBox(j.ship);
    final Set<ChunkPos> departure =
        JumpValidator.corridorChunks(box, route.start, route.departureEnd, 0.0);
    final Set<ChunkPos> arrival = JumpValidator.corridorChunks(
        JumpValidator.relativeBox(j.ship, route.landing.rotation()),
        route.landing.exit(), j.destination, 0.0);
    final ForcedChunks destination = j.forcedDest != null ? j.forcedDest : j.forced;
    return j.forced.readyCount(departure) == departure.size()
        && destination.readyCount(arrival) == arrival.size();
  }

  /**
   * Clears the provider target and every lever field, then restarts PLOT with the full plotTicks.
   */
  private static void returnToPlot(final Jump j) {
    logPreparation(j, "準備条件の変更により再計算", j.attachment.getPhaseTicks());
    j.provider.clearTarget();
    j.chunkWaitStarted = -1;
    j.leverPrompted = false;
    j.leverPulled = false;
    j.leverPulledAt = -1;
    enterPhase(j, JumpPhase.PLOT, j.plotTicks);
  }

  /**
   * The departure is checked from the spool end, and the arrival only if the departure passes.
   * Missing chunks send the jump back to PLOT, and a blocked corridor aborts it. Both cases return
   * false, and the caller tells them apart by the phase left behind.
   */
  private static boolean validatePreparedDeparture(final Jump j) {
    final RoutePlan route = j.route;
    final AABB box = JumpValidator.relativeBox(j.ship);
    final JumpValidator.Verdict departure =
        JumpValidator.checkCorridor(j.level, j.ship, box, route.accelStart,
            route.departureEnd, true);
    final JumpValidator.Verdict arrival = departure.passed()
        ? JumpValidator.checkCorridor(j.destLevel, j.ship,
            JumpValidator.relativeBox(j.ship, route.landing.rotation()),
            route.landing.exit(), j.destination, false)
        : JumpValidator.Verdict.ok();
    for (final JumpValidator.Verdict verdict : List.of(departure, arrival)) {
      if (verdict.passed()) continue;
      if (verdict.chunksMissing()) {
        returnToPlot(j);
      } else {
        final Component hint = departure.passed()
            ? groundHint(j.level, j.destLevel, arrivalBox(route.landing),
                route.accelStart, route.landing.exit(), j.destination)
            : null;
        abort(j, blockedReason(verdict.reason(), hint), true);
      }
      return false;
    }
    return true;
  }

  /**
   * Logs on the first wait tick and every 100 ticks after that; aborts once elapsed reaches
   * plotTicks + 600 and only then returns true.
   */
  private static boolean waitForRoute(final Jump j, final int elapsed, final Component reason) {
    if (j.chunkWaitStarted < 0) {
      j.chunkWaitStarted = elapsed;
      logPreparation(j, "実経路の読み込み待ち", elapsed);
    } else if ((elapsed - j.chunkWaitStarted) % 100 == 0) {
      logPreparation(j, "実経路の読み込み待ち", elapsed);
    }
    if (elapsed >= j.plotTicks + CHUNK_WAIT_TICKS) {
      logPreparation(j, "読み込み待ちの上限", elapsed);
      abort(j, Component.m_237110_("hyperdrive.refuse.route_unreadable", reason));
      return true;
    }
    return false;
  }

  private static void logPreparation(final Jump j, final String event, final int elapsed) {
    final RoutePlan route = j.route;
    final ForcedChunks destination = j.forcedDest != null ? j.forcedDest : j.forced;
    HyperdriveMod.LOGGER.info(
        "航路準備: 船 #{} {} phase={} tick={} 実時間={}ms 出発={}/{} 到着={}/{} "
            + "必須={}/{} 先読み={} 読込中={} 未発行={} 完了累計={} 読込目安={}ms 予測={}m 位置={}",
        j.ship.getId(), event, j.attachment.getPhase(), elapsed,
        (System.nanoTime() - j.preparationStartedNanos) / 1_000_000L,
        j.forced.readyCount(route.departure), route.departure.size(),
        destination.readyCount(route.arrival), route.arrival.size(),
        j.forced.readyCount() + (j.forcedDest != null ? destination.readyCount() : 0),
        j.forced.size() + (j.forcedDest != null ? destination.size() : 0),
        j.forced.totalSize() - j.forced.size(),
        j.forced.loadingCount(), j.forced.pendingCount(), j.forced.completedLoads(),
        Math.round(j.forced.loadSeconds() * 1000.0), Math.round(route.lookaheadDistance),
        j.ship.getTransform().getPositionInWorld());
  }

  /**
   * Returns true only when the jump has been aborted. It waits for every ticket, then for
   * plotTicks, then validates both corridors, then checks the spool gate before entering SPOOL.
   * With plotTicks of 200, tickets still loading at elapsed 800 abort the jump.
   */
  private static boolean plotting(final Jump j, final int elapsed) {
    final boolean loaded = routeLoaded(j);
    if (!loaded) {
      if (elapsed >= j.plotTicks + CHUNK_WAIT_TICKS) {
        logPreparation(j, "読み込み待ちの上限", elapsed);
        abort(j, Component.m_237115_("hyperdrive.refuse.chunk_wait"));
        return true;
      }
      if (elapsed % 100 == 0) logPreparation(j, "読み込み待ち", elapsed);
      return false;
    }
    // The chunks are ready, but plotting still lasts at least plotTicks.
    if (elapsed < j.plotTicks) return false;

    final RoutePlan route = j.route;
    final JumpValidator.Verdict departure =
        JumpValidator.checkCorridor(j.level, j.ship, route.box, route.start,
            route.departureEnd, true);
    final JumpValidator.Verdict arrival = departure.passed()
        ? JumpValidator.checkCorridor(j.destLevel, j.ship, arrivalBox(route.landing),
            route.landing.exit(), j.destination, false)
        : JumpValidator.Verdict.ok();
    for (final JumpValidator.Verdict verdict : List.of(departure, arrival)) {
      if (verdict.passed()) continue;
      if (verdict.chunksMissing()) {
        return waitForRoute(j, elapsed, verdict.reason());
      }
      final Component hint = departure.passed()
          ? groundHint(j.level, j.destLevel, arrivalBox(route.landing), route.start,
              route.landing.exit(), j.destination)
          : null;
      abort(j, blockedReason(verdict.reason(), hint), true);
      return true;
    }
    logPreparation(j, "滑走前の経路検証完了", elapsed);

    // A failing SPOOL gate aborts and grants the abort advancement to those aboard.
    final Component supply = CoreParts.gate(j.shipLevel, j.ship, CoreParts.Gate.SPOOL);
    if (supply != null) {
      awardAboard(j, "abort");
      abort(j, supply);
      return true;
    }
    HyperdriveMod.LOGGER.debug("船 #{} 航路計算おわり ({} tick)", j.ship.getId(), elapsed);
    j.chunkWaitStarted = -1;
    retainPreparedRoute(j);
    enterPhase(j, JumpPhase.SPOOL, SPOOL_TICKS);
    // The spool starts at the glide's tick-0 position and velocity.
    j.provider.setTarget(j.glide.position(0), j.spoolRotation, j.glide.velocity(0));
    return false;
  }

  /**
   * Runs one tick of the current phase. It returns true only when the jump has ended and must
   * leave JUMPS; every other branch returns false.
   */
  private static boolean advance(final Jump j) {
    final HyperdriveAttachment a = j.attachment;
    final int t = a.getPhaseTicks();
    switch (a.getPhase()) {
      case PLOT:
        return plotting(j, t);
      case SPOOL:
        // SPOOL follows the prepared glide each tick, and losing any prepared chunk restarts PLOT.
        if (!preparedTerrainAvailable(j)) {
          returnToPlot(j);
          return false;
        }
        j.provider.setTarget(j.glide.position(t), j.spoolRotation, j.glide.velocity(t));
        if (t < SPOOL_TICKS) return false;
        if (!j.departureReady) {
          if (!validatePreparedDeparture(j)) {
            // After a failed validation, a jump sent back to PLOT stays in the list, while one
            // aborted to IDLE is removed.
            return j.attachment.getPhase() != JumpPhase.PLOT;
          }
          j.departureReady = true;
          broadcastPreparation(j);
          logPreparation(j, "航路計算100%・出発準備完了", t);
        }
        // With levers on the ship, the spool holds here until pullToAccel sets leverPulled,
        // prompting once. Without levers it goes straight on to finishSpool.
        if (!j.leverPulled && ShipLevers.present(j.shipLevel, j.ship)) {
          j.chunkWaitStarted = -1;
          if (!j.leverPrompted) {
            j.leverPrompted = true;
            logPreparation(j, "レバー操作前の経路準備完了", t);
            promptLever(j);
          }
          return false;
        }
        // A lever pulled at spool tick 52 lets ACCEL start at tick 60.
        if (j.leverPulledAt >= 0 && t - j.leverPulledAt < LEVER_THROW_TICKS) {
          return false;
        }
        return finishSpool(j, t);
      case ACCEL:
        // Speed rises linearly and the position follows rampUpDistance from accelStart. From rest
        // over 40 ticks, tick 20 has speed 50 and distance 0.05 × 100 × 20 × 21 / 80 = 26.25
        // blocks.
        double fraction = Math.min(1.0, t / (double) j.accelTicks);
        a.setSpeed(j.entrySpeed + (PEAK_SPEED - j.entrySpeed) * fraction);
        j.provider.setTarget(
            new Vector3d(j.accelStart)
                .fma(rampUpDistance(t, j.accelTicks, j.entrySpeed), j.direction),
            j.lockedRotation,
            new Vector3d(j.direction).mul(a.getSpeed()));
        if (t >= j.accelTicks) {
          a.setSpeed(PEAK_SPEED);
          logPhase(j, "ACCEL終了",
              new Vector3d(j.accelStart).fma(accelDistance(j.accelTicks, j.entrySpeed), j.direction));
          // Reaching the end of the run-up wears loose cargo, grants the jump advancement and
          // moves the ship into the void.
          wearLoose(j, LOOSE_CARGO_WEAR);
          awardAboard(j, "jump");
          enterPhase(j, JumpPhase.TUNNEL, 0);
          enterVoid(j);
        }
        return false;
      case TUNNEL:
        j.provider.setTarget(j.voidStart, j.lockedRotation);
        // Cross-dimension jumps move to destLevel after 40 tunnel ticks.
        if (!j.crossed && t >= VOID_CROSS_DELAY_TICKS) crossInVoid(j);
        j.exitReady = exitReady(j);
        // An overrun interdiction may force warp-out when the crew is aboard and the arrival is
        // ready.
        if (advanceInterdiction(j, t) && j.warpOutAt < 0) {
          j.warpOutAt = t;
        }
        // An ejection needs no interdiction running, no warp-out yet, ejectAt reached, a ready
        // arrival and the crew within 16 blocks.
        if (j.ejects && j.interdiction == null && j.warpOutAt < 0 && t >= j.ejectAt
            && arrivalReady(j) && crewAboard(j)) {
          HyperdriveMod.LOGGER.info("船 #{} が超空間から弾き出された (整流ダンパーの故障)",
              j.ship.getId());
          j.warpOutAt = t;
          wearCargo(j, EJECT_CARGO_WEAR);
        }
        // Forced warp-out at 5400 tunnel ticks.
        if (j.warpOutAt < 0 && t >= TUNNEL_MAX_TICKS) {
          HyperdriveMod.LOGGER.debug("船 #{} 超空間の滞在上限。自動でワープアウトする", j.ship.getId());
          j.warpOutAt = t;
        }
        leash(j);
        rescueFallen(j);
        contain(j);
        // On the first tick with warp-out set, passengers are pulled within 2 blocks and
        // re-snapshotted, and observers at the landing exit get the arrival burst.
        if (j.warpOutAt >= 0 && !j.secured) {
          secureAboard(j);
          j.secured = true;
          broadcastBurst(j, j.route.landing.exit(), true);
        }
        // Prompts once, when transit is over, the exit is ready, no warp-out is set and levers are
        // present.
        if (!j.leverExitPrompted && j.warpOutAt < 0 && j.exitReady
            && t >= j.transitTicks && ShipLevers.present(j.shipLevel, j.ship)) {
          j.leverExitPrompted = true;
          promptLever(j, "hyperdrive.lever.exit_ready");
        }
        int wait = t - j.warpOutAt;
        // The cue plays so that it leads the actual warp-out by the sound lead time.
        if (j.warpOutAt >= 0 && !j.warpOutSoundPlayed
            && wait >= WARP_OUT_DELAY_TICKS - WARP_OUT_SOUND_LEAD_TICKS) {
          // With a delay of 12 and a lead of 10, the cue goes out at wait 2 and the transfer
          // happens at wait 12.
          playWarpOutSound(j);
          j.warpOutSoundPlayed = true;
        }
        // Transfers the ship to the exit, then runs DECEL for 40 ticks.
        if (j.warpOutAt >= 0 && wait >= WARP_OUT_DELAY_TICKS) {
          logPhase(j, "TUNNEL終了", j.voidStart);
          transfer(j);
          logPhase(j, "転送直後", j.decelStart);
          enterPhase(j, JumpPhase.DECEL, DECEL_TICKS);
        }
        return false;
      case DECEL:
        // Speed falls linearly from 100 to 25 over 40 ticks, reaching 62.5 at tick 20, and the
        // ship is placed along the landing path at rampDownDistance.
        a.setSpeed(PEAK_SPEED
            + (EXIT_SPEED - PEAK_SPEED) * Math.min(1.0, t / (double) DECEL_TICKS));
        j.provider.setTarget(j.route.landing.position(rampDownDistance(t)), j.lockedRotation,
            new Vector3d(j.direction).mul(a.getSpeed()));
        if (t >= DECEL_TICKS) {
          a.setSpeed(EXIT_SPEED);
          logPhase(j, "DECEL終了", j.destination);
          enterPhase(j, JumpPhase.DONE, 0);
        }
        return false;
      // An IDLE attachment also ends the jump through finish.
      case DONE:
      case IDLE:
        finish(j);
        return true;
      default:
        return false;
    }
  }

  /**
   * The last gate before ACCEL, in this order: prepared terrain, the ACCEL core gate, thrusters,
   * corridors from the spool end, ignition, core wear, then fuel. Fuel is taken only after all of
   * these pass, so a failure at any earlier step keeps it. Afterwards the passengers are
   * snapshotted, transit and any interdiction are planned, the rotation is locked and ACCEL
   * begins; returns true only on abort.
   */
  private static boolean finishSpool(final Jump j, final int t) {
    if (!preparedTerrainAvailable(j)) {
      returnToPlot(j);
      return false;
    }
    final RoutePlan route = j.route;
    final Vector3d spoolEndPos = route.accelStart;
    // The distance is measured from the spool end, not from the plot position.
    final double distance = effectiveDistance(j.level, j.destLevel, spoolEndPos, j.destination);

    final Component drive = CoreParts.gate(j.shipLevel, j.ship, CoreParts.Gate.ACCEL);
    if (drive != null) {
      awardAboard(j, "abort");
      abort(j, drive);
      return true;
    }

    final Component thruster = Thrusters.refusal(j.shipLevel, j.ship);
    if (thruster != null) {
      abort(j, Component.m_237110_("hyperdrive.refuse.lost_while_spooling", thruster));
      return true;
    }

    final Vector3d direction = route.direction;
    final AABB box = JumpValidator.relativeBox(j.ship);
    final Vector3d accelEnd = route.departureEnd;
    final Vector3d arrivalStart = route.landing.exit();
    final JumpValidator.Verdict departure =
        JumpValidator.checkCorridor(j.level, j.ship, box, spoolEndPos, accelEnd, true);
    final JumpValidator.Verdict arrival = departure.passed()
        ? JumpValidator.checkCorridor(j.destLevel, j.ship,
            JumpValidator.relativeBox(j.ship, route.landing.rotation()),
            arrivalStart, j.destination, false)
        : JumpValidator.Verdict.ok();
    for (final JumpValidator.Verdict verdict : List.of(departure, arrival)) {
      if (verdict.passed()) continue;
      if (verdict.chunksMissing()) {
        returnToPlot(j);
        return false;
      }
      final Component hint = departure.passed()
          ? groundHint(j.level, j.destLevel, arrivalBox(route.landing), spoolEndPos,
              arrivalStart, j.destination)
          : null;
      abort(j, blockedReason(verdict.reason(), hint), true);
      return true;
    }

    // The cost uses the same distance and dimension rule as preflight, with the core as it is now.
    final HyperdriveCoreBlockEntity core = HyperdriveCore.blockEntity(j.level, j.ship);
    int cost = fuelCost(distance, j.crossDimension(), core);
    final long cooldownLeft = cooldownRemaining(j.shipLevel, j.attachment);
    final Component ignition =
        CoreParts.ignitionRefusal(j.level, j.ship, cooldownLeft > 0);
    if (ignition != null) {
      abort(j, Component.m_237110_("hyperdrive.refuse.ignition_failed", ignition));
      return true;
    }
    // Igniting during cooldown raises wear in proportion to the cooldown left, capped at 1: 300
    // ticks left give 0.5, 1200 give 1.0.
    final double thermalBias = Math.min(1.0, cooldownLeft / (double) COOLDOWN_TICKS);
    if (thermalBias > 0) {
      HyperdriveMod.LOGGER.info("船 #{} が冷却を待たずに点火 (残り {} 秒 / 負荷 {}%)",
          j.ship.getId(), String.format("%.0f", cooldownLeft / 20.0), (int) (thermalBias * 100));
    }
    // A true result from CoreParts.wear means the motivator burnt out, and the jump aborts before
    // fuel is taken.
    if (core != null && CoreParts.wear(core, distance, j.accelTicks, j.crossDimension(), thermalBias)) {
      abort(j, Component.m_237115_("hyperdrive.refuse.motivator_burnt_out"));
      return true;
    }
    if (core == null || !core.consumeFuel(cost)) {
      abort(j, Component.m_237110_("hyperdrive.refuse.no_fuel_short", cost));
      return true;
    }
    HyperdriveMod.LOGGER.debug("船 #{} の燃料を {} 個消費 (残り {})",
        j.ship.getId(), cost, core.fuelCount());

    // The passenger lists are taken at the moment of launch and are used by every later phase.
    j.watchList = PassengerTracker.snapshotAllPlayers(j.level, j.ship);
    j.riders = PassengerTracker.snapshot(j.level, j.ship);
    j.transitTicks =
        transitTicks(distance, j.crossDimension(), CoreParts.plotFactor(j.level, j.ship));
    // Example for ejectAt: a 1000-tick transit ejects somewhere from tick 150 to tick 600.
    j.ejects = core != null && !core.partUsable(HyperdriveCoreBlockEntity.SLOT_ALLUVIAL_DAMPER);
    planInterdiction(j);
    // A broken damper ejects the ship somewhere between 15% and 60% of the transit.
    j.ejectAt = j.transitTicks * (15 + j.shipLevel.m_213780_().m_188503_(46)) / 100;
    HyperdriveMod.LOGGER.info("船 #{} 超空間の滞在 {} tick ({} 秒){}", j.ship.getId(),
        j.transitTicks, String.format("%.1f", j.transitTicks / 20.0),
        j.ejects ? " / ダンパー故障のため勝手に出る" : "");

    j.direction = direction;
    j.accelStart = spoolEndPos;
    j.lockedRotation = ShipRotations.normalized(j.spoolRotation);
    j.exitRotation = route.landing.rotation();
    j.frontalRadius = frontalRadius(j.ship, direction);
    HyperdriveMod.LOGGER.debug("見せ場の正射影半径: 船 #{} = {} ブロック (基準 {})",
        j.ship.getId(), String.format("%.1f", j.frontalRadius),
        String.format("%.1f", DEFAULT_FRONTAL_RADIUS));
    logPhase(j, "SPOOL終了", j.accelStart);
    enterPhase(j, JumpPhase.ACCEL, j.accelTicks);
    j.provider.setTarget(j.accelStart, j.lockedRotation);
    return false;
  }

  /**
   * The risk is the larger of the crew and cargo chances. FORCE_INTERDICTION schedules an
   * interdiction without a draw; otherwise a random draw below the risk does. The tick is
   * INTERDICT_EARLIEST_TICKS plus a random offset drawn from INTERDICT_SPREAD_TICKS.
   */
  private static void planInterdiction(final Jump j) {
    final double risk = Math.max(
        Interdiction.chanceFor(crewPlayers(j)),
        Interdiction.chanceForCargo(CargoHolds.contents(CargoHolds.find(j.shipLevel, j.ship))));
    if (!FORCE_INTERDICTION && risk <= 0.0) {
      HyperdriveMod.LOGGER.debug("船 #{} は拿捕されない (危険な積荷が無い)", j.ship.getId());
      return;
    }
    if (FORCE_INTERDICTION
        || j.shipLevel.m_213780_().m_188500_() < risk) {
      j.interdictAt = INTERDICT_EARLIEST_TICKS
          + j.shipLevel.m_213780_().m_188503_(INTERDICT_SPREAD_TICKS);
      // The transit must outlast the interdiction by WAVE_TICKS plus INTERDICT_MARGIN_TICKS. Example:
      // interdictAt 250 needs 250 + 800 + 100 = 1150 ticks, so a 900-tick transit is stretched to
      // 1150.
      final int needed = j.interdictAt + Interdiction.WAVE_TICKS + INTERDICT_MARGIN_TICKS;
      if (j.transitTicks < needed) {
        HyperdriveMod.LOGGER.debug("船 #{} 拿捕のぶん滞在を {} -> {} tick へ伸ばす",
            j.ship.getId(), j.transitTicks, needed);
        // The stretched transit is capped at 5300 ticks, 100 under the tunnel limit.
        j.transitTicks = Math.min(TUNNEL_MAX_TICKS - INTERDICT_MARGIN_TICKS, needed);
      }
      HyperdriveMod.LOGGER.info("船 #{} は {} tick 後に拿捕される (確率 {}%{})",
          j.ship.getId(), j.interdictAt,
          Math.round(risk * 100), FORCE_INTERDICTION ? " / 強制" : "");
      return;
    }
    HyperdriveMod.LOGGER.debug("船 #{} は拿捕されなかった (確率 {}%)",
        j.ship.getId(), Math.round(risk * 100));
  }

  /**
   * Starts the interdiction once its tick arrives, unless warp-out is already set; begin may
   * return null, which leaves none running. While one runs, CLEARED just closes it, and OVERRUN
   * damages the ship and wears the cargo. Returns true only after an overrun with the crew aboard
   * and the arrival ready, telling advance to set warpOutAt.
   */
  private static boolean advanceInterdiction(final Jump j, final int t) {
    if (j.interdiction == null) {
      if (j.interdictAt >= 0 && t >= j.interdictAt && j.warpOutAt < 0) {
        j.interdiction = Interdiction.begin(j.shipLevel, j.ship, crewPlayers(j));
        j.interdictAt = -1;
        if (j.interdiction == null) return false;
        playAbortSound(j);
      }
      return false;
    }
    switch (j.interdiction.tick()) {
      case CLEARED -> {
        HyperdriveMod.LOGGER.info("船 #{} は拿捕を振り切った", j.ship.getId());
        j.notify.accept(Component.m_237115_("hyperdrive.msg.interdiction_cleared"), false);
        j.interdiction.close();
        j.interdiction = null;
      }
      case OVERRUN -> {
        HyperdriveMod.LOGGER.info("船 #{} は拿捕を振り切れなかった ({} 体残存)",
            j.ship.getId(), j.interdiction.remaining());
        j.notify.accept(Component.m_237115_("hyperdrive.msg.interdiction_lost"), false);
        CoreParts.raidDamage(j.shipLevel, j.ship);
        wearCargo(j, EJECT_CARGO_WEAR);
        j.interdiction.close();
        j.interdiction = null;
        return crewAboard(j) && arrivalReady(j);
      }
      default -> {}
    }
    return false;
  }

  private static void playWarpOutSound(final Jump j) {
    for (final ServerPlayer p : crew(j)) {
      PacketHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new WarpOutCuePacket());
    }
  }

  /**
   * crew lists every ServerPlayer in watchList; crewPlayers also requires m_6084_().
   */
  private static List<ServerPlayer> crew(final Jump j) {
    final List<ServerPlayer> crew = new ArrayList<>();
    if (j.watchList == null) return crew;
    for (final PassengerTracker.PassengerSnapshot p : j.watchList) {
      if (p.entity() instanceof ServerPlayer player) crew.add(player);
    }
    return crew;
  }

  /**
   * Removes entities inside the 96-block scan box but outside the 20-block keep box. Players,
   * Valkyrien Skies mounting and shipyard entities, and entities for which m_20159_() holds are
   * spared.
   */
  private static void contain(final Jump j) {
    final AABB hull = ValkyrienSkies.toMinecraft(j.ship.getWorldAABB());
    final AABB keep = hull.m_82400_(VOID_KEEP);
    final AABB scan = hull.m_82400_(VOID_CONTAINMENT);
    for (final Entity e : j.shipLevel.m_6249_((Entity) null, scan, en -> true)) {
      // Beyond matching the level query, the entity's own position must lie in the scan box.
      if (!scan.m_82393_(e.m_20185_(), e.m_20186_(), e.m_20189_())) continue;
      if (e instanceof ServerPlayer
          || ValkyrienSkies.api().isShipMountingEntity(e)
          || VSEntityManager.isShipyardEntity(e)
          || e.m_20159_()) continue;
      if (keep.m_82393_(e.m_20185_(), e.m_20186_(), e.m_20189_())) continue;
      HyperdriveMod.LOGGER.debug(
          "  [超空間] 外へ出ようとした {} を消した ({}, {}, {})",
          e.m_6095_().m_147048_(),
          String.format("%.1f", e.m_20185_()),
          String.format("%.1f", e.m_20186_()),
          String.format("%.1f", e.m_20189_()));
      e.m_146870_();
    }
  }

  private static List<ServerPlayer> crewPlayers(final Jump j) {
    final List<ServerPlayer> crew = new ArrayList<>();
    if (j.watchList == null) return crew;
    for (final PassengerTracker.PassengerSnapshot p : j.watchList) {
      if (p.entity() instanceof ServerPlayer player && player.m_6084_()) crew.add(player);
    }
    return crew;
  }

  /**
   * A missing watchList counts as aboard; otherwise every tracked entity must be within 16.
   */
  private static boolean crewAboard(final Jump j) {
    if (j.watchList == null) return true;
    return PassengerTracker.allNear(j.watchList, j.ship, VOID_LEASH);
  }

  /**
   * Anyone more than 8 blocks below m_141937_() is put back on the ship with a margin of zero, and
   * has motion and f_19789_ zeroed.
   */
  private static void rescueFallen(final Jump j) {
    if (j.watchList == null) return;
    final double floor = j.shipLevel.m_141937_() - 8.0;
    for (final PassengerTracker.PassengerSnapshot p : j.watchList) {
      Entity e = p.entity();
      if (!e.m_6084_() || e.m_20186_() >= floor) continue;
      HyperdriveMod.LOGGER.warn(
          "船 #{} の {} が世界の底より下へ落ちていた (y={})。船へ戻す",
          j.ship.getId(), e.m_7755_().getString(), String.format("%.0f", e.m_20186_()));
      PassengerTracker.recoverStrays(List.of(p), j.ship, 0.0);
      e.m_20334_(0, 0, 0);
      e.f_19789_ = 0;
    }
  }

  /**
   * Clears fall distance and pulls back passengers beyond 16 on every tunnel tick.
   */
  private static void leash(final Jump j) {
    if (j.watchList != null) {
      PassengerTracker.clearFallDistance(j.watchList);
      PassengerTracker.recoverStrays(j.watchList, j.ship, VOID_LEASH);
    }
    if (j.riders != null) {
      PassengerTracker.recoverStrays(j.riders, j.ship, VOID_LEASH);
    }
  }

  /**
   * Runs once before warp-out: passengers are pulled within 2 blocks, then both lists are rebuilt
   * from the ship's current level.
   */
  private static void secureAboard(final Jump j) {
    if (j.watchList != null) {
      PassengerTracker.recoverStrays(j.watchList, j.ship, SECURE_MARGIN);
    }
    if (j.riders != null) {
      PassengerTracker.recoverStrays(j.riders, j.ship, SECURE_MARGIN);
    }
    j.watchList = PassengerTracker.refreshTrackedPlayers(
        j.shipLevel, j.ship, j.watchList);
    j.riders = PassengerTracker.snapshot(j.shipLevel, j.ship);
    HyperdriveMod.LOGGER.debug("船 #{} 離脱に備えて控え直し: 追従 {} 体 / 全体 {} 人",
        j.ship.getId(), j.riders.size(), j.watchList.size());
  }

  /**
   * The ledger keeps the point VOID_ALTITUDE below, where the ship is set down if the server stops
   * or restarts mid-tunnel.
   */
  private static void setVoidStart(final Jump j, final Vector3d pos) {
    j.voidStart = pos;
    VoidLedger.aloft(j.shipLevel.m_7654_(), j.ship.getId(),
        new Vector3d(pos).sub(0, VOID_ALTITUDE, 0));
  }

  /**
   * The order matters: the burst marks the departure point, the rescue marks record each player's
   * spot before the void, and only then does the ship hop 4000 blocks up.
   */
  private static void enterVoid(final Jump j) {
    broadcastBurst(j, new Vector3d(j.ship.getTransform().getPosition()), false);
    markVoidRescue(j);
    setVoidStart(j, new Vector3d(j.ship.getTransform().getPosition()).add(0, VOID_ALTITUDE, 0));
    hop(j, j.voidStart);
    HyperdriveMod.LOGGER.debug("超空間へ退避: 船 #{} -> y={}",
        j.ship.getId(), String.format("%.0f", j.voidStart.y));
  }

  /**
   * The new voidStart lies above the landing exit in destLevel, so the later transfer is a
   * straight drop.
   */
  private static void crossInVoid(final Jump j) {
    final Vector3d exit = j.route.landing.exit();
    setVoidStart(j, new Vector3d(exit).add(0, VOID_ALTITUDE, 0));
    hopAcross(j, j.voidStart);
    j.crossed = true;
    HyperdriveMod.LOGGER.debug("超空間で次元をまたいだ: 船 #{} {} -> {} y={}",
        j.ship.getId(), j.level.m_46472_().m_135782_(), j.destLevel.m_46472_().m_135782_(),
        String.format("%.0f", j.voidStart.y));
  }

  /**
   * Switches the heading and rotation to the landing's before hopping to the exit, so DECEL and
   * release use them; the ledger entry is settled.
   */
  private static void transfer(final Jump j) {
    final ArrivalPath landing = j.route.landing;
    final Vector3d dest = landing.exit();
    j.direction = landing.direction();
    j.lockedRotation = landing.rotation();
    j.decelStart = dest;
    hop(j, dest);
    VoidLedger.settled(j.shipLevel.m_7654_(), j.ship.getId());
    HyperdriveMod.LOGGER.debug(
        "転送: 船 #{} -> ({}, {}, {})",
        j.ship.getId(),
        String.format("%.1f", dest.x),
        String.format("%.1f", dest.y),
        String.format("%.1f", dest.z));
  }

  /**
   * Teleports with zero velocity while no provider is attached, then points the provider at the
   * new spot before attaching it again.
   */
  private static void hop(final Jump j, final Vector3dc to) {
    j.ship.setTransformProvider(null);
    ShipTeleport.teleport(j.shipLevel, j.ship, to, new Vector3d(), j.lockedRotation);
    j.provider.setTarget(to, j.lockedRotation);
    j.ship.setTransformProvider(j.provider);
  }

  /**
   * The integer box's max is inclusive, hence the +1; the box is then grown by 16 to catch
   * entities around the shipyard blocks.
   */
  @Nullable
  private static AABB shipyardBox(final LoadedServerShip ship) {
    final AABBic aabb = ship.getShipAABB();
    if (aabb == null) return null;
    return new AABB(aabb.minX(), aabb.minY(), aabb.minZ(),
        aabb.maxX() + 1.0, aabb.maxY() + 1.0, aabb.maxZ() + 1.0).m_82400_(SHIPYARD_ENTITY_MARGIN);
  }

  /**
   * Every chunk whose x and z fall under the shipyard box, found through SectionPos.m_123171_.
   */
  private static Set<ChunkPos> shipyardChunks(final LoadedServerShip ship) {
    final Set<ChunkPos> chunks = new HashSet<>();
    final AABBic aabb = ship.getShipAABB();
    if (aabb == null) return chunks;
    final int minCx = SectionPos.m_123171_(aabb.minX());
    final int maxCx = SectionPos.m_123171_(aabb.maxX());
    final int minCz = SectionPos.m_123171_(aabb.minZ());
    final int maxCz = SectionPos.m_123171_(aabb.maxZ());
    for (int cx = minCx; cx <= maxCx; cx++) {
      for (int cz = minCz; cz <= maxCz; cz++) {
        chunks.add(new ChunkPos(cx, cz));
      }
    }
    return chunks;
  }

  /**
   * An empty range skips the ticket with a warning, and jump.shipyard then stays null.
   */
  private static void holdShipyard(final Jump j) {
    final Set<ChunkPos> yard = shipyardChunks(j.ship);
    if (yard.isEmpty()) {
      HyperdriveMod.LOGGER.warn("船 #{} のシップヤード範囲が読めません。座席が消えるかもしれません",
          j.ship.getId());
      return;
    }
    j.shipyard = ForcedChunks.force(j.shipLevel, j.ship.getId(), yard, true);
    HyperdriveMod.LOGGER.debug("シップヤードを確保: 船 #{} {} チャンク ({})",
        j.ship.getId(), yard.size(), j.shipLevel.m_46472_().m_135782_());
  }

  /**
   * Order: refresh the tracked players and riders in the old level, collect the shipyard entities,
   * release the old shipyard ticket and detach the provider. Then teleport across, switch
   * shipLevel, hold the shipyard in destLevel and move the collected entities. Last, reattach the
   * provider and carry the passengers with the new ship-to-world transform; entities that cannot
   * be carried end up in astray.
   */
  private static void hopAcross(final Jump j, final Vector3dc to) {
    final List<PassengerTracker.PassengerSnapshot> watch =
        PassengerTracker.refreshTrackedPlayers(j.shipLevel, j.ship, j.watchList);
    final List<PassengerTracker.PassengerSnapshot> riders =
        PassengerTracker.snapshot(j.shipLevel, j.ship);
    final AABB yard = shipyardBox(j.ship);
    final List<Entity> yardCarry = yard == null
        ? List.of()
        : PassengerTracker.collectInPlace(j.level, yard);
    // The old shipyard ticket is released before the teleport, and a new one is taken in destLevel
    // right after.
    if (j.shipyard != null) {
      j.shipyard.release();
      j.shipyard = null;
    }
    j.ship.setTransformProvider(null);

    var newShipToWorld = ShipTeleport.teleportAcross(j.shipLevel, j.destLevel, j.ship, to, new Vector3d(), j.lockedRotation);
    j.shipLevel = j.destLevel;
    holdShipyard(j);
    if (!yardCarry.isEmpty()) {
      int moved = PassengerTracker.moveCollected(yardCarry, j.destLevel);
      HyperdriveMod.LOGGER.debug("シップヤードのエンティティを {}/{} 体運んだ 範囲={}", moved,
          yardCarry.size(), yard);
    } else {
      HyperdriveMod.LOGGER.debug("シップヤードに運ぶものは無かった 範囲={}", yard);
    }

    j.provider.setTarget(to, j.lockedRotation);
    j.ship.setTransformProvider(j.provider);
    final Set<Entity> astray = new LinkedHashSet<>();
    // Passenger positions are rebuilt from their snapshots through newShipToWorld, so they land
    // where they stood on the hull.
    j.watchList = PassengerTracker.carryAcross(watch, j.destLevel, newShipToWorld, astray);
    j.riders = PassengerTracker.carryAcross(riders, j.destLevel, newShipToWorld, astray);
    rescueStranded(j, astray);
    HyperdriveMod.LOGGER.debug(
        "次元跨ぎ転送: 船 #{} {} -> {} 乗員 {} 体",
        j.ship.getId(),
        j.level.m_46472_().m_135782_(),
        j.destLevel.m_46472_().m_135782_(),
        j.watchList.size());
  }

  /**
   * A stranded player with a rescue mark is set down at the spot recorded before the jump; players
   * without one, and other entities, are only logged.
   */
  private static void rescueStranded(final Jump j, final Set<Entity> astray) {
    if (astray.isEmpty()) return;
    for (final Entity e : astray) {
      if (e instanceof ServerPlayer sp) {
        if (VoidRescue.recoverNow(sp)) {
          HyperdriveMod.LOGGER.warn(
              "[次元跨ぎ] 船 #{} {} は {} へ渡れなかったので跳躍前の位置へ降ろした",
              j.ship.getId(), sp.m_7755_().getString(), j.destLevel.m_46472_().m_135782_());
        } else {
          HyperdriveMod.LOGGER.error(
              "[次元跨ぎ] 船 #{} {} を降ろせない: しるしが無く戻り先が分からない (いま {} の y={})",
              j.ship.getId(), sp.m_7755_().getString(), sp.m_9236_().m_46472_().m_135782_(),
              String.format("%.0f", sp.m_20186_()));
        }
      } else {
        HyperdriveMod.LOGGER.warn("[次元跨ぎ] 船 #{} {} は {} へ渡れず出発次元に残った",
            j.ship.getId(), e.m_6095_().m_147048_(), j.destLevel.m_46472_().m_135782_());
      }
    }
  }

  /**
   * Checks every roster player still present and alive. One who is in another level or beyond 48
   * blocks of the hull is listed as missing, and is recovered if marked.
   */
  private static void auditArrival(final Jump j) {
    if (j.voidRoster.isEmpty()) return;
    final AABB near = ValkyrienSkies.toMinecraft(j.ship.getWorldAABB()).m_82400_(STRAY_DISTANCE);
    final List<String> missing = new ArrayList<>();
    for (final ServerPlayer p : j.voidRoster) {
      if (p.m_213877_() || !p.m_6084_()) continue;
      if (p.m_9236_() != j.shipLevel || !near.m_82393_(p.m_20185_(), p.m_20186_(), p.m_20189_())) {
        missing.add(String.format("%s (%s y=%.0f)", p.m_7755_().getString(),
            p.m_9236_().m_46472_().m_135782_(), p.m_20186_()));
        if (VoidRescue.isMarked(p)) VoidRescue.recoverNow(p);
      }
    }
    if (missing.isEmpty()) {
      HyperdriveMod.LOGGER.info("到着の点呼: 船 #{} {} 乗員 {} 人全員が船の周りにいる",
          j.ship.getId(), j.shipLevel.m_46472_().m_135782_(), j.voidRoster.size());
    } else {
      HyperdriveMod.LOGGER.warn("到着の点呼: 船 #{} {} 乗員 {} 人のうち {} 人が付いて来ていない: {}",
          j.ship.getId(), j.shipLevel.m_46472_().m_135782_(), j.voidRoster.size(), missing.size(),
          String.join(", ", missing));
    }
  }

  /**
   * Every thruster position is sent, but the facing comes from the first thruster found.
   */
  private static void broadcastThrusters(final Jump j) {
    final List<Thrusters.Thruster> thrusters = Thrusters.find(j.shipLevel, j.ship);
    if (thrusters.isEmpty()) return;
    final List<BlockPos> positions = thrusters.stream().map(Thrusters.Thruster::pos).toList();
    final int dir = thrusters.get(0).facing().m_122411_();
    final Vector3dc at = j.ship.getTransform().getPosition();
    for (final ServerPlayer p : j.shipLevel.m_6907_()) {
      if (!isAboard(j, p) && p.m_20275_(at.x(), at.y(), at.z()) > EFFECT_RANGE * EFFECT_RANGE) continue;
      PacketHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
          new ThrusterPacket(j.ship.getId(), dir, positions, j.attachment.getBoostBlocks(),
              (float)j.ship.getInertiaData().getShipMass()));
    }
  }

  /**
   * Skips aboard players; the departure burst goes to the origin level and the arrival burst to
   * destLevel. A null direction is sent as straight up.
   */
  private static void broadcastBurst(final Jump j, final Vector3d at,
      final boolean arrival) {
    final Vector3d dir = j.direction != null ? j.direction : new Vector3d(0, 1, 0);
    final float radius = (float) j.frontalRadius;
    final ServerLevel where = arrival ? j.destLevel : j.level;
    for (final ServerPlayer p : where.m_6907_()) {
      if (p.m_20275_(at.x, at.y, at.z) > EFFECT_RANGE * EFFECT_RANGE) continue;
      if (isAboard(j, p)) continue;
      PacketHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
          new JumpBurstPacket(at.x, at.y, at.z, (float) dir.x, (float) dir.y, (float) dir.z,
              arrival, radius));
    }
  }

  /**
   * The hull's height and width as seen along the heading: side is the larger of the two, and
   * centreY the middle height.
   */
  record Cross(double minY, double maxY, double minLateral, double maxLateral) {
    double side() {
      return Math.max(maxY - minY, maxLateral - minLateral);
    }

    double centreY() {
      return (minY + maxY) / 2.0;
    }
  }

  /**
   * Without a box or heading, the section is a 6-block square around the ship's centre. Otherwise
   * the lateral bounds are world corner positions projected on the sideways axis, so they are
   * absolute, not relative to the centre.
   */
  static Cross cross(final LoadedServerShip ship, final Vector3dc direction) {
    final AABBic aabb = ship.getShipAABB();
    if (aabb == null || direction.lengthSquared() < 1.0e-9) {
      final Vector3dc center = ship.getTransform().getPositionInWorld();
      return new Cross(center.y() - DEFAULT_FRONTAL_RADIUS, center.y() + DEFAULT_FRONTAL_RADIUS,
          -DEFAULT_FRONTAL_RADIUS, DEFAULT_FRONTAL_RADIUS);
    }
    final Vector3d unit = new Vector3d(direction).normalize();
    // The sideways axis is heading × up; a vertical heading makes it zero, so the z axis is used
    // instead.
    final Vector3d side = new Vector3d(unit).cross(0.0, 1.0, 0.0);
    if (side.lengthSquared() < 1.0e-9) side.set(0.0, 0.0, 1.0);
    side.normalize();
    final Matrix4dc toWorld = ship.getTransform().getShipToWorld();
    double minY = Double.MAX_VALUE;
    double maxY = -Double.MAX_VALUE;
    double minLateral = Double.MAX_VALUE;
    double maxLateral = -Double.MAX_VALUE;
    for (int i = 0; i < 8; i++) {
      final Vector3d corner = new Vector3d((i & 1) == 0 ? aabb.minX() : aabb.maxX(),
          (i & 2) == 0 ? aabb.minY() : aabb.maxY(), (i & 4) == 0 ? aabb.minZ() : aabb.maxZ());
      final Vector3d world = toWorld.transformPosition(corner);
      minY = Math.min(minY, world.y);
      maxY = Math.max(maxY, world.y);
      final double lateral = world.dot(side);
      minLateral = Math.min(minLateral, lateral);
      maxLateral = Math.max(maxLateral, lateral);
    }
    return new Cross(minY, maxY, minLateral, maxLateral);
  }

  /**
   * The largest distance of any hull corner from the line through the ship's centre along the
   * heading; falls back to 3.
   */
  static double frontalRadius(final LoadedServerShip ship, final Vector3dc direction) {
    final AABBic aabb = ship.getShipAABB();
    if (aabb == null || direction.lengthSquared() < 1.0e-9) return DEFAULT_FRONTAL_RADIUS;
    final Vector3d unit = new Vector3d(direction).normalize();
    final Matrix4dc toWorld = ship.getTransform().getShipToWorld();
    final Vector3dc center = ship.getTransform().getPositionInWorld();
    double radius = 0.0;
    for (int i = 0; i < 8; i++) {
      final Vector3d corner = new Vector3d((i & 1) == 0 ? aabb.minX() : aabb.maxX(),
          (i & 2) == 0 ? aabb.minY() : aabb.maxY(), (i & 4) == 0 ? aabb.minZ() : aabb.maxZ());
      final Vector3d offset = toWorld.transformPosition(corner).sub(center);
      // Removes the component along the heading, leaving the perpendicular offset.
      offset.sub(new Vector3d(unit).mul(offset.dot(unit)));
      radius = Math.max(radius, offset.length());
    }
    return radius;
  }

  public static void debugBurst(final ServerLevel level,
      final Vector3dc at, final Vector3dc direction, final boolean arrival,
      final double radius) {
    for (final ServerPlayer p : level.m_6907_()) {
      if (p.m_20275_(at.x(), at.y(), at.z()) > EFFECT_RANGE * EFFECT_RANGE) continue;
      PacketHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
          new JumpBurstPacket(at.x(), at.y(), at.z(), (float) direction.x(), (float) direction.y(),
              (float) direction.z(), arrival, (float) radius));
    }
  }

  public static double defaultFrontalRadius() {
    return DEFAULT_FRONTAL_RADIUS;
  }

  /**
   * Clamped to accelTicks, and equal to accelDistance at the last tick.
   */
  private static double rampUpDistance(final int elapsed, final int accelTicks,
      final double entrySpeed) {
    final int e = Math.min(elapsed, accelTicks);
    return SHIP_TICK * (entrySpeed * e
        + (PEAK_SPEED - entrySpeed) * e * (e + 1) / (2.0 * accelTicks));
  }

  /**
   * The slope −1.875 is (25 − 100) / 40 per tick; at tick 40 this gives 123.125, matching
   * decelDistance.
   */
  private static double rampDownDistance(final int elapsed) {
    final int e = Math.min(elapsed, DECEL_TICKS);
    return SHIP_TICK * (e * PEAK_SPEED + -1.875 * e * (e + 1) / 2.0);
  }

  /**
   * Records each player's position in shipLevel before the hop up, and fills voidRoster from the
   * same list.
   */
  private static void markVoidRescue(final Jump j) {
    if (j.watchList == null) return;
    j.voidRoster.clear();
    for (final PassengerTracker.PassengerSnapshot p : j.watchList) {
      if (p.entity() instanceof ServerPlayer sp) {
        VoidRescue.mark(
            sp, j.ship.getId(), j.shipLevel, sp.m_20185_(), sp.m_20186_(), sp.m_20189_());
        j.voidRoster.add(sp);
      }
    }
  }

  /**
   * Arrival steps, in order: roll-call, arrival and crossing advancements, and dimension
   * advancements for those aboard. Then release with exit velocity and clear the rescue marks of
   * players within 48 in the same level. Last, set the jump count, last jump tick and full
   * cooldown, and add a RecentJump for 200 more ticks.
   */
  private static void finish(final Jump j) {
    PassengerTracker.snapshot(j.shipLevel, j.ship);
    auditArrival(j);
    awardAboard(j, "arrive");
    if (j.crossDimension()) awardAboard(j, "cross");
    for (final ServerPlayer p : j.shipLevel.m_6907_()) {
      if (isAboard(j, p)) {
        DimensionAdvancements.grantArrived(p, j.destLevel.m_46472_().m_135782_());
      }
    }
    release(j, true);
    // Players left far away, or in another level, keep their rescue mark.
    if (j.watchList != null) {
      for (final PassengerTracker.PassengerSnapshot p : j.watchList) {
        if (p.entity() instanceof ServerPlayer sp
            && sp.m_9236_() == j.shipLevel
            && sp.m_6084_()
            && ValkyrienSkies.toMinecraft(j.ship.getWorldAABB())
                .m_82400_(STRAY_DISTANCE)
                .m_82393_(sp.m_20185_(), sp.m_20186_(), sp.m_20189_())) {
          VoidRescue.clear(sp);
        }
      }
    }
    // lastJumpAt and the full cooldown set here are what cooldownRemaining reads for the next
    // jump.
    j.attachment.setJumpCount(j.attachment.getJumpCount() + 1);
    j.attachment.setLastJumpAt(j.shipLevel.m_46467_());
    j.attachment.setCooldownTicks(fullCooldownTicks(j.shipLevel, j.ship));
    RECENT_JUMPS.add(new RecentJump(j.shipLevel, j.ship,
        j.watchList != null ? j.watchList : List.of()));
    final Vector3dc pos = j.ship.getTransform().getPosition();
    HyperdriveMod.LOGGER.debug(
        "跳躍完了: 船 #{} 位置=({}, {}, {}) 目的地との差={}",
        j.ship.getId(),
        String.format("%.1f", pos.x()),
        String.format("%.1f", pos.y()),
        String.format("%.1f", pos.z()),
        String.format("%.2f", pos.distance(j.destination)));
  }

  /**
   * Returns the request unchanged when CoreParts.scatter gives null, otherwise the request offset
   * by its three values.
   */
  private static Vector3dc scattered(final ServerLevel level,
      final ServerLevel destLevel, final LoadedServerShip ship,
      final Vector3dc wanted) {
    final double[] scatter = CoreParts.scatter(level, ship);
    if (scatter == null) return wanted;
    final Vector3d off = new Vector3d(wanted).add(scatter[0], scatter[1], scatter[2]);
    HyperdriveMod.LOGGER.info("船 #{} の着地がずれた: ({}, {}, {}) -> ({}, {}, {})",
        ship.getId(), (int) wanted.x(), (int) wanted.y(), (int) wanted.z(),
        (int) off.x, (int) off.y, (int) off.z);
    return off;
  }

  /**
   * Wears every stack in the cargo holds, then the contract items carried by the crew.
   */
  private static void wearCargo(final Jump j, final int wear) {
    final int scaled = Math.max(1, Math.round(wear));
    for (final ItemStack stack : CargoHolds.contents(CargoHolds.find(j.shipLevel, j.ship))) {
      CargoItem.wear(stack, scaled);
    }
    wearLoose(j, wear);
  }

  /**
   * Only stacks for which CargoItem.contract is not null are worn, at least 1 each.
   */
  private static void wearLoose(final Jump j, final int wear) {
    final int scaled = Math.max(1, wear);
    for (final ServerPlayer p : crew(j)) {
      for (final ItemStack stack : p.m_150109_().f_35974_) {
        if (CargoItem.contract(stack) != null) {
          CargoItem.wear(stack, scaled);
        }
      }
    }
  }

  private static void abort(final Jump jump, final Component reason) {
    abort(jump, reason, false);
  }

  /**
   * Plays the abort sound, wears cargo unless still plotting, notifies with the routeBlocked flag
   * and releases. It does not remove the jump from JUMPS; the callers do that.
   */
  private static void abort(
      final Jump jump, final Component reason, final boolean routeBlocked) {
    playAbortSound(jump);
    if (jump.attachment.getPhase() != JumpPhase.PLOT) {
      wearCargo(jump, ABORT_CARGO_WEAR);
    }
    HyperdriveMod.LOGGER.info("跳躍を中止: 船 #{} — {}", jump.ship.getId(), reason);
    if (jump.notify != null) {
      jump.notify.accept(Component.m_237110_("hyperdrive.msg.jump_aborted", reason),
          routeBlocked);
    }
    release(jump, false);
  }

  /**
   * Closes any interdiction, stops the ship, settles the ledger, sets IDLE, detaches the provider
   * and teleports the ship where it stands. The chunk tickets are released last, after the
   * teleport.
   */
  private static void release(final Jump jump, final boolean arrived) {
    if (jump.interdiction != null) {
      jump.interdiction.close();
      jump.interdiction = null;
    }
    jump.attachment.setSpeed(0);
    VoidLedger.settled(jump.shipLevel.m_7654_(), jump.ship.getId());
    enterPhase(jump, JumpPhase.IDLE, 0);
    jump.ship.setTransformProvider(null);
    Vector3dc pos = jump.ship.getTransform().getPosition();
    Quaterniondc rot = jump.ship.getTransform().getRotation();
    Vector3d vel = new Vector3d();
    // On arrival the velocity is the heading flattened by ShipHeading.flatten, or the raw heading
    // when that returns null, times 25, and the landing rotation replaces the current one. After
    // an abort the ship is left at rest.
    if (arrived && jump.direction != null) {
      Vector3d horizontal = ShipHeading.flatten(jump.direction);
      vel = (horizontal != null ? horizontal : new Vector3d(jump.direction)).mul(EXIT_SPEED);
      if (jump.exitRotation != null) rot = jump.exitRotation;
    }
    ShipTeleport.teleport(jump.shipLevel, jump.ship, new Vector3d(pos), vel, rot);
    jump.releaseChunks();
  }
}
