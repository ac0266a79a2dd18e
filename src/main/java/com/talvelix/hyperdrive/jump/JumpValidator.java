/*
 * Decides whether a ship may jump from one point to another. Callers take a box relative to the
 * ship's position from relativeBox, then checkCorridor tests that box swept from start to end:
 * first against other loaded ships in the swept bounds, then block by block against terrain,
 * stopping at the first ship, obstacle or unreadable chunk. Each outcome is a Verdict carrying the
 * message for the player. corridorChunks and predictedChunks give the chunk sets a route crosses.
 */
package com.talvelix.hyperdrive.jump;

import com.talvelix.hyperdrive.HyperdriveMod;
import com.talvelix.hyperdrive.ship.ShipRotations;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.joml.primitives.AABBd;
import org.joml.primitives.AABBic;
import org.valkyrienskies.core.api.ships.LoadedServerShip;
import org.valkyrienskies.core.api.ships.Ship;
import org.valkyrienskies.core.api.ships.properties.ShipTransform;
import org.valkyrienskies.mod.api.ValkyrienSkies;

/**
 * 跳躍の安否確認。経路上の他の船との重なり、地形の障害物、
 * 未ロードのチャンクを調べて起動の可否を判定する。
 */
public final class JumpValidator {

    /**
     * 経路ひとつの障害物スキャンの体積上限。これを超える経路は走査せずに拒否する。
     */
    private static final long MAX_SCAN_VOLUME = 8_000_000L;

    private JumpValidator() {}

    /**
     * 起動可否の判定と、拒否ならクライアントへ送る理由。
     * {@code chunksMissing} は未ロードのチャンクのために判定できなかったことを示す。
     */
    public record Verdict(boolean passed, boolean chunksMissing, Component reason) {
        /**
         * One shared passing verdict with an empty message; blocked and chunksMissing create a new
         * one each call.
         */
        private static final Verdict OK = new Verdict(true, false, Component.m_237119_());

        public static Verdict ok() {
            return OK;
        }

        public static Verdict blocked(Component reason) {
            return new Verdict(false, false, reason);
        }

        /** 判定できないチャンクがある。 */
        public static Verdict chunksMissing(Component reason) {
            return new Verdict(false, true, reason);
        }
    }

    /**
     * 船のワールドAABBを船の位置が原点になるよう平行移動したもの。
     */
    public static AABB relativeBox(Ship ship) {
        // The world box is shifted by minus the ship position, so adding a route point moves it
        // there; a box spanning x 95..105 on a ship at x 100 becomes -5..5.
        AABB world = ValkyrienSkies.toMinecraft(ship.getWorldAABB());
        Vector3dc pos = ship.getTransform().getPosition();
        return world.m_82386_(-pos.x(), -pos.y(), -pos.z());
    }

    /**
     * 指定した姿勢で見た外形。
     */
    public static AABB relativeBox(LoadedServerShip ship, Quaterniondc rotation) {
        ShipTransform transform = ship.getTransform();
        AABBic model = ship.getShipAABB();
        AABBd bounds;
        // With a ship-space block box, the max corner gets +1 so the last block's whole cube is
        // inside before it is turned and scaled.
        if (model != null) {
            bounds = ArrivalPath.bounds(new AABBd(model.minX(), model.minY(), model.minZ(),
                            model.maxX() + 1.0, model.maxY() + 1.0, model.maxZ() + 1.0),
                    transform.getPositionInShip(), transform.getShipToWorldScaling(), rotation);
        } else {
            // Without it, the current relative box is turned by delta = target rotation ×
            // conjugate of the normalized current rotation, the conjugate acting as the inverse,
            // so only the change of attitude is applied.
            AABB box = relativeBox(ship);
            Quaterniond delta = new Quaterniond(rotation).mul(
                    ShipRotations.normalized(transform.getRotation()).conjugate());
            bounds = ArrivalPath.bounds(new AABBd(
                            box.f_82288_, box.f_82289_, box.f_82290_,
                            box.f_82291_, box.f_82292_, box.f_82293_),
                    new Vector3d(), new Vector3d(1.0), delta);
        }
        return new AABB(bounds.minX, bounds.minY, bounds.minZ,
                bounds.maxX, bounds.maxY, bounds.maxZ);
    }

    /** {@link #relativeBox} を航路上の任意の位置へ平行移動する。 */
    public static AABB boxAt(AABB relative, Vector3dc at) {
        return relative.m_82386_(at.x(), at.y(), at.z());
    }

    /** スイープ領域 —— 出発側/到着側の両外形を包む最小箱。この中のワールドを走査対象にする。 */
    public static AABB corridorBounds(AABB relative, Vector3dc from, Vector3dc to) {
        // Union of both boxes: relative x -2..2 moved from x 0 to x 10 gives -2..12. On a diagonal
        // route it holds corners the moving box never reaches, which is why scanTerrain still runs
        // inSweep per block.
        return boxAt(relative, from).m_82367_(boxAt(relative, to));
    }

    /** 経路のスイープ領域で他の船との重なりを調べ、なければ地形を走査する。 */
    public static Verdict checkCorridor(ServerLevel level, LoadedServerShip ship,
                                         AABB relative, Vector3dc from, Vector3dc to,
                                         boolean shipAlreadyAtStart) {
        AABB start = boxAt(relative, from);

        AABB sweptBounds = corridorBounds(relative, from, to);
        // Other ships are checked first against the whole swept bounds; any hit ends the check
        // before terrain is read.
        Verdict ships = checkOtherShips(level, ship, sweptBounds);
        if (!ships.passed()) return ships;

        // travel is to minus from; a new Vector3d is used so from is left unchanged.
        return scanTerrain(level, start, new Vector3d(to).sub(from),
                sweptBounds, shipAlreadyAtStart);
    }

    /**
     * 経路上のブロックを走査する。各ブロックが移動中の船の外形と交わるかだけを解く。
     * 指定があれば出発時点ですでに外形と重なっているブロックは除外する。
     */
    private static Verdict scanTerrain(ServerLevel level, AABB start, Vector3d travel,
                                       AABB bounds, boolean ignoreStartOverlap) {
        // Volume uses rounded-up extents and is checked before any block is read: 200×200×200 =
        // 8,000,000 still passes, 201×200×200 is refused.
        long volume = (long) Math.ceil(bounds.m_82362_())
                * (long) Math.ceil(bounds.m_82376_())
                * (long) Math.ceil(bounds.m_82385_());
        if (volume > MAX_SCAN_VOLUME) {
            return Verdict.blocked(Component.m_237110_(
                    "hyperdrive.refuse.corridor_huge", volume));
        }

        // Block bounds are floored and inclusive; y is clamped to m_141937_() through m_151558_()
        // minus 1.
        int minX = Mth.m_14107_(bounds.f_82288_);
        int minY = Math.max(Mth.m_14107_(bounds.f_82289_), level.m_141937_());
        int minZ = Mth.m_14107_(bounds.f_82290_);
        int maxX = Mth.m_14107_(bounds.f_82291_);
        int maxY = Math.min(Mth.m_14107_(bounds.f_82292_), level.m_151558_() - 1);
        int maxZ = Mth.m_14107_(bounds.f_82293_);

        long started = System.nanoTime();
        int scanned = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                // Readability is looked up once per column; x >> 4 floors, so x -1 maps to chunk
                // -1.
                boolean loaded = chunkReadable(level, x >> 4, z >> 4);
                for (int y = minY; y <= maxY; y++) {
                    if (!inSweep(x, y, z, start, travel)) continue;
                    if (ignoreStartOverlap && overlaps(x, y, z, start)) continue;
                    // An unloaded column fails only once a block in it lies in the sweep, so
                    // unloaded chunks the hull never crosses are ignored; chunksMissing lets the
                    // caller tell this from an obstacle.
                    if (!loaded) {
                        return Verdict.chunksMissing(Component.m_237110_(
                                "hyperdrive.refuse.chunk_unloaded", x >> 4, z >> 4));
                    }

                    scanned++;
                    pos.m_122178_(x, y, z);
                    BlockState state = level.m_8055_(pos);
                    // A block blocks when m_60795_() is false and its m_60812_ shape is not
                    // m_83281_(); the first such block in x, z, y order is reported.
                    if (!state.m_60795_() && !state.m_60812_(level, pos).m_83281_()) {
                        HyperdriveMod.LOGGER.debug(
                                "経路の検証: {} 個目で障害物 ({} at {},{},{})",
                                scanned, state.m_60734_().m_49954_().getString(), x, y, z);
                        return Verdict.blocked(Component.m_237110_(
                                "hyperdrive.refuse.obstacle", state.m_60734_().m_49954_(), x, y, z));
                    }
                }
            }
        }

        HyperdriveMod.LOGGER.debug(
                "経路の検証: 走査 {} ブロック / 範囲 {} -> 障害物なし ({} ms)",
                scanned, volume,
                String.format("%.1f", (System.nanoTime() - started) / 1_000_000.0));
        return Verdict.ok();
    }

    /** ブロックが、始点の外形を travel だけ動かす間のどこかで外形と交わるか。 */
    private static boolean inSweep(int x, int y, int z, AABB start, Vector3d travel) {
        // Slab test on the motion parameter t in 0..1: on each axis the moving box overlaps block
        // [b, b+1) while t·d lies strictly between b - boxMax and b + 1 - boxMin, and the ranges
        // are intersected over the axes. Example: box x 0..4, d 10, block x 12 gives lower 8,
        // upper 13, t in (0.8, 1.3) clipped to (0.8, 1], so it is hit; block 20 needs t above 1.6
        // and is missed.
        double tLo = 0.0;
        double tHi = 1.0;
        double[] blockMin = {x, y, z};
        double[] boxMin = {start.f_82288_, start.f_82289_, start.f_82290_};
        double[] boxMax = {start.f_82291_, start.f_82292_, start.f_82293_};
        double[] delta = {travel.x, travel.y, travel.z};
        for (int axis = 0; axis < 3; axis++) {
            double lower = blockMin[axis] - boxMax[axis];
            double upper = blockMin[axis] + 1.0 - boxMin[axis];
            double d = delta[axis];
            if (d == 0.0) {
                // With no motion on an axis the box must already overlap there; the strict tests
                // mean touching faces do not count.
                if (lower >= 0.0 || upper <= 0.0) return false;
                continue;
            }
            double a = lower / d;
            double b = upper / d;
            // Negative d swaps which bound gives entry and which gives exit.
            if (d > 0.0) {
                tLo = Math.max(tLo, a);
                tHi = Math.min(tHi, b);
            } else {
                tLo = Math.max(tLo, b);
                tHi = Math.min(tHi, a);
            }
            if (tLo >= tHi) return false;
        }
        return true;
    }

    private static boolean overlaps(int x, int y, int z, AABB box) {
        // Strict comparisons: a block that only touches a face of the start box is not an overlap,
        // so it is still scanned when ignoreStartOverlap is set.
        return x + 1.0 > box.f_82288_ && x < box.f_82291_
                && y + 1.0 > box.f_82289_ && y < box.f_82292_
                && z + 1.0 > box.f_82290_ && z < box.f_82293_;
    }

    /** 経路沿いに船が通るチャンク集合。 */
    public static Set<ChunkPos> corridorChunks(AABB relative, Vector3dc from, Vector3dc to, double margin) {
        AABBd hull = new AABBd(relative.f_82288_, relative.f_82289_, relative.f_82290_,
                relative.f_82291_, relative.f_82292_, relative.f_82293_);
        // RouteGeometry returns packed chunk longs, which are turned into ChunkPos here.
        return chunkPositions(RouteGeometry.chunks(hull, from, to, margin));
    }

    /**
     * 流されを考慮した予測経路のチャンク集合。
     */
    public static Set<ChunkPos> predictedChunks(AABB relative, Vector3dc from, Vector3dc to,
                                                 Vector3dc drift, double margin) {
        AABBd hull = new AABBd(relative.f_82288_, relative.f_82289_, relative.f_82290_,
                relative.f_82291_, relative.f_82292_, relative.f_82293_);
        return chunkPositions(RoutePrediction.chunks(hull, from, to, drift, margin));
    }

    private static Set<ChunkPos> chunkPositions(Set<Long> packedChunks) {
        // LinkedHashSet keeps the order of the given set and drops repeats.
        Set<ChunkPos> chunks = new LinkedHashSet<>();
        for (long packed : packedChunks) chunks.add(new ChunkPos(packed));
        return chunks;
    }

    private static boolean chunkReadable(ServerLevel level, int chunkX, int chunkZ) {
        return level.m_7726_().m_7131_(chunkX, chunkZ) != null;
    }

    private static Verdict checkOtherShips(ServerLevel level, LoadedServerShip self, AABB box) {
        // The query is limited to this level's dimension id; the moving ship lies in the box
        // itself, so only a different id blocks, and the first one found is reported with its
        // position to one decimal.
        Iterable<LoadedServerShip> intersecting = ValkyrienSkies.getShipWorld(level.m_7654_())
                .getLoadedShips()
                .getIntersecting(ValkyrienSkies.toJOML(box), ValkyrienSkies.api().getDimensionId(level));
        for (LoadedServerShip other : intersecting) {
            if (other.getId() != self.getId()) {
                Vector3dc pos = other.getTransform().getPosition();
                return Verdict.blocked(Component.m_237110_("hyperdrive.refuse.other_ship", other.getId(),
                        String.format("%.1f", pos.x()), String.format("%.1f", pos.y()), String.format("%.1f", pos.z())));
            }
        }
        return Verdict.ok();
    }
}
