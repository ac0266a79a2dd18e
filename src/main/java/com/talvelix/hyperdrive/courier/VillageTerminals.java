/*
 * Places a cargo terminal, a broker villager and inspection posts with inspectors around village
 * bells near players, and later retires duplicates it finds. Every INTERVAL ticks, each player in
 * each level triggers consider, which looks for a meeting-point POI near that player and acts only
 * if ContractBoard reports the bell's anchor on the network. If no terminal POI lies within
 * SPACING it calls place; otherwise sweep thins out extra terminals and posts. placedHere and
 * postedHere mirror the search shapes of place and placeInspectors, so only blocks at positions
 * this code would choose get retired, and retire also unbinds the villagers working there.
 */
package com.talvelix.hyperdrive.courier;

import com.talvelix.hyperdrive.HyperdriveMod;
import com.talvelix.hyperdrive.init.BlockInit;
import com.talvelix.hyperdrive.init.VillagerInit;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiRecord;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;

/**
 * プレイヤーの近くの村で、鐘が輸送網に繋がっていれば積荷端末と検査台を置き、重複を片付ける。
 */
public final class VillageTerminals {
    private VillageTerminals() {}

    /**
     * 200 ticks, which is ten seconds at the normal 20 ticks per second.
     */
    private static final int INTERVAL = 200;
    private static final int LOOK = 160;

    /** 鐘から端末と検査台を探す半径 */
    private static final int SPACING = 96;

    /** 集会所(鐘)の POI */
    private static final ResourceKey<PoiType> MEETING = PoiTypes.f_218061_;

    /** 撤去した職場を覚えている村人を探す半径 */
    private static final double JOB_LOOK = 48.0;

    /** 村に置く検査官の数 */
    private static final int INSPECTORS = 2;

    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // The event fires in both phases, so without this check each qualifying tick would do the
        // work twice.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || server.m_129921_() % INTERVAL != 0) return;

        for (var level : server.m_129785_()) {
            for (ServerPlayer player : level.m_6907_()) {
                consider(level, player.m_20183_());
            }
        }
    }

    private static void consider(ServerLevel level, BlockPos near) {
        PoiManager pois = level.m_8904_();
        // This is the first bell the POI stream yields within LOOK of the player, not necessarily
        // the nearest one.
        Optional<BlockPos> bell = pois.m_27181_(h -> h.m_203565_(MEETING), near, LOOK, PoiManager.Occupancy.ANY)
            .map(PoiRecord::m_27257_).findFirst();
        if (bell.isEmpty()) return;

        BlockPos pos = bell.get();
        if (!ContractBoard.onNetwork(level, ContractBoard.anchorAt(level, pos))) return;

        // Any terminal POI within SPACING counts here, wherever it sits, so even one outside
        // place's search box stops a new placement.
        List<BlockPos> mine = pois.m_27181_(h -> h.m_203334_() == VillagerInit.CARGO_TERMINAL_POI.get(),
            pos, SPACING, PoiManager.Occupancy.ANY).map(PoiRecord::m_27257_).toList();
        if (mine.isEmpty()) {
            place(level, pos);
            return;
        }
        sweep(level, pos, mine);
    }

    /**
     * この鐘に置いた端末が二つ以上あれば、鐘に一番近いものだけを残して撤去し、検査台も片付ける。
     */
    private static void sweep(ServerLevel level, BlockPos bell, List<BlockPos> mine) {
        // Only terminals inside place's search box are candidates, so terminals elsewhere within
        // SPACING are never retired.
        List<BlockPos> ours = new ArrayList<>(
            mine.stream().filter(p -> placedHere(bell, p)).toList()
        );
        // With zero or one terminal nothing happens, including the post sweep, so surplus posts
        // are cleared only alongside surplus terminals.
        if (ours.size() <= 1) return;
        // The terminal nearest the bell sorts first and is the one kept.
        ours.sort(Comparator.comparingDouble(p -> p.m_123331_(bell)));
        for (BlockPos extra : ours.subList(1, ours.size())) retire(level, extra);
        int posts = sweepPosts(level, bell);
        // Retiring does not shrink ours, so the count logged is the number found before the sweep.
        HyperdriveMod.LOGGER.info("村の重複を畳んだ: 鐘 ({}, {}, {}) 端末 {} -> 1, 検査台 -{}",
            bell.m_123341_(), bell.m_123342_(), bell.m_123343_(), ours.size(), posts);
    }

    /** この鐘に置いた検査台が INSPECTORS より多ければ、鐘に近いものを残して撤去する。撤去した数を返す */
    private static int sweepPosts(ServerLevel level, BlockPos bell) {
        List<BlockPos> ours = new ArrayList<>(
            level.m_8904_().m_27181_(h -> h.m_203334_() == VillagerInit.INSPECTION_POST_POI.get(),
                bell, SPACING, PoiManager.Occupancy.ANY)
                .map(PoiRecord::m_27257_).filter(p -> postedHere(bell, p)).toList()
        );
        // Example: if five posts are found, the two nearest stay, three are retired and 3 is
        // returned.
        if (ours.size() <= INSPECTORS) return 0;
        ours.sort(Comparator.comparingDouble(p -> p.m_123331_(bell)));
        for (BlockPos extra : ours.subList(INSPECTORS, ours.size())) retire(level, extra);
        return ours.size() - INSPECTORS;
    }

    /**
     * place が端末を置く範囲(鐘の周り 9x9 から中心 3x3 を除き、高さ ±2)にあるか。
     */
    private static boolean placedHere(BlockPos bell, BlockPos pos) {
        int dx = pos.m_123341_() - bell.m_123341_(), dz = pos.m_123343_() - bell.m_123343_(), dy = pos.m_123342_() - bell.m_123342_();
        // Example: offset (1, 3) passes this test and lies inside the box, while (1, 1) is
        // rejected; the shape leaves 72 columns.
        if (Math.abs(dx) < 2 && Math.abs(dz) < 2) return false; // 鐘のすぐ隣は除く
        return Math.abs(dx) <= 4 && Math.abs(dz) <= 4 && Math.abs(dy) <= 2;
    }

    /**
     * placeInspectors が検査台を置く列(鐘から四方へ 6, 9, 12 ブロック、高さ ±3)にあるか。
     */
    private static boolean postedHere(BlockPos bell, BlockPos pos) {
        // The ±3 tolerance matches ground, which searches three blocks up and down from the bell's
        // height.
        if (Math.abs(pos.m_123342_() - bell.m_123342_()) > 3) return false;
        // Rings 6, 9 and 12 on four sides give twelve columns, and only x and z are compared.
        for (int ring = 6; ring <= 12; ring += 3) {
            for (Direction side : Direction.Plane.HORIZONTAL) {
                BlockPos spot = bell.m_5484_(side, ring);
                if (spot.m_123341_() == pos.m_123341_() && spot.m_123343_() == pos.m_123343_()) return true;
            }
        }
        return false;
    }

    /** ブロックを撤去し、そこを職場にしていた村人は無職に戻す */
    private static void retire(ServerLevel level, BlockPos pos) {
        // Job-site memory holds a dimension as well as a position, so the comparison needs both.
        GlobalPos spot = GlobalPos.m_122643_(level.m_46472_(), pos);
        // Only villagers within JOB_LOOK of the block are checked. One whose remembered site is
        // this position loses that memory and is reset to the no-profession value.
        for (var vendor : level.m_45976_(Villager.class, new AABB(pos).m_82400_(JOB_LOOK))) {
            if (vendor.m_6274_().m_21952_(MemoryModuleType.f_26360_)
                .map(spot::equals).orElse(false)) {
                vendor.m_6274_().m_21936_(MemoryModuleType.f_26360_);
                vendor.m_34375_(vendor.m_7141_().m_35565_(VillagerProfession.f_35585_).m_35561_(1));
            }
        }
        level.m_7471_(pos, false);
    }

    /** コマンドから、指定の位置を鐘とみなして端末を置く */
    public static void placeHere(ServerLevel level, BlockPos at) { place(level, at); }

    /**
     * The scan runs dx then dz from -4 to 4, and dy from -2 to 2, so the first fit is the lowest
     * free spot in the earliest column, starting at offset (-4, -4). If no spot qualifies, nothing
     * is placed and consider tries again at the next interval.
     */
    private static void place(ServerLevel level, BlockPos bell) {
        // 鐘の周りで、足元が固く空いている最初の場所に端末を置く
        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                if (Math.abs(dx) < 2 && Math.abs(dz) < 2) continue; // 鐘の立つ広場は残す
                BlockPos floor = bell.m_7918_(dx, 0, dz);
                for (int dy = -2; dy <= 2; dy++) {
                    BlockPos at = floor.m_6630_(dy);
                    if (level.m_8055_(at).m_60795_()
                        && level.m_8055_(at.m_7495_()).m_60804_(level, at.m_7495_())) {
                        level.m_46597_(at, BlockInit.CARGO_TERMINAL.get().m_49966_());
                        HyperdriveMod.LOGGER.info("村に積荷端末を置いた: ({}, {}, {})", at.m_123341_(), at.m_123342_(), at.m_123343_());
                        // The broker is placed first, then the posts are laid out around the same
                        // bell, not around the terminal.
                        spawnBroker(level, at);
                        placeInspectors(level, bell);
                        return;
                    }
                }
            }
        }
    }

    /**
     * 鐘から四方へ 6, 9, 12 ブロック離れた場所に検査台を置き、検査官を立てる(最大 INSPECTORS 人)。
     */
    private static void placeInspectors(ServerLevel level, BlockPos bell) {
        int placed = 0;
        // Placement stops at INSPECTORS posts, which usually means the first two sides of ring 6
        // that have ground; it moves outward only when fewer fit.
        for (int ring = 6; ring <= 12 && placed < INSPECTORS; ring += 3) {
            for (Direction side : Direction.Plane.HORIZONTAL) {
                if (placed >= INSPECTORS) break;
                BlockPos floor = ground(level, bell.m_5484_(side, ring));
                // A column with no standing room is skipped, so fewer than INSPECTORS posts may be
                // placed, and the log shows the real count.
                if (floor == null) continue;
                level.m_46597_(floor, BlockInit.INSPECTION_POST.get().m_49966_());
                spawnInspector(level, floor);
                placed++;
            }
        }
        HyperdriveMod.LOGGER.info("村に検査官を {} 人置いた", placed);
    }

    /**
     * 上から下へ ±3 の範囲で、足元が固く、その場所と頭上が空いている位置を探す。なければ null
     */
    @Nullable
    private static BlockPos ground(ServerLevel level, BlockPos column) {
        // The search runs from the top down, so on a slope the highest standing spot wins. A spot
        // needs air there and above it, plus a block below that passes the solidity check.
        for (int dy = 3; dy >= -3; dy--) {
            BlockPos spot = column.m_6630_(dy);
            if (level.m_8055_(spot).m_60795_()
                && level.m_8055_(spot.m_7495_()).m_60804_(level, spot.m_7495_())
                && level.m_8055_(spot.m_7494_()).m_60795_()) return spot;
        }
        return null;
    }

    /** 検査官を置く（コマンドから）。置けたかを返す */
    public static boolean placeInspectorHere(ServerLevel level, BlockPos near) {
        // No ring check applies, so a post placed this way away from the rings is never counted by
        // postedHere.
        BlockPos floor = ground(level, near);
        if (floor == null) return false;
        level.m_46597_(floor, BlockInit.INSPECTION_POST.get().m_49966_());
        spawnInspector(level, floor);
        return true;
    }

    /** 検査台の上に検査官を立て、検査台を職場として割り当てる */
    private static void spawnInspector(ServerLevel level, BlockPos post) {
        Villager vendor = EntityType.f_20492_.m_20615_(level);
        // The post block is already set by the caller, so if the entity cannot be created the post
        // stays without an inspector.
        if (vendor == null) return;
        BlockPos above = post.m_7494_();
        vendor.m_7678_(above.m_123341_() + 0.5, above.m_123342_(), above.m_123343_() + 0.5, 0, 0);
        // The profession is set after finalizeSpawn, so unlike spawnBroker no second assignment is
        // needed.
        vendor.m_6518_(level, level.m_6436_(above), MobSpawnType.MOB_SUMMONED, null, null);
        vendor.m_34375_(vendor.m_7141_().m_35565_(VillagerInit.INSPECTOR.get()).m_35561_(1));
        vendor.m_35546_(1);
        vendor.m_21530_();
        level.m_7967_(vendor);
        // 検査台の POI を占有し、職場として覚えさせる
        level.m_8904_().m_217946_(h -> h.m_203334_() == VillagerInit.INSPECTION_POST_POI.get(),
            (h, spot) -> spot.equals(post), post, 1);
        // retire later matches against this exact GlobalPos.
        vendor.m_6274_().m_21879_(MemoryModuleType.f_26360_, GlobalPos.m_122643_(level.m_46472_(), post));
    }

    private static void spawnBroker(ServerLevel level, BlockPos pos) {
        Villager vendor = EntityType.f_20492_.m_20615_(level);
        if (vendor == null) return;
        vendor.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0, 0);
        // The villager type is looked up by key, and falls back to the villager's current type if
        // the registry lacks it.
        VillagerData data = vendor.m_7141_()
            .m_35567_(level.m_9598_().m_175515_(Registries.f_257019_)
                .m_6612_(ResourceLocation.m_135820_("minecraft:plains"))
                .orElse(vendor.m_7141_().m_35560_()))
            .m_35565_(VillagerInit.FREIGHT_BROKER.get()).m_35561_(1);
        vendor.m_34375_(data);
        vendor.m_6518_(level, level.m_6436_(pos), MobSpawnType.MOB_SUMMONED, null, null);
        // finalizeSpawn が村人の種類を変えるので、もう一度設定し直す
        vendor.m_34375_(data);
        vendor.m_35546_(1);
        level.m_7967_(vendor);
        // 端末の POI を占有し、職場として覚えさせる
        level.m_8904_().m_217946_(h -> h.m_203334_() == VillagerInit.CARGO_TERMINAL_POI.get(),
            (h, spot) -> spot.equals(pos), pos, 1);
        vendor.m_6274_().m_21879_(MemoryModuleType.f_26360_, GlobalPos.m_122643_(level.m_46472_(), pos));
        // The profession is read back after spawning, so the log shows whether the reassignment
        // held.
        HyperdriveMod.LOGGER.info("荷役人を立てた: ({}, {}, {}) 職業={} 職場を確保",
            pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), ForgeRegistries.VILLAGER_PROFESSIONS.getKey(vendor.m_7141_().m_35571_()));
    }
}
