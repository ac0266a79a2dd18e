/*
 * Keeps one persistent courier-contract board, stored with the overworld, that every level reaches
 * through get(). Bells own shelves keyed by chunk and dimension: offers() fills each distance band
 * one contract at a time on game-time timers, take() and restore() move contracts off and back
 * onto a shelf, and accept() moves a taken contract into the player's outstanding list until
 * settle(), takeExpired() or failByRecipient() removes it. Generation searches for villages or
 * relays at a random distance, then builds the contract with a story, rewards drawn from grade
 * weights and a rotating part counter. Villager personal contracts, recipient links, voided IDs,
 * and player fame share the same board, and all of them are written to and read back from one NBT
 * tag.
 */
package com.talvelix.hyperdrive.courier;

import com.talvelix.hyperdrive.HyperdriveMod;
import com.talvelix.hyperdrive.init.StructureInit;
import com.talvelix.hyperdrive.ship.PartSpec;
import com.talvelix.hyperdrive.worldgen.RelayPiece;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.StructureTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/**
 * 依頼の掲示板（オーバーワールドのセーブデータ）。鐘ごとに距離帯つきの依頼を補充する。
 * 棚の補充は実時間ではなく{@code gameTime}基準（帯ごとに待ち時間あり）。
 */
public class ContractBoard extends SavedData {

    /**
     * Name of the saved-data entry that get() looks up in the overworld's data storage.
     */
    private static final String NAME = "hyperdrive_contracts";
    /**
     * How many random probe points generate() tries before a band gives up for this refill.
     */
    private static final int VILLAGE_TRIES = 3;
    /** 集落のうち依頼を出す割合（1/N） */
    private static final int NETWORK_SHARE = 3;
    /** 宛先が見つからなかったときの再試行までのtick */
    private static final int RETRY_TICKS = 1_200;

    /** チャンクごとの棚 */
    private final Map<Long, Stock> stocks = new HashMap<>();

    /**
     * One bell's shelf: a list of offers and a next-refill game time for each band, both created
     * lazily.
     */
    private static final class Stock {
        /** The bell's chunk, packed: the shelf key mixes in the dimension, so describe reads this. */
        final long chunk;
        /**
         * Offers are stored by band so each band's SLOTS limit can be checked alone; save()
         * flattens them and load() rebuilds them from each contract's band().
         */
        final Map<Contract.Band, List<Contract>> offers = new EnumMap<>(Contract.Band.class);
        /**
         * A band with no entry here has never been filled and may be filled at once; after each
         * attempt it holds the game time of the next allowed attempt.
         */
        final Map<Contract.Band, Long> refillAt = new EnumMap<>(Contract.Band.class);

        Stock(long chunk) {
            this.chunk = chunk;
        }

        /**
         * Creates and stores an empty list on first access so callers can add to it directly;
         * describe() reads offers with getOrDefault instead, so listing a shelf adds no entries.
         */
        List<Contract> of(Contract.Band band) {
            return offers.computeIfAbsent(band, key -> new ArrayList<>());
        }
    }

    /**
     * Fame per player, kept between 0 and FAME_MAX by addFame() and setFame(); players missing
     * here read as 0.
     */
    private final Map<UUID, Integer> fame = new HashMap<>();
    /** プレイヤーが引き受けた未完済の依頼 */
    private final Map<UUID, List<Contract>> outstanding = new HashMap<>();
    /** 村人ごとの個人依頼 */
    private final Map<UUID, Contract> personal = new HashMap<>();
    /** 鐘ごとの個人依頼の次回補充tick */
    private final Map<Long, Long> personalRefill = new HashMap<>();
    /**
     * Game ticks a bell waits after a successful personal offer before personalDue() is true
     * again.
     */
    public static final int PERSONAL_REFILL_TICKS = 48_000;
    /** 依頼ID→届け先の村人 */
    private final Map<Long, UUID> assigned = new HashMap<>();
    /** 無効にした依頼ID→記録を消すtick */
    private final Map<Long, Long> voided = new HashMap<>();
    /**
     * Ticks a voided ID is kept after the later of its deadline and the moment it was voided.
     */
    private static final int VOID_KEEP_TICKS = 24_000;

    /**
     * Fame gained for a contract settled in time.
     */
    private static final int FAME_ON_TIME = 2;
    /**
     * Fame lost on a failure, so one failure outweighs one success.
     */
    private static final int FAME_ON_FAIL = 3;
    public static final int FAME_MAX = 60;

    /** 鐘の棚に並ぶ帯ごとの依頼数 */
    public static final int SLOTS = 2;

    /** 報酬の部品を決める通し番号 */
    private int dealt;

    // ---- 引き受けた依頼 --------------------------------------------------------------------------------------------------------------------------------

    public void accept(UUID player, Contract contract) {
        // A player may hold any number of contracts; nothing here checks for a contract already
        // held.
        outstanding.computeIfAbsent(player, id -> new ArrayList<>()).add(contract);
        // Marks the board changed so the new outstanding contract is written on the next save.
        m_77762_();
    }

    /** 依頼を完済扱いで外す。無ければfalse */
    public boolean settle(UUID player, long contractId) {
        List<Contract> held = outstanding.get(player);
        if (held == null) return false;
        // The recipient link is dropped even when the player did not hold this ID.
        boolean removed = held.removeIf(contract -> contract.id() == contractId);
        assigned.remove(contractId);
        // Empty lists are removed so watched() only reports players who still hold something.
        if (held.isEmpty()) {
            outstanding.remove(player);
        }
        if (removed) {
            m_77762_();
        }
        return removed;
    }

    @Nullable
    public UUID holderOf(long contractId) {
        // Linear scan over every player's list; returns the first owner found, or null if nobody
        // holds the ID.
        for (Map.Entry<UUID, List<Contract>> entry : outstanding.entrySet()) {
            for (Contract contract : entry.getValue()) {
                if (contract.id() == contractId) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    /** 期限切れの依頼を取り出して返す */
    public List<Contract> takeExpired(UUID player, long now) {
        List<Contract> held = outstanding.get(player);
        if (held == null) return List.of();
        List<Contract> due = new ArrayList<>();
        // A contract counts as expired once remaining(now) is negative; one with exactly 0 left
        // stays held. Expired ones move into the returned list in a single pass.
        held.removeIf(contract -> {
            if (contract.remaining(now) >= 0L) return false;
            due.add(contract);
            return true;
        });
        if (held.isEmpty()) {
            outstanding.remove(player);
        }
        // Save is only flagged when something actually expired, so routine checks with nothing due
        // do not dirty the data.
        if (!due.isEmpty()) {
            m_77762_();
        }
        return due;
    }

    // ---- 個人依頼 --------------------------------------------------------------------------------------------------------------------------------------

    @Nullable
    public Contract personalOf(UUID villager) {
        return personal.get(villager);
    }

    public void clearPersonal(UUID villager) {
        if (personal.remove(villager) != null) {
            m_77762_();
        }
    }

    public Set<UUID> personalHolders() {
        // Returns a copy, so a caller can clearPersonal() while iterating over it.
        return Set.copyOf(personal.keySet());
    }

    public boolean personalDue(ServerLevel level, BlockPos bell) {
        // The timer is per bell shelf key, not per villager, so every villager at one bell shares
        // one cooldown.
        Long at = personalRefill.get(key(level, bell));
        // A bell that has never offered a personal contract is due at once.
        return at == null || level.m_46467_() >= at;
    }

    public boolean offerPersonal(ServerLevel level, BlockPos bell, UUID villager, Contract.Band band) {
        long now = level.m_46467_();
        // Generated as uncertified, which makes the contract unofficial and picks a personal story
        // in contract().
        Contract contract = generate(level, bell, band, now, true);
        // On failure the refill timer is left unchanged, so the bell stays due and can try again
        // on the next call.
        if (contract == null) return false;
        personal.put(villager, contract);
        personalRefill.put(key(level, bell), now + PERSONAL_REFILL_TICKS);
        m_77762_();
        return true;
    }

    /**
     * Puts a contract back on a villager without touching the bell's refill timer.
     */
    public void restorePersonal(UUID villager, Contract contract) {
        personal.put(villager, contract);
        m_77762_();
    }

    // ---- 届け先と無効化 --------------------------------------------------------------------------------------------------------------------------------

    public void noteRecipient(long contractId, UUID villager) {
        // Writes and flags the save only when the recipient changes, so repeated calls for the
        // same villager cost nothing.
        if (!villager.equals(assigned.get(contractId))) {
            assigned.put(contractId, villager);
            m_77762_();
        }
    }

    public boolean hasVoided() {
        return !voided.isEmpty();
    }

    public boolean isVoided(long contractId) {
        return voided.containsKey(contractId);
    }

    /** 届け先の村人に紐付いた依頼をすべて失敗にして返す（持ち主, 依頼） */
    public List<Map.Entry<UUID, Contract>> failByRecipient(ServerLevel level, UUID villager) {
        List<Map.Entry<UUID, Contract>> failed = new ArrayList<>();
        // Gathers every held contract whose recorded recipient is this villager, across all
        // players, removing it from its owner's list.
        outstanding.forEach((owner, held) -> held.removeIf(contract -> {
            if (!villager.equals(assigned.get(contract.id()))) return false;
            failed.add(Map.entry(owner, contract));
            return true;
        }));
        // Voiding runs after the scan, because voidContract() removes entries from assigned, the
        // map the scan's predicate reads.
        for (Map.Entry<UUID, Contract> entry : failed) {
            voidContract(level, entry.getValue());
        }
        // Drops players left with no contracts so they stop appearing in watched().
        outstanding.entrySet().removeIf(entry -> entry.getValue().isEmpty());
        if (!failed.isEmpty()) {
            m_77762_();
        }
        return failed;
    }

    public void voidContract(ServerLevel level, Contract contract) {
        assigned.remove(contract.id());
        // Kept until the later of the deadline and now, plus VOID_KEEP_TICKS; e.g. a deadline of
        // 50000 voided at 30000 is kept until 74000, and one voided at 60000 until 84000.
        voided.put(contract.id(), Math.max(contract.deadline(), level.m_46467_()) + VOID_KEEP_TICKS);
        m_77762_();
    }

    public void pruneVoided(long now) {
        // Removes every record whose keep-until time has been reached, and flags the save only if
        // one was removed.
        if (voided.entrySet().removeIf(entry -> now >= entry.getValue())) {
            m_77762_();
        }
    }

    public Set<UUID> watched() {
        // Snapshot of players with at least one outstanding contract, safe to iterate while
        // contracts are settled or expired.
        return Set.copyOf(outstanding.keySet());
    }

    /**
     * Returns the current counter and then increments it, flagging the save so the counter keeps
     * advancing across restarts.
     */
    private int deal() {
        m_77762_();
        return dealt++;
    }

    public static ContractBoard get(ServerLevel level) {
        // どの次元の鐘から来ても正本は地上に1つ。
        ServerLevel overworld = level.m_7654_().m_129783_();
        // Loads the board from the overworld's storage with load(), or creates an empty one, under
        // NAME.
        return overworld.m_8895_().m_164861_(ContractBoard::load, ContractBoard::new, NAME);
    }

    // ---- 依頼の供給 ----------------------------------------------------------------------------------------------------------------------------------

    public List<Contract> offers(ServerLevel level, BlockPos bell) {
        // Same as the filtered overload with every band allowed.
        return offers(level, bell, band -> true);
    }

    /** 許された帯ごとに棚の依頼を返す。空きがあり補充時刻を過ぎていれば1件生成する。 */
    public List<Contract> offers(ServerLevel level, BlockPos bell, Predicate<Contract.Band> allowed) {
        // The shelf key mixes in the dimension, but the Stock stores only the packed bell chunk,
        // which describe() uses to print the position.
        Stock stock = stocks.computeIfAbsent(key(level, bell), key -> new Stock(ChunkPos.m_45589_(bell.m_123341_() >> 4, bell.m_123343_() >> 4)));
        long now = level.m_46467_();
        List<Contract> out = new ArrayList<>();
        for (Contract.Band band : Contract.Band.values()) {
            if (!allowed.test(band)) continue;
            List<Contract> held = stock.of(band);
            Long at = stock.refillAt.get(band);
            // A band is refilled only while it has fewer than SLOTS offers and its timer has
            // passed, and at most one contract is added per band per call; e.g. an empty band
            // needs two calls, separated by band.refillTicks(), to fill both slots.
            if (held.size() < SLOTS && (at == null || now >= at)) {
                Contract offer = generate(level, bell, band, now);
                if (offer == null) {
                    // A failed search waits RETRY_TICKS (1200) instead of the band's usual refill
                    // time, so a bell with no destination in range is not searched every call.
                    stock.refillAt.put(band, now + RETRY_TICKS);
                } else {
                    held.add(offer);
                    stock.refillAt.put(band, now + band.refillTicks());
                }
                // Flagged after any attempt, since the refill time changed even when nothing was
                // generated.
                m_77762_();
            }
            // Every offer on an allowed band is returned, including ones made on earlier calls.
            out.addAll(held);
        }
        return out;
    }

    /** 依頼を鐘の棚へ戻す */
    public void restore(ServerLevel level, BlockPos bell, Contract contract) {
        // Creates the shelf if needed and appends the contract without checking SLOTS, so a
        // restored shelf can hold more than SLOTS offers.
        Stock stock = stocks.computeIfAbsent(key(level, bell), key -> new Stock(ChunkPos.m_45589_(bell.m_123341_() >> 4, bell.m_123343_() >> 4)));
        stock.of(contract.band()).add(contract);
        m_77762_();
    }

    /** 棚から依頼を取り除く。無ければfalse */
    public boolean take(ServerLevel level, BlockPos bell, long contractId) {
        // Returns false without creating a shelf when the bell has none.
        Stock stock = stocks.get(key(level, bell));
        if (stock == null) return false;
        for (Contract.Band band : Contract.Band.values()) {
            // Stops at the first band holding the ID, so only one band's list is searched past the
            // match.
            if (stock.of(band).removeIf(offer -> offer.id() == contractId)) {
                m_77762_();
                return true;
            }
        }
        return false;
    }

    // ---- 依頼の生成 ----------------------------------------------------------------------------------------------------------------------------------

    @Nullable
    private Contract generate(ServerLevel from, BlockPos bell, Contract.Band band, long now) {
        // Shelf contracts are generated as certified; only offerPersonal() passes true.
        return generate(from, bell, band, now, false);
    }

    @Nullable
    private Contract generate(ServerLevel from, BlockPos bell, Contract.Band band, long now, boolean uncertified) {
        // Cross-dimension bands send the courier to another level, and a missing level makes the
        // whole attempt return null.
        ServerLevel level = band.crossDimension() ? counterpart(from, band) : from;
        if (level == null) return null;
        // Randomness always comes from the source level, even when the destination is another
        // dimension.
        RandomSource random = from.m_213780_();
        // 次元間の座標の倍率
        double scale = from.m_6042_().f_63859_() / level.m_6042_().f_63859_();

        // The tutorial band does not use random probes; it looks for the nearest separate village
        // instead.
        if (band == Contract.Band.ERRAND) {
            BlockPos near = nearestOther(level, bell);
            return near == null ? null : contract(from, level, band, bell, near, now, uncertified);
        }
        BlockPos at = null;
        // The probe centre is the bell's position multiplied by the dimension scale; e.g. a bell
        // at x=800 in a scale-8 level probing a scale-1 level starts at x=6400, then moves a
        // random angle and a random distance between the band's minimum and maximum.
        for (int tries = 0; tries < VILLAGE_TRIES && at == null; tries++) {
            double angle = random.m_188500_() * Math.PI * 2;
            double distance = band.minDistance() + random.m_188500_() * (band.maxDistance() - band.minDistance());
            int x = (int) (bell.m_123341_() * scale) + (int) (Math.cos(angle) * distance);
            int z = (int) (bell.m_123343_() * scale) + (int) (Math.sin(angle) * distance);
            BlockPos probe = new BlockPos(x, 0, z);
            // 地上以外の次元では中継所を、地上では依頼網に入った集落を宛先にする
            boolean toRelay = level.m_46472_() != Level.f_46428_;
            BlockPos found = toRelay ? relay(level, probe) : village(level, probe);
            // A destination is accepted only if it exists, is at least SAME_VILLAGE from the bell
            // when both are in the same level, and, for overworld villages, passes onNetwork().
            if (found != null && (from != level || elsewhere(bell, bell, found)) && (toRelay || onNetwork(level, found))) at = found;
        }
        if (at == null) return null;

        return contract(from, level, band, bell, at, now, uncertified);
    }

    private Contract contract(ServerLevel from, ServerLevel level, Contract.Band band, BlockPos bell, BlockPos at, long now,
                              boolean uncertified) {
        // Rolled before the story and rewards, so the random draws happen in a fixed order for
        // each contract.
        RandomSource random = from.m_213780_();
        // Personal contracts are always unofficial; otherwise only FAR, CROSS and DEEP bands may
        // become unofficial, with a 45% chance.
        boolean unofficial = uncertified
                || (UNOFFICIAL_BANDS.contains(band) && random.m_188500_() < UNOFFICIAL_SHARE);
        // Day time modulo one day; 13000 and later counts as night for story choice.
        boolean night = from.m_46468_() % 24_000 >= 13_000;
        Stories.Story story = band == Contract.Band.ERRAND ? Stories.TUTORIAL
                : uncertified ? Stories.pickPersonal(random)
                : Stories.pick(random, night, band.crossDimension(), unofficial);
        // The ID is a random long, not a counter, so uniqueness is not checked here.
        long contractId = random.m_188505_();
        // deal() is called even for ERRAND, whose reward ignores the roll, so the counter advances
        // one step there and two steps for other bands, and the two rewards get consecutive parts
        // in the rotation.
        ResourceLocation reward = reward(band, unofficial, deal(), random);
        ResourceLocation reward2 = band == Contract.Band.ERRAND ? null : reward(band, unofficial, deal(), random);
        // Coordinates are the destination's x and z in the destination dimension; the deadline is
        // game time now plus the band's deadline ticks.
        Contract contract = new Contract(contractId, band, level.m_46472_().m_135782_().toString(),
                at.m_123341_(), at.m_123343_(), now + band.deadlineTicks(),
                reward, rewardCount(reward), reward2, story.id(), unofficial);
        HyperdriveMod.LOGGER.debug("依頼を生成: {} -> ({}, {}) @{} 期限 {} tick 距離 {}",
                band.key(), at.m_123341_(), at.m_123343_(), contract.dimension(), band.deadlineTicks(),
                Math.round(Math.sqrt(flatDistanceSqr(bell, at))));
        return contract;
    }

    /** この距離未満なら同じ集落とみなす */
    private static final int SAME_VILLAGE = 160;

    /** 足元の村を探す半径 */
    private static final int HOME_RADIUS = 128;

    /** チュートリアルの宛先を探すときの、1周あたりの探索点の数 */
    private static final int ERRAND_PROBES = 8;
    /**
     * Rings of probe points searched outward; radii are 192, 644, 1096, 1548 and 2000 blocks.
     */
    private static final int ERRAND_RINGS = 5;
    private static final int ERRAND_FIRST_RING = 192;
    private static final int ERRAND_RING_STEP = 452;
    private static final int ERRAND_PROBE_RADIUS = 48;
    private static final int MIN_SEPARATION = 512;

    /** 足元の村とは別の、近くの村を探す（チュートリアルの宛先） */
    @Nullable
    private static BlockPos nearestOther(ServerLevel level, BlockPos bell) {
        // Squared ERRAND maximum distance, so comparisons with flatDistanceSqr need no square
        // root.
        long limit = (long) Contract.Band.ERRAND.maxDistance() * Contract.Band.ERRAND.maxDistance();
        // Searches near the bell itself first to find either the bell's own village or an already
        // separate one.
        BlockPos nearest = village(level, bell, HOME_RADIUS);
        BlockPos home = null;
        if (nearest != null) {
            long span = flatDistanceSqr(bell, nearest);
            // A village at least SAME_VILLAGE away is already a separate settlement and is used
            // directly if it lies within the ERRAND band's maximum distance. A closer one is the
            // bell's own village and becomes the home to avoid.
            if (span >= (long) SAME_VILLAGE * SAME_VILLAGE) {
                // A separate village farther than the band's limit is neither used nor treated as
                // home, so the ring search continues with no home to avoid.
                if (span <= limit) {
                    HyperdriveMod.LOGGER.debug("チュートリアルの宛先: 最寄りの村 ({}, {}) 距離 {}",
                            nearest.m_123341_(), nearest.m_123343_(), (long) Math.sqrt(span));
                    return nearest;
                }
            } else {
                home = nearest;
            }
        }
        // Each ring keeps the closest qualifying village among its probes, and the first ring with
        // any match wins even if a later ring has a closer one.
        for (int ring = 0; ring < ERRAND_RINGS; ring++) {
            int radius = ERRAND_FIRST_RING + ring * ERRAND_RING_STEP;
            BlockPos best = null;
            long bestDist = Long.MAX_VALUE;
            for (int i = 0; i < ERRAND_PROBES; i++) {
                // 奇数周は探索点を半分ずらす
                double angle = Math.PI * 2 * (i + ring % 2 * 0.5) / ERRAND_PROBES;
                BlockPos probe = new BlockPos(bell.m_123341_() + (int) (Math.cos(angle) * radius), 0,
                        bell.m_123343_() + (int) (Math.sin(angle) * radius));
                BlockPos found = village(level, probe, ERRAND_PROBE_RADIUS);
                // With no home found, any village counts as elsewhere, so the bell's own village
                // can be chosen if the first search missed it.
                if (found != null && elsewhere(bell, home, found)) {
                    long distance = flatDistanceSqr(bell, found);
                    if (distance <= limit && distance < bestDist) {
                        bestDist = distance;
                        best = found;
                    }
                }
            }
            if (best != null) return best;
        }
        HyperdriveMod.LOGGER.info("チュートリアルの宛先が無い: ({}, {}) から {} ブロック以内に別の村が見つからない（足元の村 = {}）",
                bell.m_123341_(), bell.m_123343_(), Contract.Band.ERRAND.maxDistance(),
                home == null ? "無し" : "(" + home.m_123341_() + ", " + home.m_123343_() + ")");
        return null;
    }

    /**
     * Squared horizontal distance in long arithmetic, so large coordinates do not overflow int.
     */
    private static long flatDistanceSqr(BlockPos a, BlockPos b) {
        long dx = b.m_123341_() - a.m_123341_();
        long dz = b.m_123343_() - a.m_123343_();
        return dx * dx + dz * dz;
    }

    /** 見つけた村が足元の村と別の集落か */
    private static boolean elsewhere(BlockPos bell, @Nullable BlockPos home, BlockPos found) {
        // The bell parameter is not used; only home and the found village are compared.
        if (home == null) return true;
        // Separate when at least 160 blocks away, compared as squares, 25600.
        return flatDistanceSqr(home, found) >= (long) SAME_VILLAGE * SAME_VILLAGE;
    }

    /** 次元をまたぐ帯の行き先の次元 */
    @Nullable
    private static ServerLevel counterpart(ServerLevel level, Contract.Band band) {
        MinecraftServer server = level.m_7654_();
        ResourceKey<Level> here = level.m_46472_();
        // DEEP goes from the level keyed Level.f_46430_ to the overworld, and from any other level
        // to Level.f_46430_.
        if (band == Contract.Band.DEEP) {
            return here == Level.f_46430_ ? server.m_129783_() : server.m_129880_(Level.f_46430_);
        }
        // Other cross bands go from the overworld to Level.f_46429_, and from any other level back
        // to the overworld.
        return here == Level.f_46428_ ? server.m_129880_(Level.f_46429_) : server.m_129783_();
    }

    @Nullable
    private static BlockPos relay(ServerLevel level, BlockPos near) {
        try {
            // Finds the nearest relay structure near the probe; RelayPiece.dock turns the
            // structure position into the position used as the destination.
            BlockPos found = level.m_215011_(StructureInit.RELAY, near, 96, false);
            return found == null ? null : RelayPiece.dock(level, found);
        } catch (RuntimeException e) {
            HyperdriveMod.LOGGER.debug("中継所の探索に失敗: {}", e.toString());
            return null;
        }
    }

    @Nullable
    private static BlockPos village(ServerLevel level, BlockPos near) {
        return village(level, near, 96);
    }

    /**
     * Searches for any structure in the StructureTags.f_215889_ tag within the given radius,
     * returning null on failure.
     */
    private static BlockPos village(ServerLevel level, BlockPos near, int radius) {
        try {
            return level.m_215011_(StructureTags.f_215889_, near, radius, false);
        } catch (RuntimeException e) {
            HyperdriveMod.LOGGER.debug("集落の探索に失敗: {}", e.toString());
            return null;
        }
    }

    /** 鐘がある村の基準点（構造物の開始チャンクの角）。村の外なら鐘そのもの */
    public static BlockPos anchorAt(ServerLevel level, BlockPos bell) {
        // Looks up a village structure start covering the bell; if none is valid, the bell
        // position itself is the anchor.
        StructureStart start = level.m_215010_().m_220491_(bell, StructureTags.f_215889_);
        if (!start.m_73603_()) return bell;
        ChunkPos chunk = start.m_163625_();
        // Keeps the bell's height and uses the start chunk's minimum x and z.
        return new BlockPos(chunk.m_45604_(), bell.m_123342_(), chunk.m_45605_());
    }

    /** ワールドシードと村のチャンク位置から、依頼網に入る村かを決める */
    public static boolean onNetwork(ServerLevel level, BlockPos village) {
        // Mixes the world seed with the village's chunk coordinates, so every block in one chunk
        // gets the same answer and the answer stays the same across restarts for the same seed.
        long h = level.m_7328_();
        h ^= (village.m_123341_() >> 4) * -7046029254386353131L;
        h ^= (village.m_123343_() >> 4) * -4417276706812531889L;
        h ^= h >>> 33;
        h *= -49064778989728563L;
        h ^= h >>> 29;
        // floorMod keeps negative hashes in range; about one village in NETWORK_SHARE (3) lands on
        // the network.
        return Math.floorMod(h, NETWORK_SHARE) == 0;
    }

    // ---- 名声 ----------------------------------------------------------------------------------------------------------------------------------------

    public int fame(UUID player) {
        return fame.getOrDefault(player, 0);
    }

    public int addFame(UUID player, boolean success) {
        // Clamped to 0..FAME_MAX; e.g. fame 1 after a failure becomes 0 rather than -2, and 59
        // after a success becomes 60.
        int now = Math.max(0, Math.min(FAME_MAX, fame(player) + (success ? FAME_ON_TIME : -FAME_ON_FAIL)));
        fame.put(player, now);
        m_77762_();
        return now;
    }

    public int setFame(UUID player, int value) {
        // Clamps the given value, so 75 stores 60 and -5 stores 0; the clamped value is returned.
        int now = Math.max(0, Math.min(FAME_MAX, value));
        fame.put(player, now);
        m_77762_();
        return now;
    }

    /** 帯を受けるのに要る名声 */
    public static int requiredFame(Contract.Band band) {
        // Switch over every band; ERRAND and NEAR need no fame.
        return switch (band) {
            case ERRAND, NEAR -> 0;
            case MID -> 4;
            case FAR -> 16;
            case CROSS -> 24;
            case DEEP -> 34;
        };
    }

    /** 名声による支払いの倍率（1〜2倍） */
    public static double famePay(int fame) {
        // Rises linearly with fame and caps at double; e.g. fame 30 pays 1.5 times, fame 60 pays 2
        // times.
        return 1.0 + Math.min(1.0, fame / (double) FAME_MAX);
    }

    // ---- 報酬 ----------------------------------------------------------------------------------------------------------------------------------------

    private static ResourceLocation reward(Contract.Band band, boolean unofficial, long roll, RandomSource random) {
        // The tutorial always pays the damaged core, ignoring both the grade weights and the
        // rotation roll.
        if (band == Contract.Band.ERRAND) return DAMAGED_CORE;
        return item(drawGrade(weights(band, unofficial), random), part(roll));
    }

    /** 帯と非公式かどうかで決まる等級の重み（百分率） */
    private static int[] weights(Contract.Band band, boolean unofficial) {
        // Unofficial contracts change weights only in the FAR, CROSS and DEEP bands.
        boolean up = unofficial && UNOFFICIAL_BANDS.contains(band);
        return switch (band) {
            case ERRAND, NEAR -> W_NEAR;
            case MID -> W_MID;
            case FAR -> up ? W_FAR_UNOFFICIAL : W_FAR;
            case CROSS -> up ? W_CROSS_UNOFFICIAL : W_CROSS;
            case DEEP -> up ? W_DEEP_UNOFFICIAL : W_DEEP;
        };
    }

    /**
     * Weights are indexed by position in PartSpec.Grade.values(); each row here sums to 100.
     */
    private static final int[] W_NEAR = {100, 0, 0, 0};
    private static final int[] W_MID = {0, 100, 0, 0};
    private static final int[] W_FAR = {0, 30, 70, 0};
    private static final int[] W_FAR_UNOFFICIAL = {0, 0, 100, 0};
    private static final int[] W_CROSS = {0, 0, 100, 0};
    private static final int[] W_CROSS_UNOFFICIAL = {0, 0, 50, 50};
    private static final int[] W_DEEP = {0, 0, 25, 75};
    private static final int[] W_DEEP_UNOFFICIAL = {0, 0, 0, 100};

    /** 重みに従って等級を選ぶ */
    private static PartSpec.Grade drawGrade(int[] weights, RandomSource random) {
        PartSpec.Grade[] grades = PartSpec.Grade.values();
        int total = 0;
        for (int weight : weights) total += weight;
        // Draws 0..total-1 and subtracts weights in order until the roll goes negative; e.g.
        // weights {0,30,70,0} with roll 45 pass index 0 (45), index 1 (15), and stop at index 2
        // (-55).
        int roll = random.m_188503_(total);
        for (int i = 0; i < weights.length && i < grades.length; i++) {
            roll -= weights[i];
            if (roll < 0) return grades[i];
        }
        // Reached only if the roll outlives every weight, and then gives the last grade that has a
        // weight.
        return grades[Math.min(weights.length, grades.length) - 1];
    }

    /** 等級と部品名からアイテムIDを組む。STANDARDは接頭辞なし。それ以外は{@code <grade>_<base>}。 */
    private static ResourceLocation item(PartSpec.Grade grade, String part) {
        if (grade == PartSpec.Grade.STANDARD) return new ResourceLocation("hyperdrive", part);
        // Only the MAKESHIFT motivator shortens its base name, giving <key>_motivator instead of
        // <key>_hyperdrive_motivator.
        String base = grade == PartSpec.Grade.MAKESHIFT && part.equals("hyperdrive_motivator") ? "motivator" : part;
        return new ResourceLocation("hyperdrive", grade.key() + "_" + base);
    }

    /** 通し番号で部品を順に回す */
    private static String part(long roll) {
        // floorMod keeps a negative counter in range; e.g. roll 7 selects index 2,
        // alluvial_damper.
        return PART_ROTATION[Math.floorMod(roll, PART_ROTATION.length)];
    }

    private static final String[] PART_ROTATION = {
            "hyperdrive_motivator",
            "horizontal_booster",
            "alluvial_damper",
            "navicomputer",
            "fuel_regulator",
    };

    /** 非公式の依頼の支払い倍率 */
    private static final double UNOFFICIAL_PAY_FACTOR = 2.5;

    /** 非公式の依頼になる確率 */
    private static final double UNOFFICIAL_SHARE = 0.45;
    /** 非公式の依頼が出る帯 */
    private static final EnumSet<Contract.Band> UNOFFICIAL_BANDS =
            EnumSet.of(Contract.Band.FAR, Contract.Band.CROSS, Contract.Band.DEEP);

    private static final ResourceLocation DAMAGED_CORE = new ResourceLocation("hyperdrive", "damaged_core");

    private static int rewardCount(ResourceLocation reward) {
        // Every reward is one item, whatever the ID.
        return 1;
    }

    /** 帯ごとの燃料の報酬 */
    public static int fuelReward(Contract.Band band) {
        // Switch over every band; the tutorial gives no fuel.
        return switch (band) {
            case ERRAND -> 0;
            case NEAR -> 1;
            case MID -> 1;
            case FAR -> 2;
            case CROSS -> 3;
            case DEEP -> 4;
        };
    }

    /** 帯ごとの支払い。非公式の依頼は倍率をかける */
    public static int payment(Contract.Band band, boolean unofficial) {
        int base = switch (band) {
            case ERRAND -> 1;
            case NEAR -> 2;
            case MID -> 6;
            case FAR -> 14;
            case CROSS -> 20;
            case DEEP -> 32;
        };

        // Rounded after scaling; e.g. FAR unofficial pays round(14 * 2.5) = 35 and DEEP unofficial
        // pays 80.
        return unofficial ? (int) Math.round(base * UNOFFICIAL_PAY_FACTOR) : base;
    }

    public int reset() {
        // Clears only bell shelves and their refill timers; fame, outstanding, personal contracts,
        // recipients and voided IDs are kept. Returns how many shelves were removed.
        int count = stocks.size();
        stocks.clear();
        m_77762_();
        return count;
    }

    /** 棚ごとの座標・帯ごとのoffer・補充予定 */
    public List<String> describe() {
        List<String> out = new ArrayList<>();
        stocks.forEach((key, stock) -> {
            // Rebuilds chunk coordinates from the packed chunk, since the map key also mixes in
            // the dimension.
            ChunkPos chunk = new ChunkPos(stock.chunk);
            for (Contract.Band band : Contract.Band.values()) {
                List<Contract> held = stock.offers.getOrDefault(band, List.of());
                Long refill = stock.refillAt.get(band);
                // An empty band shows 空 when it was never filled and 補充待ち when a refill time is
                // set; otherwise each offer shows its destination with the minecraft: prefix
                // removed.
                String content = held.isEmpty()
                        ? (refill == null ? "空" : "補充待ち")
                        : held.stream()
                                .map(offer -> String.format("(%d, %d) %s", offer.x(), offer.z(),
                                        offer.dimension().replaceFirst("^minecraft:", "")))
                                .collect(Collectors.joining(" / "));
                out.add(String.format("  チャンク(%d, %d) %s: %s", chunk.f_45578_, chunk.f_45579_, band.key(), content));
            }
        });
        return out;
    }

    /** 鐘のチャンクと次元から棚のキーを作る */
    private static long key(ServerLevel level, BlockPos bell) {
        long chunk = ChunkPos.m_45589_(bell.m_123341_() >> 4, bell.m_123343_() >> 4);
        // Packed chunk times 31 plus the dimension ID's hash, so the same chunk in two dimensions
        // gets two shelves.
        return chunk * 31 + level.m_46472_().m_135782_().hashCode();
    }

    // ---- 永続化 --------------------------------------------------------------------------------------------------------------------------------------

    public static ContractBoard load(CompoundTag tag) {
        ContractBoard board = new ContractBoard();
        // Lists are read as compound entries, and missing keys read as empty, so a tag without
        // some sections loads with those parts empty.
        ListTag list = tag.m_128437_("Stocks", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            // The shelf's own chunk is read from Chunk, while the map key comes separately from
            // Key.
            Stock stock = new Stock(entry.m_128454_("Chunk"));
            ListTag offers = entry.m_128437_("Offers", 10);
            for (int j = 0; j < offers.size(); j++) {
                Contract contract = Contract.load(offers.m_128728_(j));
                // Offers are sorted back into bands from each contract's own band, not from their
                // order in the list.
                stock.of(contract.band()).add(contract);
            }
            CompoundTag refill = entry.m_128469_("Refill");
            for (Contract.Band band : Contract.Band.values()) {
                // Only bands that had a refill time when saved get one back, so never-filled bands
                // stay immediately fillable.
                if (refill.m_128441_(band.key())) {
                    stock.refillAt.put(band, refill.m_128454_(band.key()));
                }
            }
            board.stocks.put(entry.m_128454_("Key"), stock);
        }
        board.dealt = tag.m_128451_("Dealt");
        ListTag names = tag.m_128437_("Fame", 10);
        for (int i = 0; i < names.size(); i++) {
            CompoundTag entry = names.m_128728_(i);
            board.fame.put(entry.m_128342_("Id"), entry.m_128451_("Fame"));
        }
        ListTag due = tag.m_128437_("Outstanding", 10);
        for (int i = 0; i < due.size(); i++) {
            CompoundTag entry = due.m_128728_(i);
            // Outstanding contracts are stored flat, each carrying its Owner, and regrouped per
            // player here.
            board.outstanding.computeIfAbsent(entry.m_128342_("Owner"), id -> new ArrayList<>())
                    .add(Contract.load(entry));
        }
        ListTag own = tag.m_128437_("Personal", 10);
        for (int i = 0; i < own.size(); i++) {
            CompoundTag entry = own.m_128728_(i);
            board.personal.put(entry.m_128342_("Villager"), Contract.load(entry));
        }
        CompoundTag refills = tag.m_128469_("PersonalRefill");
        for (String at : refills.m_128431_()) {
            // Compound keys are strings, so numeric keys are written with Long.toString and parsed
            // back here.
            board.personalRefill.put(Long.parseLong(at), refills.m_128454_(at));
        }
        CompoundTag toWhom = tag.m_128469_("Assigned");
        for (String id : toWhom.m_128431_()) {
            board.assigned.put(Long.parseLong(id), toWhom.m_128342_(id));
        }
        CompoundTag gone = tag.m_128469_("Voided");
        for (String id : gone.m_128431_()) {
            board.voided.put(Long.parseLong(id), gone.m_128454_(id));
        }
        return board;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        stocks.forEach((key, stock) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128356_("Key", key);
            // Both the shelf key and the packed chunk are written, since neither can be recovered
            // from the other.
            entry.m_128356_("Chunk", stock.chunk);
            ListTag offers = new ListTag();
            // All bands' offers go into one list; load() splits them by band again.
            stock.offers.values().forEach(held -> held.forEach(c -> offers.add(c.save())));
            entry.m_128365_("Offers", offers);
            CompoundTag refill = new CompoundTag();
            stock.refillAt.forEach((band, at) -> refill.m_128356_(band.key(), at));
            entry.m_128365_("Refill", refill);
            list.add(entry);
        });
        tag.m_128365_("Stocks", list);
        tag.m_128405_("Dealt", dealt);
        ListTag names = new ListTag();
        fame.forEach((id, value) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("Id", id);
            entry.m_128405_("Fame", value);
            names.add(entry);
        });
        tag.m_128365_("Fame", names);
        ListTag due = new ListTag();
        outstanding.forEach((id, held) -> held.forEach(contract -> {
            CompoundTag entry = contract.save();
            // The owner is added to the contract's own saved tag, so load() reads both from one
            // entry.
            entry.m_128362_("Owner", id);
            due.add(entry);
        }));
        tag.m_128365_("Outstanding", due);
        ListTag own = new ListTag();
        personal.forEach((id, contract) -> {
            CompoundTag entry = contract.save();
            // Each personal contract's saved tag carries the villager it belongs to.
            entry.m_128362_("Villager", id);
            own.add(entry);
        });
        tag.m_128365_("Personal", own);
        CompoundTag refills = new CompoundTag();
        // Personal refill times are stored under the shelf key written as a decimal string.
        personalRefill.forEach((at, when) -> refills.m_128356_(Long.toString(at), when));
        tag.m_128365_("PersonalRefill", refills);
        CompoundTag toWhom = new CompoundTag();
        assigned.forEach((id, who) -> toWhom.m_128362_(Long.toString(id), who));
        tag.m_128365_("Assigned", toWhom);
        CompoundTag gone = new CompoundTag();
        // Each voided ID is written with its keep-until tick so pruneVoided() continues after a
        // reload.
        voided.forEach((id, until) -> gone.m_128356_(Long.toString(id), until));
        tag.m_128365_("Voided", gone);
        return tag;
    }
}
