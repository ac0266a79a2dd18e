package com.talvelix.hyperdrive.menu;

import com.talvelix.hyperdrive.blockentity.HyperdriveCoreBlockEntity;
import com.talvelix.hyperdrive.courier.CargoHolds;
import com.talvelix.hyperdrive.courier.Stories;
import com.talvelix.hyperdrive.init.MenuInit;
import com.talvelix.hyperdrive.item.CargoItem;
import com.talvelix.hyperdrive.jump.JumpPhase;
import com.talvelix.hyperdrive.jump.JumpSequencer;
import com.talvelix.hyperdrive.ship.CoreParts;
import com.talvelix.hyperdrive.ship.HyperdriveAttachment;
import com.talvelix.hyperdrive.ship.Ships;
import com.talvelix.hyperdrive.ship.Thrusters;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;
import org.valkyrienskies.core.api.ships.LoadedServerShip;
import org.valkyrienskies.mod.api.ValkyrienSkies;

/**
 * The navigation console's container: the nav screen's data and its jump actions
 * in one place.
 *
 * The data is read through a {@link ContainerData}: slots sync to the client
 * through it. The jump actions ({@link #inspect}, {@link #requestJump},
 * {@link #adviseIfRouteBlocked}, {@link #cancelJump}, {@link #requestWarpOut})
 * run server-side and answer with a refusal, or {@code null} on success.
 */
public class NavConsoleMenu extends AbstractContainerMenu {

    public static final int DATA_FUEL = 0;
    public static final int DATA_COOLDOWN = 1;
    public static final int DATA_HEADING = 2;
    public static final int DATA_WARP_OUT = 3;
    public static final int DATA_TRANSIT = 4;
    public static final int DATA_CARGO_USED = 5;
    public static final int DATA_CARGO_CAPACITY = 6;
    public static final int DATA_CARGO_LOOSE = 7;
    public static final int DATA_PLOTTING = 8;
    public static final int DATA_CONDITION = 9;
    public static final int DATA_RANGE = 10;
    public static final int DATA_FLOOR_LIFT = 11;
    /**
     * DATA_PHASE carries a JumpPhase ordinal. Reordering that enum changes what the client
     * decodes.
     */
    public static final int DATA_PHASE = 12;
    /** Number of thrusters found aboard the ship. */
    public static final int DATA_THRUSTERS = 13;
    /**
     * DATA_COUNT must stay greater than every DATA_ index, because it sizes both the client's
     * array and the server's m_6499_.
     */
    public static final int DATA_COUNT = 14;

    private static final double BEST_RELIEF = 0.3;
    public static final int RANGE_STEP = 10;
    public static final int RANGE_UNLIMITED = -1;
    private static final int COOLDOWN_SCALE = 20;

    // Top-left corners of the player's inventory and hotbar areas in the
    // screen's coordinates.
    public static final int INVENTORY_X = 69;
    public static final int INVENTORY_Y = 159;
    public static final int HOTBAR_Y = 217;

    private final ContainerLevelAccess access;
    private final ContainerData data;
    @Nullable
    private final ServerLevel serverLevel;
    @Nullable
    private final LoadedServerShip ship;
    // Position of the console's core block.
    @Nullable
    private final BlockPos corePos;
    /**
     * The block the player's reach is judged from; falls back to the core's
     * position when none is given.
     */
    @Nullable
    private final BlockPos anchorPos;
    // The console's own core block entity. Client-side null.
    @Nullable
    private final HyperdriveCoreBlockEntity core;

    /** The drive is online - every required element whole. */
    public static final int CONDITION_OK = 0;
    /** A required element is present but broken. */
    public static final int CONDITION_BROKEN = 1;
    /** A required element is absent. */
    public static final int CONDITION_MISSING = 2;

    /** Client-side constructor for the menu registry. */
    public NavConsoleMenu(int id, Inventory playerInventory, FriendlyByteBuf buffer) {
        // Nothing is read from the buffer. All server-side fields stay null, so every action below
        // answers no_ship, false, or nothing on the client.
        this(id, playerInventory, new SimpleContainerData(DATA_COUNT), ContainerLevelAccess.f_39287_,
                null, null, null, null, null);
    }

    /** Full constructor. */
    public NavConsoleMenu(int id, Inventory playerInventory, ContainerData data,
            ContainerLevelAccess access, @Nullable ServerLevel serverLevel,
            @Nullable LoadedServerShip ship, @Nullable BlockPos corePos,
            @Nullable BlockPos anchorPos, @Nullable HyperdriveCoreBlockEntity core) {
        super(MenuInit.NAV_CONSOLE.get(), id);
        this.access = access;
        this.data = data;
        this.serverLevel = serverLevel;
        this.ship = ship;
        this.corePos = corePos;
        this.anchorPos = anchorPos == null ? corePos : anchorPos; // no anchor: the core itself
        this.core = core;
        m_38884_(data);
    }

    /** Server-side menu for the console, with reach judged from the core itself. */
    public static NavConsoleMenu server(int id, Inventory playerInventory, ServerLevel level,
            HyperdriveCoreBlockEntity core) {
        // Reach is judged from the core's own position.
        return server(id, playerInventory, level, core, core.m_58899_());
    }

    /** Server-side menu bound to the core's position; reach is judged from {@code anchorPos}. */
    public static NavConsoleMenu server(int id, Inventory playerInventory, ServerLevel level,
            HyperdriveCoreBlockEntity core, BlockPos anchorPos) {
        BlockPos corePos = core.m_58899_();
        LoadedServerShip ship = Ships.managing(level, corePos);
        ContainerData data = new ContainerData() {
            @Override
            public int m_6413_(int index) {
                // The ship and its attachment are looked up on every read, because nothing is
                // cached between syncs. A missing ship reads as 0 in most slots.
                HyperdriveAttachment state = ship == null ? null
                        : ship.getAttachment(HyperdriveAttachment.class);
                return switch (index) {
                    case DATA_FUEL -> core.fuelCount();
                    case DATA_COOLDOWN -> state == null ? 0
                            : (int) (JumpSequencer.cooldownRemaining(level, state) / COOLDOWN_SCALE);
                    case DATA_HEADING -> worldBowYaw(level, ship);
                    case DATA_WARP_OUT -> ship == null ? 0 : JumpSequencer.warpOutState(ship);
                    case DATA_TRANSIT -> ship == null ? 0 : JumpSequencer.transitRemaining(ship);
                    // Volume used across all of the ship's holds combined.
                    case DATA_CARGO_USED -> ship == null ? 0
                            : com.talvelix.hyperdrive.blockentity.CargoHoldBlockEntity.usedIn(
                                    CargoHolds.combined(CargoHolds.find(level, ship)), -1);
                    case DATA_CARGO_CAPACITY -> ship == null ? 0
                            : CargoHolds.capacity(CargoHolds.find(level, ship));
                    case DATA_CARGO_LOOSE -> loose(level, ship);
                    case DATA_PLOTTING -> ship != null && JumpSequencer.isPlotting(ship) ? 1 : 0;
                    case DATA_CONDITION -> condition(core);
                    // The range in steps of RANGE_STEP, or RANGE_UNLIMITED when infinite.
                    case DATA_RANGE -> {
                        double range = CoreParts.range(core);
                        // Rounded to whole steps. A range of 1234 is sent as 123 and reads back
                        // through reach() as 1230, so the client may be off by up to 5 blocks.
                        yield Double.isInfinite(range) ? RANGE_UNLIMITED : (int) Math.round(range / RANGE_STEP);
                    }
                    case DATA_FLOOR_LIFT -> ship == null ? 0 : floorLift(ship);
                    case DATA_PHASE -> {
                        HyperdriveAttachment live = ship == null ? null
                                : ship.getAttachment(HyperdriveAttachment.class);
                        // A missing attachment reports IDLE rather than 0. That is the same value
                        // only while IDLE is the first constant.
                        yield live == null ? JumpPhase.IDLE.ordinal() : live.getPhase().ordinal();
                    }
                    case DATA_THRUSTERS -> ship == null ? 0 : Thrusters.find(level, ship).size();
                    default -> 0;
                };
            }

            /** The ship's position height above the bottom of its world bounds. */
            private int floorLift(LoadedServerShip of) {
                // Rounded to whole blocks. A ship at y 70.6 whose bounds start at 64 reports 7.
                return (int) Math.round(of.getTransform().getPositionInWorld().y() - of.getWorldAABB().minY());
            }

            // Contract items carried by players around the ship's hull.
            private int loose(ServerLevel where, LoadedServerShip aboard) {
                if (aboard == null) {
                    return 0;
                }
                // The hull's bounds are grown by 4 blocks on every side. Only players inside that
                // box are counted.
                AABB hull = ValkyrienSkies.toMinecraft(aboard.getWorldAABB()).m_82400_(4.0);
                int count = 0;
                for (ServerPlayer who : where.m_45976_(ServerPlayer.class, hull)) {
                    for (ItemStack stack : who.m_150109_().f_35974_) {
                        if (CargoItem.contract(stack) != null) {
                            // Each stack holding a contract counts once, whatever its size. Only
                            // f_35974_ is scanned.
                            count++;
                        }
                    }
                }
                return count;
            }

            @Override
            public void m_8050_(int index, int value) {
                // Read-only on the server: values are computed live.
            }

            @Override
            public int m_6499_() {
                return DATA_COUNT;
            }
        };
        return new NavConsoleMenu(id, playerInventory, data,
                ContainerLevelAccess.m_39289_(level, anchorPos), level, ship, corePos, anchorPos, core);
    }

    /**
     * Destinations of the distinct contracts in this ship's holds, then in the
     * player's inventory. Server-side only.
     */
    public java.util.List<com.talvelix.hyperdrive.network.CargoListPacket.Entry> cargoDestinations(ServerPlayer player) {
        java.util.List<ItemStack> stacks = new java.util.ArrayList<>();
        if (serverLevel != null && ship != null) {
            // Holds come before the inventory. Because seen keeps only the first occurrence of a
            // contract id, a contract in both places is listed once. With no level or ship, only
            // the inventory is scanned. An empty result means no contracts were found.
            stacks.addAll(CargoHolds.contents(CargoHolds.find(serverLevel, ship)));
        }
        Inventory inv = player.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            stacks.add(inv.m_8020_(i));
        }
        java.util.List<com.talvelix.hyperdrive.network.CargoListPacket.Entry> out = new java.util.ArrayList<>();
        java.util.Set<Long> seen = new java.util.HashSet<>();
        for (ItemStack stack : stacks) {
            com.talvelix.hyperdrive.courier.Contract contract = CargoItem.contract(stack);
            if (contract != null && seen.add(contract.id())) {
                out.add(new com.talvelix.hyperdrive.network.CargoListPacket.Entry(contract.id(),
                        Stories.title(contract.story()), contract.band().key(), contract.x(), contract.z(),
                        contract.dimension(), contract.unofficial(),
                        com.talvelix.hyperdrive.blockentity.CargoHoldBlockEntity.volume(contract)));
            }
        }
        return out;
    }

    /**
     * The core's condition: a missing required element outranks a broken one.
     */
    private static int condition(HyperdriveCoreBlockEntity core) {
        if (CoreParts.missingRequired(core)) {
            return CONDITION_MISSING;
        }
        return CoreParts.brokenRequired(core) ? CONDITION_BROKEN : CONDITION_OK;
    }

    /**
     * The bow's yaw in world space, in whole degrees: north 0, east 90.
     *
     * -1 when there is no ship, no forward vector, or the forward vector is
     * (nearly) vertical.
     */
    private static int worldBowYaw(ServerLevel level, @Nullable LoadedServerShip ship) {
        if (ship == null) {
            return -1;
        }
        org.joml.Vector3d forward = com.talvelix.hyperdrive.ship.ShipHeading.forward(level, ship);
        if (forward == null) {
            return -1;
        }
        // No horizontal component: no bearing to report.
        if (forward.x * forward.x + forward.z * forward.z < 1.0E-6) {
            return -1;
        }
        // atan2(x, -z) puts north (0,0,-1) at 0, east (1,0,0) at 90, and south at 180. West gives
        // -90, which floorMod turns into 270.
        double deg = Math.toDegrees(Math.atan2(forward.x, -forward.z));
        return Math.floorMod(Math.round(deg), 360);
    }

    public com.talvelix.hyperdrive.jump.JumpPhase phase() {
        com.talvelix.hyperdrive.jump.JumpPhase[] all = com.talvelix.hyperdrive.jump.JumpPhase.values();
        int raw = data.m_6413_(DATA_PHASE);
        // Any raw value outside the enum's ordinals falls back to IDLE rather than throwing.
        return raw >= 0 && raw < all.length ? all[raw] : com.talvelix.hyperdrive.jump.JumpPhase.IDLE;
    }

    public int floorLift() {
        return data.m_6413_(DATA_FLOOR_LIFT);
    }

    public int condition() {
        return data.m_6413_(DATA_CONDITION);
    }

    /**
     * The range in BLOCKS, or {@link #RANGE_UNLIMITED} (-1) when unlimited. Carried
     * in steps so it fits the int slot.
     */
    public int reach() {
        int raw = data.m_6413_(DATA_RANGE);
        // Only -1 is passed through. Every other value is scaled back to blocks.
        return raw == RANGE_UNLIMITED ? RANGE_UNLIMITED : raw * RANGE_STEP;
    }

    /**
     * The point {@code horizon} blocks out from the ship along the bearing
     * {@code degrees}, at the dimension's origin altitude for the ship's floor lift.
     * null when there is no server level or ship.
     */
    @Nullable
    public org.joml.Vector3d aim(int degrees, int horizon) {
        if (serverLevel == null || ship == null) {
            return null;
        }
        // Any bearing is folded into 0..359: -90 becomes 270. The direction math matches
        // worldBowYaw, so 90 points to +x.
        double yaw = Math.toRadians(Math.floorMod(degrees, 360));
        double x = Math.sin(yaw);
        double z = -Math.cos(yaw); // world-south is +z
        // A horizon of zero or less still steps one block out.
        int far = Math.max(1, horizon);
        org.joml.Vector3dc at = ship.getTransform().getPositionInWorld();
        int lift = (int) Math.round(at.y() - ship.getWorldAABB().minY());
        int y = com.talvelix.hyperdrive.jump.Altitudes.originFor(
                serverLevel.m_46472_().m_135782_().toString(), lift);
        // x and z are rounded to whole blocks. y comes from Altitudes.originFor using this level's
        // id and the current floor lift.
        return new org.joml.Vector3d(
                Math.round(at.x() + x * far),
                y,
                Math.round(at.z() + z * far));
    }

    /** A destination is being plotted right now. */
    public boolean isPlotting() {
        return data.m_6413_(DATA_PLOTTING) != 0;
    }

    /** Cargo volume used, summed across the ship's holds. */
    public int cargoUsed() {
        return data.m_6413_(DATA_CARGO_USED);
    }

    /** Total cargo capacity across the ship's holds (0 when none). */
    public int cargoCapacity() {
        return data.m_6413_(DATA_CARGO_CAPACITY);
    }

    /** Contract items carried by players around the ship rather than stowed in a hold. */
    public int cargoLoose() {
        return data.m_6413_(DATA_CARGO_LOOSE);
    }

    /**
     * The drive's fuel, synced through {@link #DATA_FUEL}.
     */
    public int fuelCount() {
        return data.m_6413_(DATA_FUEL);
    }

    /** The cooldown left, in whole seconds. */
    public int cooldownSeconds() {
        return data.m_6413_(DATA_COOLDOWN);
    }

    /** The void transit left. */
    public int transitRemaining() {
        return data.m_6413_(DATA_TRANSIT);
    }

    public int warpOutState() {
        return data.m_6413_(DATA_WARP_OUT);
    }

    /** The warp-out can be used from here. */
    public boolean canWarpOut() {
        // Warp-out states used here: 0 means in the world, 2 means usable, and 3 means engaged.
        return warpOutState() == JumpSequencer.WARP_OUT_READY;
    }

    /** This frame is out in the void, not in the world at all. */
    public boolean isInVoid() {
        return warpOutState() != JumpSequencer.WARP_OUT_NONE;
    }

    /** The warp-out is under way. */
    public boolean isWarpOutEngaged() {
        return warpOutState() == JumpSequencer.WARP_OUT_ENGAGED;
    }

    /** The number of thrusters aboard. */
    @Nullable
    public int thrusters() {
        return data.m_6413_(DATA_THRUSTERS);
    }

    /**
     * The cardinal nearest the bearing {@link #bowYaw} reports, or {@code null}
     * when no bearing is available.
     */
    @Nullable
    public Direction heading() {
        int yaw = data.m_6413_(DATA_HEADING);
        if (yaw < 0) {
            return null;
        }
        // Rounded to the nearest quarter turn. 44 becomes north, 45 becomes east, and 315 rounds
        // to 4, which folds back to north.
        return switch (Math.floorMod(Math.round(yaw / 90.0), 4)) {
            case 1 -> Direction.EAST;
            case 2 -> Direction.SOUTH;
            case 3 -> Direction.WEST;
            default -> Direction.NORTH;
        };
    }

    /**
     * The bow yaw the screen draws the needle from ({@link #DATA_HEADING});
     * {@code -1} when unavailable.
     */
    public int bowYaw() {
        return data.m_6413_(DATA_HEADING);
    }

    /**
     * The screen's Jump button lands here. Resolves the destination's dimension,
     * checks the core and the occupants, and starts the jump in the sequencer.
     *
     * @return the reason the sequencer refused, to be shown on the status line;
     *         {@code null} means the jump is winding up
     */
    @Nullable
    public net.minecraft.network.chat.Component requestJump(org.joml.Vector3d destination,
            ServerPlayer requester, String dimension) {
        if (serverLevel == null || ship == null) {
            return net.minecraft.network.chat.Component.m_237115_("hyperdrive.refuse.no_ship");
        }
        // The dimension is resolved before HyperdriveCore.install, so an unknown dimension is
        // refused without installing anything.
        ServerLevel destLevel = resolveDimension(dimension);
        if (destLevel == null) {
            return net.minecraft.network.chat.Component.m_237110_("hyperdrive.refuse.no_such_dimension", dimension);
        }
        com.talvelix.hyperdrive.ship.HyperdriveAttachment state =
                com.talvelix.hyperdrive.ship.HyperdriveCore.install(serverLevel, ship);
        if (state == null) {
            return net.minecraft.network.chat.Component.m_237115_("hyperdrive.refuse.no_core");
        }
        // The requester's own seating is checked before the other occupants, so its refusal is the
        // one shown.
        net.minecraft.network.chat.Component standing = com.talvelix.hyperdrive.jump.JumpSequencer.seatedRefusal(requester);
        if (standing != null) {
            return standing;
        }
        net.minecraft.network.chat.Component others = com.talvelix.hyperdrive.jump.JumpSequencer.standingRefusal(serverLevel, ship, requester);
        if (others != null) {
            return others;
        }
        return com.talvelix.hyperdrive.jump.JumpSequencer.beginJump(ship, state, serverLevel, destLevel,
                destination, (message, routeBlocked) -> {
                    // Every message from the sequencer reaches the requester. Only a route refusal
                    // also starts a search.
                    requester.m_213846_(message);
                    // Refused over the route: the console goes looking for one by itself.
                    if (routeBlocked) {
                        // An adopted offer goes back through requestJump, so every check above
                        // runs again for the new point.
                        beginSearch(requester, destination, dimension, message);
                    }
                }, requester);
    }

    /**
     * The console's Abort button. {@code null} means it is done; otherwise a
     * refusal to show.
     */
    @Nullable
    public net.minecraft.network.chat.Component cancelJump(ServerPlayer requester) {
        if (serverLevel == null || ship == null) {
            return net.minecraft.network.chat.Component.m_237115_("hyperdrive.refuse.no_ship");
        }
        if (!com.talvelix.hyperdrive.jump.JumpSequencer.isCancellable(ship)) {
            return net.minecraft.network.chat.Component.m_237115_("hyperdrive.refuse.too_late_to_cancel");
        }
        // The requester's search is stopped first. A search left running could adopt an offer and
        // start a jump after this cancel.
        com.talvelix.hyperdrive.jump.RouteSearch.cancel(requester);
        com.talvelix.hyperdrive.jump.JumpSequencer.cancel(ship,
                net.minecraft.network.chat.Component.m_237115_("hyperdrive.msg.plot_cancelled"));
        return null;
    }

    public boolean adviseIfRouteBlocked(ServerPlayer requester, org.joml.Vector3d destination, String dimension) {
        // Without adopt, no callback is passed, so an offer found by the search is not jumped to.
        return adviseIfRouteBlocked(requester, destination, dimension, false);
    }

    /**
     * Starts a route search when the route to {@code destination} is blocked by the
     * corridor and the ship can search routes. With {@code adopt}, the offer found is
     * jumped to. Returns whether a search was started.
     */
    public boolean adviseIfRouteBlocked(ServerPlayer requester, org.joml.Vector3d destination, String dimension,
            boolean adopt) {
        if (serverLevel == null || ship == null) {
            return false;
        }
        ServerLevel destLevel = resolveDimension(dimension);
        if (destLevel == null) {
            return false;
        }
        // Every unmet precondition returns false, so the caller knows no search is running.
        if (!CoreParts.canSearchRoutes(serverLevel, ship)) {
            return false;
        }
        com.talvelix.hyperdrive.jump.JumpSequencer.RouteCheck check =
                com.talvelix.hyperdrive.jump.JumpSequencer.inspectRoute(ship, serverLevel, destLevel,
                        destination, requester);
        // A refusal for any reason other than the corridor does not start a search.
        if (!check.corridor()) {
            return false;
        }
        com.talvelix.hyperdrive.jump.RouteSearch.start(
                requester, ship, serverLevel, destLevel, destination, check.refusal(),
                adopt ? (offer -> jumpToOffer(requester, offer, dimension)) : null);
        return true;
    }

    private void beginSearch(ServerPlayer requester, org.joml.Vector3d destination, String dimension,
            net.minecraft.network.chat.Component reason) {
        // Failures here are silent. The requester has already received the refusal message.
        if (serverLevel == null || ship == null) {
            return;
        }
        ServerLevel destLevel = resolveDimension(dimension);
        if (destLevel == null) {
            return;
        }
        com.talvelix.hyperdrive.jump.RouteSearch.start(
                requester, ship, serverLevel, destLevel, destination, reason,
                offer -> jumpToOffer(requester, offer, dimension));
    }

    private void jumpToOffer(ServerPlayer requester, com.talvelix.hyperdrive.jump.RouteAdvisor.Offer offer,
            String dimension) {
        // The coordinates are floored for the message only, as the console's offer buttons show them.
        // The jump itself uses the exact doubles.
        requester.m_213846_(net.minecraft.network.chat.Component.m_237110_("hyperdrive.msg.route_adopted",
                (int) Math.floor(offer.x()), (int) Math.floor(offer.y()), (int) Math.floor(offer.z())));
        net.minecraft.network.chat.Component refusal = requestJump(
                new org.joml.Vector3d(offer.x(), offer.y(), offer.z()), requester, dimension);
        // The requester always hears the outcome: spooling on success, otherwise the refusal.
        requester.m_213846_(refusal == null
                ? net.minecraft.network.chat.Component.m_237115_("hyperdrive.msg.spooling")
                : refusal);
    }

    @Nullable
    private ServerLevel resolveDimension(String dimension) {
        // A null or empty dimension means this console's own level.
        if (dimension == null || dimension.isEmpty()) {
            return serverLevel;
        }
        // Callers check serverLevel before calling, so the lookup below never runs without one.
        net.minecraft.resources.ResourceLocation id = net.minecraft.resources.ResourceLocation.m_135820_(dimension);
        // A null id is reported as no such dimension, the same as a level the server does not
        // have.
        if (id == null) {
            return null;
        }
        return serverLevel.m_7654_().m_129880_(
                net.minecraft.resources.ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256858_, id));
    }

    /**
     * The screen's Warp Out button lands here, passed on to the sequencer.
     *
     * @return the reason the sequencer refused, to be shown on the status line;
     *         {@code null} means the wind-up begins
     */
    @Nullable
    public net.minecraft.network.chat.Component requestWarpOut(ServerPlayer requester) {
        if (serverLevel == null || ship == null) {
            return net.minecraft.network.chat.Component.m_237115_("hyperdrive.refuse.no_ship");
        }
        // The request is passed on by ship id.
        return com.talvelix.hyperdrive.jump.JumpSequencer.requestWarpOut(ship.getId(), requester);
    }

    /**
     * Whether this jump would be accepted, without spending anything. {@code null}
     * is a clear route; otherwise the reason the sequencer would refuse.
     */
    @Nullable
    public net.minecraft.network.chat.Component checkRoute(org.joml.Vector3d destination,
            String dimension, ServerPlayer requester) {
        // Runs the same checks as inspect, so nothing is spent.
        return inspect(destination, dimension, requester).refusal();
    }

    /**
     * The full route verdict; {@link #checkRoute} projects the refusal off this.
     */
    public com.talvelix.hyperdrive.jump.JumpSequencer.RouteCheck inspect(org.joml.Vector3d destination,
            String dimension, ServerPlayer requester) {
        if (serverLevel == null || ship == null) {
            // Early failures are wrapped as RouteCheck.other. They are not corridor refusals, so
            // no search follows from them.
            return com.talvelix.hyperdrive.jump.JumpSequencer.RouteCheck.other(
                    net.minecraft.network.chat.Component.m_237115_("hyperdrive.refuse.no_ship"));
        }
        ServerLevel destLevel = resolveDimension(dimension);
        if (destLevel == null) {
            return com.talvelix.hyperdrive.jump.JumpSequencer.RouteCheck.other(
                    net.minecraft.network.chat.Component.m_237110_("hyperdrive.refuse.no_such_dimension", dimension));
        }
        return com.talvelix.hyperdrive.jump.JumpSequencer.inspectRoute(ship, serverLevel, destLevel, destination,
                requester);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // The console holds no items: shift-click moves nothing.
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(Player player) {
        // A removed core closes the menu.
        if (core != null && core.m_58901_()) {
            return false;
        }
        return com.talvelix.hyperdrive.ship.Reach.holds(player, serverLevel, ship, anchorPos);
    }
}
