/*
 * Keeps a static list of placement searches and drives them from the server tick until each finds
 * a candidate, runs out, times out or is dropped. start builds every ring of candidate points up
 * front and tells the requester a search is running. Each tick, advance resumes a job at its saved
 * ring and index. It forces that ring's corridor chunks, waits for them, then tests candidates
 * with submerged and JumpSequencer.checkRoute until the time budget is spent. finish logs the
 * outcome, sends the final packet and passes any offer to onFound, and the tick loop then releases
 * the job's chunks and removes it.
 */
package com.talvelix.hyperdrive.jump;

import com.talvelix.hyperdrive.HyperdriveMod;
import com.talvelix.hyperdrive.network.PacketHandler;
import com.talvelix.hyperdrive.network.RouteAdvicePacket;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.valkyrienskies.core.api.ships.LoadedServerShip;

/**
 * Server-side alternative-destination placement search.
 *
 * <p>Candidates are probed ring by ring around the wanted point. One ring's corridor chunks are held
 * while its candidates are validated. Work per tick is bounded, except for a bounded wait on a ring's
 * corridor chunks.</p>
 */
public final class RouteSearch {
    /**
     * Radii grow by the ring step up to this distance from the wanted point.
     */
    private static final double RADIUS = 200.0;
    /**
     * Total ticks a job may live, waiting included.
     */
    private static final int DEADLINE_TICKS = 1200;
    private static final long TICK_BUDGET_NANOS = 4_000_000L;
    /**
     * Ticks a ring may wait for its forced chunks before it is skipped.
     */
    private static final int CHUNK_WAIT_TICKS = 60;
    /**
     * Distance behind a candidate, on the line from the ship, where its approach corridor starts.
     */
    private static final double ARRIVAL_SPAN = 160.0;
    private static final double CLEARANCE = 6.0;
    private static final double FLUID_STEP = 2.0;
    private static final int CHUNK_PURPOSE = 1;
    /**
     * Cap on the running total of corridor chunks requested over all rings of one job.
     */
    private static final int MAX_SEARCH_CHUNKS = 320;
    /**
     * Vertical margin kept from the bottom of the destination level, and from the top when
     * f_63856_() holds.
     */
    private static final int BEDROCK = 5;

    private RouteSearch() {
    }

    /**
     * Only start adds jobs. Before removing a job, cancel, clear and the tick loop each release
     * the chunks it holds.
     */
    private static final List<Job> JOBS = new ArrayList<>();

    private static final class Job {
        final ServerPlayer requester;
        final LoadedServerShip ship;
        final ServerLevel from;
        final ServerLevel dest;
        final Vector3dc wanted;
        final Component reason;
        final List<List<Vector3d>> rings;
        final @Nullable Consumer<RouteAdvisor.Offer> onFound;
        /**
         * ring and index form the resume point: the ring in progress and the next candidate within
         * it.
         */
        int ring;
        int index;
        int ticks;
        /**
         * waited counts ticks spent waiting on the current ring's chunks and restarts at 0 with
         * each new request.
         */
        int waited;
        /**
         * Non-null only while the current ring's chunks are held.
         */
        ForcedChunks forced;
        int probed;
        /**
         * Running count checked against MAX_SEARCH_CHUNKS; it is never lowered when chunks are
         * released.
         */
        int chunks;
        Component lastRefusal = Component.m_237119_();

        Job(ServerPlayer requester, LoadedServerShip ship, ServerLevel from, ServerLevel dest,
            Vector3dc wanted, Component reason, List<List<Vector3d>> rings,
            @Nullable Consumer<RouteAdvisor.Offer> onFound) {
            this.requester = requester;
            this.ship = ship;
            this.from = from;
            this.dest = dest;
            this.wanted = wanted;
            this.reason = reason;
            this.rings = rings;
            this.onFound = onFound;
        }
    }

    /** Start one cancellable, amortised search for the requester's rejected crossing. */
    public static void start(ServerPlayer requester, LoadedServerShip ship, ServerLevel from,
                             ServerLevel dest, Vector3dc wanted, Component reason) {
        start(requester, ship, from, dest, wanted, reason, null);
    }

    /** Like the other overload; {@code onFound} also receives the offer when one is found. */
    public static void start(ServerPlayer requester, LoadedServerShip ship, ServerLevel from,
                             ServerLevel dest, Vector3dc wanted, Component reason,
                             @Nullable Consumer<RouteAdvisor.Offer> onFound) {
        // Cancelling first leaves at most one job per requester and frees the old job's chunks
        // before the new one asks for its own.
        cancel(requester);
        List<List<Vector3d>> rings = rings(ship, dest, wanted);
        // When no candidate fits the vertical limits, the requester gets a not-searching packet at
        // once and no job is queued.
        if (rings.isEmpty()) {
            send(requester, reason, false, null);
            return;
        }
        JOBS.add(new Job(requester, ship, from, dest, wanted, reason, rings, onFound));
        send(requester, reason, true, null);
    }

    /** Immediately cancel a requester's prior search and release its corridor tickets. */
    public static void cancel(ServerPlayer requester) {
        // Jobs match by equal m_20148_() values, not by object identity.
        JOBS.removeIf(job -> {
            if (!job.requester.m_20148_().equals(requester.m_20148_())) {
                return false;
            }
            releaseChunks(job);
            return true;
        });
    }

    /** Cancel all searches and release their chunks. */
    public static void clear() {
        for (Job job : JOBS) {
            releaseChunks(job);
        }
        JOBS.clear();
    }

    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || JOBS.isEmpty()) {
            return;
        }
        Iterator<Job> jobs = JOBS.iterator();
        while (jobs.hasNext()) {
            Job job = jobs.next();
            // finish, and with it onFound, runs inside this iteration. Changing JOBS from there
            // other than through this iterator makes the ArrayList iterator throw
            // ConcurrentModificationException.
            if (advance(job)) {
                releaseChunks(job);
                jobs.remove();
            }
        }
    }

    /** @return {@code true} when the search has completed, cancelled, timed out or been discarded. */
    private static boolean advance(Job job) {
        // This exit skips finish, so no final packet is sent and onFound is not called.
        if (job.requester.m_9232_()) {
            return true;
        }
        // ticks grows on every call, including calls that only wait for chunks.
        if (++job.ticks > DEADLINE_TICKS) {
            finish(job, null, "時間切れ");
            return true;
        }
        long deadline = System.nanoTime() + TICK_BUDGET_NANOS;
        while (job.ring < job.rings.size()) {
            List<Vector3d> ring = job.rings.get(job.ring);
            if (job.forced == null) {
                // The cap is checked before each new ring request, using the total requested so
                // far.
                if (job.chunks >= MAX_SEARCH_CHUNKS) {
                    finish(job, null, "確保の上限に達した");
                    return true;
                }
                job.forced = requestChunks(job, ring);
                job.waited = 0;
                // A null from ForcedChunks.force ends the whole search, not just this ring.
                if (job.forced == null) {
                    finish(job, null, "確保できる範囲を超えた");
                    return true;
                }
            }
            // While chunks are incomplete the job waits one tick at a time. After 60 waits the
            // ring is released and skipped, and the next ring is requested in the same tick.
            if (!job.forced.isComplete()) {
                job.forced.tick();
                if (++job.waited <= CHUNK_WAIT_TICKS) {
                    return false;
                }
                nextRing(job);
                continue;
            }
            while (job.index < ring.size()) {
                // index advances before the probe, so a job that stops on the time budget resumes
                // with the next candidate.
                Vector3d candidate = ring.get(job.index++);
                job.probed++;
                // Submerged candidates skip both checkRoute and the budget check below.
                if (submerged(job, candidate)) {
                    continue;
                }
                Component refusal = JumpSequencer.checkRoute(job.ship, job.from, job.dest, candidate, job.requester);
                if (refusal == null) {
                    // The offer carries the candidate position and a description of its offset
                    // from the wanted point.
                    finish(job, new RouteAdvisor.Offer(candidate.x, candidate.y, candidate.z,
                            RouteAdvisor.describe(new Vector3d(candidate).sub(job.wanted))), "発見");
                    return true;
                }
                job.lastRefusal = refusal;
                // The held chunks stay forced across ticks, so the next call continues at index
                // without requesting them again.
                if (System.nanoTime() >= deadline) {
                    return false;
                }
            }
            // Every candidate in this ring was refused, so its chunks are released and the next
            // ring starts in this same tick.
            nextRing(job);
        }
        finish(job, null, "候補を使い切った");
        return true;
    }

    /** True when any sample of the hull at {@code position}, taken every two blocks, holds fluid. */
    private static boolean submerged(Job job, Vector3dc position) {
        // The relative box, shifted to the candidate, is sampled from its minimum corner in steps
        // of 2. A far face is reached only when the extent is a multiple of 2, so X from 10 to 15
        // samples 10, 12 and 14.
        AABB footprint = JumpValidator.relativeBox(job.ship).m_82386_(position.x(), position.y(), position.z());
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (double x = footprint.f_82288_; x <= footprint.f_82291_; x += FLUID_STEP) {
            for (double y = footprint.f_82289_; y <= footprint.f_82292_; y += FLUID_STEP) {
                for (double z = footprint.f_82290_; z <= footprint.f_82293_; z += FLUID_STEP) {
                    cursor.m_122178_((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
                    // The first sample whose m_6425_ result gives false from m_76178_() ends the
                    // scan.
                    if (!job.dest.m_6425_(cursor).m_76178_()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static void nextRing(Job job) {
        releaseChunks(job);
        job.ring++;
        job.index = 0;
    }

    private static void finish(Job job, @Nullable RouteAdvisor.Offer offer, String outcome) {
        HyperdriveMod.LOGGER.info("代替案の探索: {} ({} 件試した / {} チャンク確保 / 最後の理由: {})",
                outcome, job.probed, job.chunks, job.lastRefusal.getString().isEmpty()
                        ? "なし" : job.lastRefusal.getString());
        // The final packet always has searching false, with the offer when one was found and an
        // empty list otherwise.
        send(job.requester, job.reason, false, offer);
        if (offer != null && job.onFound != null) {
            job.onFound.accept(offer);
        }
    }

    /** Force the approach corridors of one ring's candidates, within the remaining total cap. */
    private static @Nullable ForcedChunks requestChunks(Job job, List<Vector3d> ring) {
        AABB relative = JumpValidator.relativeBox(job.ship);
        Vector3dc origin = job.ship.getTransform().getPositionInWorld();
        Set<ChunkPos> chunks = new LinkedHashSet<>();
        for (Vector3d candidate : ring) {
            // The remaining cap is checked before each corridor is added, so the last corridor can
            // push the total over it. With 300 already used and a first corridor of 35 chunks, the
            // loop stops after that corridor, the total becomes 335, and the next ring's cap check
            // ends the search.
            if (chunks.size() >= MAX_SEARCH_CHUNKS - job.chunks) {
                break;
            }
            // The corridor runs to the candidate from a point 160 blocks back toward the ship's
            // current position. For example, origin (0, 64, 0) and candidate (300, 64, 0) give an
            // approach from (140, 64, 0).
            Vector3d approach = new Vector3d(candidate).sub(origin);
            // A candidate at the ship's own position has no approach direction and gets no corridor.
            if (approach.lengthSquared() < 1.0e-6) {
                continue;
            }
            approach.normalize().mul(-ARRIVAL_SPAN).add(candidate);
            chunks.addAll(JumpValidator.corridorChunks(relative, approach, candidate, CLEARANCE));
        }
        // The set merges chunks shared by candidates of this ring, and its size is added to the
        // total before forcing.
        job.chunks += chunks.size();
        return ForcedChunks.force(job.dest, job.ship.getId(), chunks, false, CHUNK_PURPOSE);
    }

    private static void releaseChunks(Job job) {
        if (job.forced != null) {
            job.forced.release();
            job.forced = null;
        }
    }

    private static void send(ServerPlayer requester, Component refusal, boolean searching,
                             RouteAdvisor.@Nullable Offer offer) {
        PacketHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> requester),
                new RouteAdvicePacket(refusal, searching, offer == null ? List.of() : List.of(offer)));
    }

    /** Candidate rings around the requested point, each ring ordered by direction preference. */
    private static List<List<Vector3d>> rings(LoadedServerShip ship, ServerLevel dest, Vector3dc wanted) {
        AABB relative = JumpValidator.relativeBox(ship);
        // The step is the larger of m_82376_() and m_82362_() plus 6, at least 8. Values 20 and 12
        // give 26, so radii run 26, 52 and on to 182: seven rings of up to nine points.
        double step = Math.max(Math.max(relative.m_82376_(), relative.m_82362_()) + 6.0, 8.0);
        double half = relative.m_82376_() * 0.5 + 2.0;
        // Candidate centres must stay half of m_82376_() plus 2 inside the height range, after
        // BEDROCK is taken off the bottom and, when f_63856_() holds, off the top.
        double ceiling = dest.m_141937_() + dest.m_143344_();
        if (dest.m_6042_().f_63856_()) {
            ceiling -= BEDROCK;
        }
        double maxY = ceiling - half;
        double minY = dest.m_141937_() + BEDROCK + half;

        Vector3dc origin = ship.getTransform().getPositionInWorld();
        // forward is the horizontal direction from the ship toward the wanted point. When both
        // share X and Z it defaults to +X.
        Vector3d forward = new Vector3d(wanted.x() - origin.x(), 0.0, wanted.z() - origin.z());
        if (forward.lengthSquared() < 1.0e-6) {
            forward.set(1.0, 0.0, 0.0);
        } else {
            forward.normalize();
        }
        Vector3d right = new Vector3d(-forward.z, 0.0, forward.x);
        // List order is the preference within each ring: up, back, both sides, the raised side
        // diagonals, raised back, forward, then down. The diagonals are normalised so that they
        // sit at the ring radius.
        List<Vector3d> directions = List.of(
                new Vector3d(0.0, 1.0, 0.0),
                new Vector3d(forward).mul(-1.0),
                new Vector3d(right),
                new Vector3d(right).mul(-1.0),
                new Vector3d(right).add(0.0, 1.0, 0.0).normalize(),
                new Vector3d(right).mul(-1.0).add(0.0, 1.0, 0.0).normalize(),
                new Vector3d(forward).mul(-1.0).add(0.0, 1.0, 0.0).normalize(),
                new Vector3d(forward),
                new Vector3d(0.0, -1.0, 0.0));
        List<List<Vector3d>> out = new ArrayList<>();
        int total = 0;
        for (double radius = step; radius <= RADIUS; radius += step) {
            List<Vector3d> ring = new ArrayList<>();
            for (Vector3dc direction : directions) {
                Vector3d at = new Vector3d(direction).mul(radius).add(wanted);
                // Points outside the vertical limits are dropped, and an empty ring is not added,
                // so a ring's position in the list need not match its radius.
                if (at.y < minY || at.y > maxY) {
                    continue;
                }
                ring.add(at);
            }
            if (!ring.isEmpty()) {
                out.add(ring);
                total += ring.size();
            }
        }
        HyperdriveMod.LOGGER.debug("代替案の探索を開始: {} 件 / {} 輪 (刻み {} / 半径 {} / 高さ {}\u301c{})",
                total, out.size(), String.format("%.0f", step), String.format("%.0f", RADIUS),
                (int) minY, (int) maxY);
        return out;
    }
}
