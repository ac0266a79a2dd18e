package com.talvelix.hyperdrive.ship;

import com.talvelix.hyperdrive.block.BoosterBlock;
import com.talvelix.hyperdrive.blockentity.DistributorBlockEntity;
import com.talvelix.hyperdrive.jump.JumpSequencer;
import com.talvelix.hyperdrive.network.PacketHandler;
import com.talvelix.hyperdrive.network.ThrusterPacket;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;
import org.joml.AxisAngle4d;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.joml.primitives.AABBic;
import org.valkyrienskies.core.api.bodies.properties.BodyTransform;
import org.valkyrienskies.core.api.ships.LoadedServerShip;
import org.valkyrienskies.core.api.ships.ServerShipTransformProvider;
import org.valkyrienskies.core.api.ships.properties.ShipTransform;
import org.valkyrienskies.mod.api.ValkyrienSkies;

/**
 * 加速器の数と巡航アシスト。
 *
 * <p>Placing or removing a booster or thruster marks its ship dirty; the next server tick recounts
 * the boosters into the ship's attachment, fits the trim to the new budget, tells the distributors
 * and rescans the thrusters. While boost is on and no jump holds the ship, every tick pushes it
 * along its bow through the trim, and players nearby keep hearing the rig so its plume stays lit.
 */
public final class BoostTicker {

    /** Seconds per server tick. */
    private static final double TICK_SECONDS = 0.05;
    /** Ticks between rig updates; ThrusterRenderer forgets a rig after 100 ticks without one. */
    private static final int REFRESH_TICKS = 20;
    /** Players this close hear the rig, as JumpSequencer sends the same packet. */
    private static final double HEARING = 512.0;

    /** 印の付いた場所（船はティックで引き直す） */
    private static final Map<ServerLevel, Set<BlockPos>> DIRTY = new HashMap<>();

    private BoostTicker() {}

    /** 加速器・スラスターの設置と撤去で呼ばれる。クライアント側では何もしない */
    public static void markDirty(Level level, BlockPos pos) {
        if (level instanceof ServerLevel server) {
            DIRTY.computeIfAbsent(server, l -> new HashSet<>()).add(pos.m_7949_());
        }
    }

    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        recountDirty();
        boolean refresh = server.m_129921_() % REFRESH_TICKS == 0;
        for (ServerLevel level : server.m_129785_()) {
            String dimension = ValkyrienSkies.api().getDimensionId(level);
            for (LoadedServerShip ship : ValkyrienSkies.getShipWorld(server).getLoadedShips()) {
                if (!dimension.equals(ship.getChunkClaimDimension())) continue;
                HyperdriveAttachment state = ship.getAttachment(HyperdriveAttachment.class);
                if (state == null || !state.isBoostEnabled() || state.getBoostBlocks() <= 0) continue;
                // A jump owns the ship's transform and its plume until it lets go.
                if (JumpSequencer.isJumping(ship)) continue;
                cruise(level, ship, state);
                if (refresh) announce(level, ship, state);
            }
        }
    }

    /** 加速をONにした船の噴射を近くのプレイヤーへ知らせる */
    public static void announce(ServerLevel level, LoadedServerShip ship, HyperdriveAttachment state) {
        send(level, ship, state.getBoostBlocks());
    }

    /**
     * Boost off: the cruise assist lets go of the ship and nearby plumes go out (a rig with no
     * boost blocks draws no cruise heat).
     */
    public static void silence(ServerLevel level, LoadedServerShip ship, HyperdriveAttachment state) {
        // Outside a jump the only provider on the ship can be the assist's.
        if (!JumpSequencer.isJumping(ship)) ship.setTransformProvider(null);
        send(level, ship, 0);
    }

    private static void recountDirty() {
        if (DIRTY.isEmpty()) return;
        Map<ServerLevel, Set<BlockPos>> marked = new HashMap<>(DIRTY);
        DIRTY.clear();
        marked.forEach((level, spots) -> {
            Set<Long> seen = new HashSet<>();
            for (BlockPos pos : spots) {
                LoadedServerShip ship = Ships.managing(level, pos);
                // Blocks ashore have no ship; several marks on one ship count it once.
                if (ship == null || !seen.add(ship.getId())) continue;
                // 読めない柱があれば数えたことにせず、次のティックでやり直す
                if (!recount(level, ship)) markDirty(level, pos);
            }
        });
    }

    /** @return false when unreadable columns left the booster count unknown */
    private static boolean recount(ServerLevel level, LoadedServerShip ship) {
        Thrusters.rescan(level, ship);
        // The count lives in the attachment, which only a ship with a core has.
        HyperdriveAttachment state = HyperdriveCore.install(level, ship);
        if (state == null) return true;
        ShipScan.Partial<Integer> count = countBoosters(level, ship);
        if (count.partial()) return false;
        int blocks = count.value();
        state.setBoostBlocks(blocks);
        // 加速器が減れば配分を新しい予算に収める
        Trim fitted = state.getTrim().fitTo(blocks);
        state.setTrim(fitted);
        DistributorBlockEntity.onTrimChanged(level, ship.getId(), fitted, blocks);
        boolean on = blocks > 0 && state.isBoostEnabled();
        DistributorBlockEntity.onBoostChanged(level, ship.getId(), on);
        if (on) {
            announce(level, ship, state);
        } else if (state.isBoostEnabled()) {
            silence(level, ship, state);
        }
        return true;
    }

    private static ShipScan.Partial<Integer> countBoosters(ServerLevel level, LoadedServerShip ship) {
        AABBic box = ship.getShipAABB();
        if (box == null) return new ShipScan.Partial<>(0, false);
        int count = 0;
        boolean partial = false;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = box.minX(); x <= box.maxX(); x++) {
            for (int z = box.minZ(); z <= box.maxZ(); z++) {
                if (!ShipScan.readable(level, x, z)) { partial = true; continue; }
                for (int y = box.minY(); y <= box.maxY(); y++) {
                    cursor.m_122178_(x, y, z);
                    if (level.m_8055_(cursor).m_60734_() instanceof BoosterBlock) count++;
                }
            }
        }
        return new ShipScan.Partial<>(count, partial);
    }

    /**
     * 巡航アシスト。The cruise trim stretches the speed scale the assist fades on, the accel trim
     * scales the push below it and the brake trim the pull above it (at most maxAssist).
     */
    private static void cruise(ServerLevel level, LoadedServerShip ship, HyperdriveAttachment state) {
        Vector3d forward = ShipHeading.forward(level, ship);
        if (forward == null) return;
        Vector3dc velocity = ship.getVelocity();
        Trim trim = state.getTrim();
        int blocks = state.getBoostBlocks();
        double mass = ship.getInertiaData().getShipMass();
        double push = Boost.assist(velocity.dot(forward) / trim.cruiseFactor(), blocks, mass);
        if (push > 0.0) {
            push *= trim.accelFactor();
        } else if (push < 0.0) {
            push = Math.max(push, -Boost.maxAssist(blocks, mass)) * trim.brakeFactor();
        }
        if (push == 0.0) return;
        ship.setTransformProvider(new Assist(new Vector3d(forward).mul(push * TICK_SECONDS).add(velocity)));
    }

    private static void send(ServerLevel level, LoadedServerShip ship, int boostBlocks) {
        List<Thrusters.Thruster> thrusters = Thrusters.find(level, ship);
        if (thrusters.isEmpty()) return;
        List<BlockPos> positions = thrusters.stream().map(Thrusters.Thruster::pos).toList();
        // The rig's direction comes from the first thruster, as JumpSequencer sends it.
        ThrusterPacket packet = new ThrusterPacket(ship.getId(), thrusters.get(0).facing().m_122411_(),
                positions, boostBlocks, (float) ship.getInertiaData().getShipMass());
        Vector3dc at = ship.getTransform().getPosition();
        for (ServerPlayer p : level.m_6907_()) {
            if (p.m_20275_(at.x(), at.y(), at.z()) > HEARING * HEARING) continue;
            PacketHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), packet);
        }
    }

    /**
     * One server tick's assist, handed to the physics side once; spent, it leaves the ship to the
     * physics engine. The ship keeps its rotation and the spin of its last step.
     */
    private static final class Assist implements ServerShipTransformProvider {

        private volatile Vector3dc velocity;

        Assist(Vector3dc velocity) {
            this.velocity = velocity;
        }

        @Nullable
        @Override
        public NextTransformAndVelocityData provideNextTransformAndVelocity(
            ShipTransform prev, ShipTransform curr) {
            Vector3dc v = velocity;
            if (v == null) return null;
            velocity = null;
            BodyTransform next = curr.toBuilder()
                .position(new Vector3d(curr.getPosition())
                    .fma(HyperdriveTransformProvider.PHYS_TICK_SECONDS, v))
                .build();
            return new NextTransformAndVelocityData(next, v, spin(prev, curr));
        }

        private static Vector3d spin(ShipTransform prev, ShipTransform curr) {
            Quaterniond turn = new Quaterniond(curr.getRotation())
                .mul(new Quaterniond(prev.getRotation()).conjugate());
            // The shorter way round, so a small turn never reads as almost a full one.
            if (turn.w < 0.0) turn.set(-turn.x, -turn.y, -turn.z, -turn.w);
            AxisAngle4d step = new AxisAngle4d(turn);
            return new Vector3d(step.x, step.y, step.z)
                .mul(step.angle / HyperdriveTransformProvider.PHYS_TICK_SECONDS);
        }
    }
}
