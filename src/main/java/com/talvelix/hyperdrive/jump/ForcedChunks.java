/*
 * Keeps a set of chunks loaded for one ship and purpose by handing a chunk backend to a
 * ChunkLoadQueue, which works through the wanted chunks within a time budget per tick. force
 * builds the object with an owner key made from the ship id, the ticking flag and the purpose,
 * seeds the queue and runs one tick at once. The caller must then call tick every server tick, can
 * swap the wanted set with replaceWanted, and must call release to drop the holds.
 * registerTicketCleanup clears ForgeChunkManager records left from an earlier session on world
 * load.
 */
package com.talvelix.hyperdrive.jump;

import com.talvelix.hyperdrive.HyperdriveMod;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.common.world.ForgeChunkManager;

/**
 * 航行経路のチャンクを非同期ロードして強制ロードするキュー。
 * 読み込み済みになったチャンクから順に保持へ移し、
 * 未生成・未ロードのチャンクはバックグラウンドで生成・読み込みされるのを待つ。
 * 読み込みにかかった時間も計測する。
 */
public final class ForcedChunks {

    /** 1回の操舵で保ってよいチャンクの上限。超えた要求は拒否する。 */
    private static final int MAX_CHUNKS = 640;

    /** 1ティックに許すチャンク出し入れ時間。残りは次のティックに持ち越す。 */
    private static final long TICK_BUDGET_MS = 10;

    /** 非同期読み込みの同時発行上限。 */
    private static final int MAX_LOADING = 16;

    /** 1回の操舵で対象にしてよいチャンク数の上限。 */
    public static int limit() {
        return MAX_CHUNKS;
    }

    /** 非同期プリロード用のチケット。 */
    private static final TicketType<BlockPos> PRELOAD = TicketType.m_9462_(
            "hyperdrive_preload", Vec3i::compareTo);

    /** 非 ticking で読み込み済みチャンクを保持するチケット。解除はこのキューが受け持つ。 */
    private static final TicketType<BlockPos> TERRAIN_HOLD = TicketType.m_9462_(
            "hyperdrive_terrain", Vec3i::compareTo);

    /**
     * The backend built below is handed only to this queue, so every load and hold goes through
     * it.
     */
    private final ChunkLoadQueue<ChunkPos> queue;

    private ForcedChunks(ServerLevel level, BlockPos owner, boolean ticking) {
        // Bridges the queue to the level: readable tests m_7131_ for a non-null chunk,
        // startLoading and stopLoading pass PRELOAD to m_8387_ and m_8438_, and retain and release
        // hold the loaded chunk. Every call uses level 0 and the same owner key, so each add is
        // matched by a remove with identical arguments.
        this.queue = new ChunkLoadQueue<>(new ChunkLoadQueue.Backend<ChunkPos>() {
            @Override
            public boolean readable(ChunkPos pos) {
                return level.m_7726_().m_7131_(pos.f_45578_, pos.f_45579_) != null;
            }

            @Override
            public void startLoading(ChunkPos pos) {
                level.m_7726_().m_8387_(PRELOAD, pos, 0, owner);
            }

            @Override
            public void stopLoading(ChunkPos pos) {
                level.m_7726_().m_8438_(PRELOAD, pos, 0, owner);
            }

            @Override
            public void retain(ChunkPos pos) {
                // Ticking holds go through ForgeChunkManager under mod id hyperdrive with the
                // owner key as a block owner, which is what registerTicketCleanup later finds;
                // non-ticking holds use TERRAIN_HOLD with the same owner.
                if (ticking) {
                    ForgeChunkManager.forceChunk(level, "hyperdrive", owner,
                            pos.f_45578_, pos.f_45579_, true, true);
                } else {
                    level.m_7726_().m_8387_(TERRAIN_HOLD, pos, 0, owner);
                }
            }

            @Override
            public void release(ChunkPos pos) {
                if (ticking) {
                    ForgeChunkManager.forceChunk(level, "hyperdrive", owner,
                            pos.f_45578_, pos.f_45579_, false, true);
                } else {
                    level.m_7726_().m_8438_(TERRAIN_HOLD, pos, 0, owner);
                }
            }
        }, MAX_CHUNKS, MAX_LOADING);
    }

    /**
     * 指定チャンクに読み込み待ちを開始して ForcedChunks を返す。
     * 実際の強制ロードは非同期読み込み完了を待って段階的に行われる。
     *
     * @param wanted 保持したいチャンク集合。上限を超えれば null を返す。
     */
    public static ForcedChunks force(ServerLevel level, long shipId, Set<ChunkPos> wanted) {
        return force(level, shipId, wanted, false);
    }

    public static ForcedChunks force(ServerLevel level, long shipId, Set<ChunkPos> wanted, boolean ticking) {
        return force(level, shipId, wanted, ticking, 0);
    }

    /**
     * 指定チャンクに読み込み待ちを開始して ForcedChunks を返す。
     * 実際の強制ロードは非同期読み込み完了を待って段階的に行われる。
     *
     * @param ticking true なら ForgeChunkManager の ticking 強制ロードで保持し、
     *                false なら非 ticking のチケットで保持する。
     * @param wanted 保持したいチャンク集合。上限を超えれば null を返す。
     * @param purpose 台帳を用途で区別する値。同じ船で別の用途の保持が互いを解除しないようにする。
     */
    public static ForcedChunks force(ServerLevel level, long shipId, Set<ChunkPos> wanted, boolean ticking, int purpose) {
        ForcedChunks forced = new ForcedChunks(level, ownerKey(shipId, ticking, purpose), ticking);
        // Over MAX_CHUNKS, for example 641 chunks, null is returned and the caller gets nothing to
        // tick or release.
        if (wanted.size() > MAX_CHUNKS) {
            HyperdriveMod.LOGGER.warn("強制ロードの対象が多すぎます: {} チャンク (上限 {})",
                    wanted.size(), MAX_CHUNKS);
            return null;
        }
        forced.queue.replace(wanted);
        HyperdriveMod.LOGGER.info("強制ロードを要求: 船 #{} {} チャンク",
                shipId, wanted.size());
        // ここで一度初回分を処理し、残りは以降の tick() で進める。
        forced.tick();
        return forced;
    }

    /** 毎サーバティック呼ばれる。読み込み済みチャンクから段階的に強制ロードする。 */
    public void tick() {
        // The 10 ms budget is passed in nanoseconds: 10 × 1,000,000 = 10,000,000.
        queue.tick(TICK_BUDGET_MS * 1_000_000L);
    }

    /** 全チャンクの読み込みと強制ロードが終わっているか。 */
    public boolean isComplete() {
        return queue.complete();
    }

    /** 待ちチャンクを現在必要な集合へ差し替える。 */
    public boolean replaceWanted(Set<ChunkPos> wanted) {
        return queue.replace(wanted);
    }

    /**
     * 現在必要なチャンクと、先に保っておきたい未来のチャンクを分けて差し替える。
     */
    public boolean replaceWanted(Set<ChunkPos> wanted, Set<ChunkPos> ahead) {
        return queue.replace(wanted, ahead);
    }
    public int readyCount() { return queue.readyCount(); }
    public int size() { return queue.size(); }
    public int readyCount(Set<ChunkPos> wanted) { return queue.readyCount(wanted); }
    public int totalSize() { return queue.totalSize(); }
    public int loadingCount() { return queue.loadingCount(); }
    public int pendingCount() { return queue.pendingCount(); }

    /** 全チャンクを読み込みと保持へ登録し終わるまでにかかった秒数。 */
    public double loadSeconds() {
        return queue.loadSeconds();
    }

    public long completedLoads() {
        return queue.completedLoads();
    }

    public void release() {
        queue.release();
    }

    /**
     * Packs ship, mode and purpose into a BlockPos used only as an owner key. x is
     * floorMod(shipId, 30,000,000), so it stays in 0..29,999,999 even for negative ids (id -5
     * gives 29,999,995); y is 1 for ticking and 0 otherwise; z is the purpose. Ship 42, ticking,
     * purpose 2 gives (42, 1, 2), so ticking and non-ticking holds of one ship never share an
     * owner.
     */
    private static BlockPos ownerKey(long shipId, boolean ticking, int purpose) {
        return new BlockPos((int) Math.floorMod(shipId, 30_000_000L), ticking ? 1 : 0, purpose);
    }

    /**
     * 前回のセッションで解除されずに残った強制ロードを、ワールド読み込み時にすべて破棄する。
     */
    public static void registerTicketCleanup() {
        // Forge passes the block-owned records saved under hyperdrive; every owner is cleared,
        // whichever ship it came from.
        ForgeChunkManager.setForcedChunkLoadingCallback("hyperdrive", (level, helper) -> {
            if (helper.getBlockTickets().isEmpty()) return;
            HyperdriveMod.LOGGER.info("前回の跳躍で残った強制ロード {} 件を破棄",
                    helper.getBlockTickets().size());
            // Owners are copied first so removeAllTickets does not change the map being looped
            // over.
            for (BlockPos owner : List.copyOf(helper.getBlockTickets().keySet())) {
                helper.removeAllTickets(owner);
            }
        });
    }
}
