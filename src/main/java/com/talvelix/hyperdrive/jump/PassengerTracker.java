/*
 * Records the entities around a ship as positions in the ship's own frame, and after the ship
 * moves or changes dimension puts them back at the same spot relative to the ship. snapshot,
 * snapshotAllPlayers and snapshotRiders look in the ship's world bounding box grown by a margin
 * and convert world positions with the ship's world-to-model matrix. carry, holdAboard,
 * recoverStrays and carryAcross convert those stored positions back to world coordinates with the
 * new transform. The records hold live entity references, so a list taken before a jump is passed
 * to these methods afterwards, and carryAcross returns a new list because a dimension change can
 * hand back a different entity object.
 */
package com.talvelix.hyperdrive.jump;

import com.talvelix.hyperdrive.HyperdriveMod;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.ITeleporter;

import org.joml.Matrix4dc;
import org.joml.Vector3d;
import org.valkyrienskies.core.api.ships.LoadedServerShip;
import org.valkyrienskies.mod.api.ValkyrienSkies;
import org.valkyrienskies.mod.common.entity.handling.VSEntityManager;
import org.valkyrienskies.mod.common.util.IEntityDraggingInformationProvider;

/**
 * 船の周りにいる乗員を船ローカル座標で記録し、跳躍後の船の位置へ追従させる。
 */
public final class PassengerTracker {

    /**
     * Static helpers only; no instances are made.
     */
    private PassengerTracker() {}

    /** 収集箱の余白 */
    private static final double PICKUP_MARGIN = 3.0;

    /** 船ローカルのずれがこれを超えたときだけログに残す */
    private static final double DRIFT_LOG_FLOOR = 6.0;

    /**
     * Tests the entity's position point, not its whole bounding box, against the box; callers
     * apply it after the level query so only entities whose position lies inside are kept.
     */
    private static boolean positionInside(AABB box, Entity e) {
        return box.m_82393_(e.m_20185_(), e.m_20186_(), e.m_20189_());
    }

    /** {@link #snapshot} が取り込んだ1体分の内容。位置は船ローカル座標 */
    public record PassengerSnapshot(Entity entity, Vector3d posInShip, float yRot, float xRot) {}

    /**
     * 収集箱の中にいる乗員を記録する。座席・乗り物に乗っているもの・シップヤードのエンティティは除く。
     */
    public static List<PassengerSnapshot> snapshot(ServerLevel level, LoadedServerShip ship) {
        // The ship's world bounds grown by PICKUP_MARGIN, so entities standing just off the hull
        // are still picked up.
        AABB pickupBox = ValkyrienSkies.toMinecraft(ship.getWorldAABB()).m_82400_(PICKUP_MARGIN);
        // The world-to-ship matrix; stored positions are ship-local so they stay valid whatever
        // position and rotation the ship has later.
        Matrix4dc shipToWorldInv = ship.getTransform().getToModel();
        List<PassengerSnapshot> result = new ArrayList<>();
        int skipAttached = 0;
        int skipSeat = 0;
        int skipShipyard = 0;

        // The query accepts everything so that each exclusion below can be counted; checks run in
        // order and an entity is counted only under the first reason that matches.
        for (Entity e : level.m_6249_((Entity) null, pickupBox, x -> true)) {
            if (!positionInside(pickupBox, e)) {
                continue;
            }
            if (ValkyrienSkies.api().isShipMountingEntity(e)) {
                skipSeat++;
                continue;
            }
            if (e.m_20159_()) {
                skipAttached++;
                continue;
            }
            if (VSEntityManager.isShipyardEntity(e)) {
                skipShipyard++;
                continue;
            }
            // A fresh vector is passed because transformPosition writes its result into its
            // argument.
            Vector3d pos = shipToWorldInv.transformPosition(new Vector3d(e.m_20185_(), e.m_20186_(), e.m_20189_()));
            result.add(new PassengerSnapshot(e, pos, e.m_146908_(), e.m_146909_()));
        }
        HyperdriveMod.LOGGER.debug("乗員の記録: 船 #{} -> {} 体 (除外: 乗り物に乗っている {}, 座席 {}, シップヤード {}) 範囲={}",
                ship.getId(), result.size(), skipAttached, skipSeat, skipShipyard, pickupBox);
        return result;
    }

    /**
     * 新しい位置・向きの船に乗員を追従させる。ずれが {@code dragMargin} を超えたものだけ置き直す。
     */
    public static void carry(List<PassengerSnapshot> snapshots, Matrix4dc newShipToWorld, LoadedServerShip newShip, double dragMargin) {
        for (PassengerSnapshot s : snapshots) {
            Entity e = s.entity();
            if (!e.m_6084_()) {
                continue;
            }
            // posInShip is copied because transformPosition overwrites its argument; without the
            // copy the snapshot would hold world coordinates after the first call and any later
            // call would place the entity wrongly.
            Vector3d desiredWorld = newShipToWorld.transformPosition(new Vector3d(s.posInShip()));
            double drift = desiredWorld.distance(e.m_20185_(), e.m_20186_(), e.m_20189_());
            // 置き直しの有無にかかわらず、先に船へ引きずらせる
            if (e instanceof IEntityDraggingInformationProvider prov) {
                prov.vs$dragImmediately(newShip);
            }
            // Small drift is left alone: with dragMargin 2 and drift 1.5 the entity is only
            // dragged, and at drift 3 it is also moved.
            if (drift <= dragMargin) {
                continue;
            }
            // The old position is formatted before the move so the log shows where the entity came
            // from.
            String fmt = String.format("(%.1f, %.1f, %.1f)", e.m_20185_(), e.m_20186_(), e.m_20189_());
            e.m_6021_(desiredWorld.x, desiredWorld.y, desiredWorld.z);
            HyperdriveMod.LOGGER.debug("  [乗員の追従] 船 #{} {} を移動 {} -> ({}, {}, {}) ズレ={}",
                    newShip.getId(), e.m_7755_().getString(),
                    fmt,
                    String.format("%.1f", desiredWorld.x),
                    String.format("%.1f", desiredWorld.y),
                    String.format("%.1f", desiredWorld.z),
                    String.format("%.2f", drift));
        }
    }

    /**
     * 船と同じ次元にいて乗り物に乗っていない乗員を、記録した船ローカル位置へ置き直し、速度と落下距離を消す。
     */
    public static void holdAboard(List<PassengerSnapshot> snapshots, LoadedServerShip ship) {
        // Both matrices come from the ship's current transform, so this can be called repeatedly
        // while the ship moves.
        Matrix4dc shipToWorld = ship.getTransform().getToWorld();
        Matrix4dc worldToShip = ship.getTransform().getToModel();
        for (PassengerSnapshot s : snapshots) {
            Entity e = s.entity();
            // Riders are left to their vehicle, and entities in another dimension are left for the
            // cross-dimension path.
            if (!e.m_6084_() || !inShipDimension(e, ship) || e.m_20159_()) {
                continue;
            }
            Vector3d worldPos = shipToWorld.transformPosition(new Vector3d(s.posInShip()));
            // Drift is measured in ship-local space, so it ignores the ship's own motion; a
            // passenger recorded at (2, 0, 0) and now at (10, 0, 0) in ship space has drift length
            // 8, above DRIFT_LOG_FLOOR, and is logged.
            Vector3d driftInShip = worldToShip.transformPosition(new Vector3d(e.m_20185_(), e.m_20186_(), e.m_20189_()))
                    .sub(s.posInShip());
            if (driftInShip.length() > DRIFT_LOG_FLOOR) {
                HyperdriveMod.LOGGER.debug("  [乗員の追従] 船 #{} {} 船ローカルのずれ=({}, {}, {})",
                        ship.getId(), e.m_7755_().getString(),
                        String.format("%+.2f", driftInShip.x),
                        String.format("%+.2f", driftInShip.y),
                        String.format("%+.2f", driftInShip.z));
            }
            // Unlike carry, the entity is placed on every call whatever its drift; drift only
            // decides logging.
            place(e, worldPos);
            // Velocity is zeroed so the entity does not keep moving away from the spot it was just
            // put on.
            e.m_20334_(0, 0, 0);
            // 溜まった落下距離で落下ダメージを受けないように
            e.f_19789_ = 0.0f;
        }
    }

    /**
     * プレイヤーは接続経由で向きを保ったまま位置を合わせ、それ以外はそのまま移動させる。
     */
    private static void place(Entity e, Vector3d worldPos) {
        if (e instanceof ServerPlayer player) {
            // Players are moved through their connection with their current yaw and pitch, so the
            // view direction is kept.
            player.f_8906_.m_9774_(worldPos.x, worldPos.y, worldPos.z, player.m_146908_(), player.m_146909_());
        } else {
            e.m_6021_(worldPos.x, worldPos.y, worldPos.z);
        }
    }

    /**
     * 収集箱の中にいるプレイヤーを船ローカル座標で記録する。
     */
    public static List<PassengerSnapshot> snapshotAllPlayers(ServerLevel level, LoadedServerShip ship) {
        AABB pickupBox = ValkyrienSkies.toMinecraft(ship.getWorldAABB()).m_82400_(PICKUP_MARGIN);
        Matrix4dc shipToWorldInv = ship.getTransform().getToModel();
        List<PassengerSnapshot> players = new ArrayList<>();
        // Unlike snapshot, only players are taken, and seated, riding or shipyard players are not
        // excluded.
        for (Entity e : level.m_6249_((Entity) null, pickupBox, x -> x instanceof ServerPlayer)) {
            if (!positionInside(pickupBox, e)) {
                continue;
            }
            Vector3d pos = shipToWorldInv.transformPosition(new Vector3d(e.m_20185_(), e.m_20186_(), e.m_20189_()));
            players.add(new PassengerSnapshot(e, pos, e.m_146908_(), e.m_146909_()));
        }
        return players;
    }

    /**
     * 乗員名簿を更新する。収集箱に今いるプレイヤーを優先し、以前の名簿から生きていて除去されていないプレイヤーを加える。
     */
    public static List<PassengerSnapshot> refreshTrackedPlayers(ServerLevel level, LoadedServerShip ship, List<PassengerSnapshot> tracked) {
        // Keyed by UUID so a player appears once; insertion order puts players now in the box
        // first, then earlier tracked ones.
        Map<UUID, PassengerSnapshot> players = new LinkedHashMap<>();
        for (PassengerSnapshot s : snapshotAllPlayers(level, ship)) {
            players.put(s.entity().m_20148_(), s);
        }
        // A null list is treated like an empty one: only players now in the box are returned.
        if (tracked != null) {
            for (PassengerSnapshot s : tracked) {
                Entity e = s.entity();
                if (e instanceof ServerPlayer && e.m_6084_() && !e.m_213877_()) {
                    // putIfAbsent keeps the fresh snapshot for a player in both lists; a player
                    // who left the box keeps the old local position. With tracked A, B and the box
                    // holding B, C, the result is B (new), C (new), A (old).
                    players.putIfAbsent(e.m_20148_(), s);
                }
            }
        }
        return new ArrayList<>(players.values());
    }

    private static boolean inShipDimension(Entity e, LoadedServerShip ship) {
        // Compares the Valkyrie Skies dimension id of the entity's level with the dimension the
        // ship claims its chunks in.
        return ValkyrienSkies.api().getDimensionId(e.m_9236_()).equals(ship.getChunkClaimDimension());
    }

    /**
     * 生きている乗員の落下距離をゼロへ戻す。
     */
    public static void clearFallDistance(List<PassengerSnapshot> passengers) {
        for (PassengerSnapshot s : passengers) {
            Entity e = s.entity();
            // Null entries and entities that fail the alive check are skipped.
            if (e != null && e.m_6084_()) {
                e.f_19789_ = 0.0F;
            }
        }
    }

    /**
     * 生きている乗員が全員、船と同じ次元で船の近くにいれば true。空リストも true。
     */
    public static boolean allNear(List<PassengerSnapshot> passengers, LoadedServerShip newShip, double radius) {
        // An empty list counts as all near, so a ship with no passengers never waits here.
        if (passengers.isEmpty()) {
            return true;
        }
        AABB box = ValkyrienSkies.toMinecraft(newShip.getWorldAABB()).m_82400_(radius);
        for (PassengerSnapshot s : passengers) {
            Entity e = s.entity();
            // Entities that fail the alive check are ignored; any other passenger in another
            // dimension or outside the ship bounds grown by radius makes the result false at once.
            if (e.m_6084_() && (!inShipDimension(e, newShip) || !box.m_82393_(e.m_20185_(), e.m_20186_(), e.m_20189_()))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 船と同じ次元にいながら船から離れすぎた乗員を、乗り物から降ろして記録した船ローカル位置へ引き戻す。
     */
    public static void recoverStrays(List<PassengerSnapshot> passengers, LoadedServerShip newShip, double radius) {
        if (passengers.isEmpty()) {
            return;
        }
        Matrix4dc shipToWorld = newShip.getTransform().getToWorld();
        AABB box = ValkyrienSkies.toMinecraft(newShip.getWorldAABB()).m_82400_(radius);
        for (PassengerSnapshot s : passengers) {
            Entity e = s.entity();
            // Passengers in another dimension are not pulled back here.
            if (!e.m_6084_() || !inShipDimension(e, newShip)) {
                continue;
            }
            // Only passengers outside the ship bounds grown by radius are moved; those inside keep
            // their position.
            if (!box.m_82393_(e.m_20185_(), e.m_20186_(), e.m_20189_())) {
                Vector3d pos = shipToWorld.transformPosition(new Vector3d(s.posInShip()));
                // A riding passenger is dismounted first so it is placed on its own rather than
                // staying with its vehicle.
                if (e.m_20159_()) {
                    e.m_8127_();
                }
                place(e, pos);
                e.m_20334_(0, 0, 0);
                e.f_19789_ = 0.0f;
                HyperdriveMod.LOGGER.debug("  [乗員の追従] 船 #{} {} が付いて来られなかったので戻す -> ({}, {}, {})",
                        newShip.getId(), e.m_7755_().getString(),
                        String.format("%.1f", pos.x), String.format("%.1f", pos.y), String.format("%.1f", pos.z));
            }
        }
    }

    /** 収集箱の中で乗り物に乗っているプレイヤーを拾う */
    public static List<ServerPlayer> snapshotRiders(ServerLevel level, LoadedServerShip ship) {
        AABB pickupBox = ValkyrienSkies.toMinecraft(ship.getWorldAABB()).m_82400_(PICKUP_MARGIN);
        List<ServerPlayer> riders = new ArrayList<>();
        // Only players who are riding are taken: the reverse of snapshot, which skips riders.
        for (Entity e : level.m_6249_((Entity) null, pickupBox, x -> x instanceof ServerPlayer && x.m_20159_())) {
            if (!positionInside(pickupBox, e)) {
                continue;
            }
            riders.add((ServerPlayer) e);
        }
        return riders;
    }

    /**
     * 船に属する乗り物に乗っているプレイヤーを、乗り物の位置を新しい船の変換に通した場所へ合わせる。
     * 船外の乗り物ならそのままにしてログだけ残す。
     */
    public static void settleRiders(List<ServerPlayer> riders, Matrix4dc newShipToWorld) {
        for (ServerPlayer rider : riders) {
            Entity vehicle = rider.m_20202_();
            // A rider whose vehicle is gone since the snapshot is skipped.
            if (vehicle == null) {
                continue;
            }
            // A vehicle counts as aboard when it is a ship seat or a shipyard entity; only then
            // are its coordinates run through the new ship-to-world matrix.
            boolean aboard = ValkyrienSkies.api().isShipMountingEntity(vehicle) || VSEntityManager.isShipyardEntity(vehicle);
            if (aboard) {
                Vector3d mount = newShipToWorld.transformPosition(new Vector3d(vehicle.m_20185_(), vehicle.m_20186_(), vehicle.m_20189_()));
                rider.m_6034_(mount.x, mount.y, mount.z);
            }
            // Logged in both cases, so riders on vehicles outside the ship are visible in the log.
            HyperdriveMod.LOGGER.debug("  [乗員の追従] {} を転送後の船へ合わせた ({} {} 位置=({}, {}, {}))",
                    rider.m_7755_().getString(), vehicle.m_6095_().m_147048_(),
                    aboard ? "船の乗り物" : "⚠️ 船外の乗り物として素通り",
                    String.format("%.1f", rider.m_20185_()), String.format("%.1f", rider.m_20186_()), String.format("%.1f", rider.m_20189_()));
        }
    }

    /**
     * 乗員を行き先の次元へ移し、新しい船の位置に置く。移せなかったものは {@code astray} に加える。
     *
     * @return 移せた乗員の記録（作り直されたエンティティはその参照に差し替える）
     */
    public static List<PassengerSnapshot> carryAcross(List<PassengerSnapshot> snapshots, ServerLevel targetLevel, Matrix4dc newShipToWorld, Set<Entity> astray) {
        List<PassengerSnapshot> moved = new ArrayList<>();
        for (PassengerSnapshot s : snapshots) {
            Entity old = s.entity();
            // Entries already in astray are skipped, so failures from an earlier call are
            // not retried.
            if (old == null || old.m_213877_() || astray.contains(old)) {
                continue;
            }
            Vector3d worldPos = newShipToWorld.transformPosition(new Vector3d(s.posInShip()));
            // An entity already in the target level is placed without a dimension change and keeps
            // its original record.
            if (old.m_9236_() == targetLevel) {
                placeAfterDimensionChange(old, worldPos);
                moved.add(s);
                continue;
            }
            Entity dest = old.changeDimension(targetLevel, new FixedPointTeleporter(worldPos.x, worldPos.y, worldPos.z));
            // Success needs both a returned entity and that it is now in the target level;
            // anything else goes to astray.
            if (dest != null && dest.m_9236_() == targetLevel) {
                placeAfterDimensionChange(dest, worldPos);
                // A new record is built because the returned entity may be a different object; the
                // ship-local position and rotation are kept.
                moved.add(new PassengerSnapshot(dest, s.posInShip(), s.yRot(), s.xRot()));
                HyperdriveMod.LOGGER.debug("  [次元跨ぎ] {} を {} へ ({}, {}, {}){}",
                        dest.m_7755_().getString(), targetLevel.m_46472_().m_135782_(),
                        String.format("%.1f", worldPos.x), String.format("%.1f", worldPos.y), String.format("%.1f", worldPos.z),
                        dest == old ? "" : "  ※作り直された");
                continue;
            }
            // The returned entity is preferred when there is one, since that is the object now in
            // the world.
            Entity stranded = dest != null ? dest : old;
            astray.add(stranded);
            HyperdriveMod.LOGGER.warn("  [次元跨ぎ] {} を {} へ移せませんでした (いまの次元={}{})",
                    stranded.m_7755_().getString(), targetLevel.m_46472_().m_135782_(),
                    stranded.m_9236_().m_46472_().m_135782_(), dest == null ? "" : " ※置かれずに戻ってきた");
        }
        return moved;
    }

    /**
     * 範囲内にいるプレイヤー以外のエンティティを集める。
     */
    public static List<Entity> collectInPlace(ServerLevel level, AABB oldBox) {
        // Players are left out; only entities whose position lies inside the box are taken, in a
        // new list the caller owns.
        return new ArrayList<>(level.m_6249_((Entity) null, oldBox,
                e -> !(e instanceof ServerPlayer) && positionInside(oldBox, e)));
    }

    /** {@link #collectInPlace} で集めたエンティティを同じ座標のまま行き先の次元へ移し、移せた数を返す */
    public static int moveCollected(List<Entity> collected, ServerLevel targetLevel) {
        int done = 0;
        for (Entity old : collected) {
            // Entities already removed, for example through an earlier move, are skipped.
            if (old.m_213877_()) {
                continue;
            }
            // The position is read before the change and used as the target, so the entity arrives
            // at the same coordinates.
            double x = old.m_20185_();
            double y = old.m_20186_();
            double z = old.m_20189_();
            Entity dest = old.changeDimension(targetLevel, new FixedPointTeleporter(x, y, z));
            // A failed move is logged and not counted; a recreated entity still counts.
            if (dest == null) {
                HyperdriveMod.LOGGER.warn("  [シップヤード] {} を移せませんでした", old.m_6095_().m_147048_());
                continue;
            }
            done++;
            HyperdriveMod.LOGGER.debug("  [シップヤード] {} を {} へ ({}, {}, {}){}",
                    dest.m_6095_().m_147048_(), targetLevel.m_46472_().m_135782_(),
                    String.format("%.1f", x), String.format("%.1f", y), String.format("%.1f", z),
                    dest == old ? "" : "  ※作り直された");
        }
        return done;
    }

    /**
     * 次元移動の後に位置を合わせ、落下距離を消す。
     */
    private static void placeAfterDimensionChange(Entity e, Vector3d worldPos) {
        place(e, worldPos);
        e.m_183634_();
    }

    /**
     * 指定した座標へそのまま移す固定点テレポータ。速度はゼロ、向きはエンティティのまま。
     */
    private record FixedPointTeleporter(double x, double y, double z) implements ITeleporter {
        @Override
        public PortalInfo getPortalInfo(Entity entity, ServerLevel destWorld, Function<ServerLevel, PortalInfo> defaultPortalInfo) {
            // Places the entity at the fixed point with zero velocity, keeping its own yaw and
            // pitch.
            return new PortalInfo(new Vec3(x, y, z), Vec3.f_82478_, entity.m_146908_(), entity.m_146909_());
        }

        @Override
        public Entity placeEntity(Entity entity, ServerLevel currentWorld, ServerLevel destWorld, float yaw, Function<Boolean, Entity> repositionEntity) {
            // ポータルは作らず、getPortalInfo の位置へ置く
            return repositionEntity.apply(false);
        }

        @Override
        public boolean playTeleportSound(ServerPlayer player, ServerLevel sourceWorld, ServerLevel destWorld) {
            // Returning false means no teleport sound is played for players.
            return false;
        }
    }

    private static boolean shouldCarry(Entity e) {
        if (ValkyrienSkies.api().isShipMountingEntity(e) || e.m_20159_()) {
            return false;
        }
        if (VSEntityManager.isShipyardEntity(e)) {
            return false;
        }
        return true;
    }
}
