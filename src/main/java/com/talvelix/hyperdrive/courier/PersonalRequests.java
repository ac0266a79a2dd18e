/*
 * Hands out at most one personal request at a time around a bell point of interest, to one
 * randomly chosen working villager, and decides which villagers should show a request mark to a
 * player. ensure gates on the player being berthed, a bell being found, and the board saying one
 * is due. It then picks a villager and a NEAR or MID band. Every lookup goes through living, which
 * drops expired contracts from the ContractBoard as a side effect, so ensure, offeredTo, of and
 * nearby can each change the board. force is a command path that skips the berth and due checks.
 */
package com.talvelix.hyperdrive.courier;

import com.talvelix.hyperdrive.HyperdriveMod;
import com.talvelix.hyperdrive.init.VillagerInit;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiRecord;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * 街の人からの個人的な依頼。
 */
public final class PersonalRequests {

    private PersonalRequests() {}

    /** 鐘から候補の村人を探す距離。 */
    private static final double LOOK = 48.0;
    /**
     * Block radius handed to the point-of-interest search for a bell around the player; force uses
     * it too.
     */
    private static final int BELL_RANGE = 64;
    /** 印を出す距離。 */
    private static final double MARK_RANGE = 96.0;
    /** 近隣の帯に置く比率。 */
    private static final float NEAR_SHARE = 0.6f;

    /** 個人依頼が出ていなければ出す。 */
    public static void ensure(ServerLevel level, ServerPlayer player) {
        // Berth.candidates with these arguments must find at least one berth near the player, or
        // nothing is offered.
        if (Berth.candidates(level, player.m_20183_(), 0, false).isEmpty()) {
            return; // 停泊していなければ出さない
        }
        Optional<BlockPos> bell = level.m_8904_()
                .m_27181_(h -> h.m_203565_(PoiTypes.f_218061_), player.m_20183_(), BELL_RANGE,
                        PoiManager.Occupancy.ANY)
                .map(PoiRecord::m_27257_).findFirst();
        if (bell.isEmpty()) {
            return;
        }
        ContractBoard board = ContractBoard.get(level);
        // The board decides per bell position whether a new personal request is due, so spawn
        // pacing lives in ContractBoard.
        if (!board.personalDue(level, bell.get())) {
            return;
        }
        // 候補は鐘の周りの、職に就いた村人（荷役人・検査官を除く）
        List<Villager> candidates = new ArrayList<>();
        for (Villager v : level.m_6443_(Villager.class,
                new AABB(bell.get()).m_82400_(LOOK), PersonalRequests::eligible)) {
            // One live request anywhere among the eligible villagers in this box stops the whole
            // offer. The call also clears an expired one, which lets a later run offer again.
            if (living(level, board, v.m_20148_()) != null) {
                return; // すでに誰かに任せている（一人一件）
            }
            candidates.add(v);
        }
        if (candidates.isEmpty()) {
            return;
        }
        // 頼む相手と距離の帯は乱数で決める
        Villager chosen =
                candidates.get(level.m_213780_().m_188503_(candidates.size()));
        // A draw below NEAR_SHARE gives the NEAR band, anything else MID.
        Contract.Band band = level.m_213780_().m_188501_() < NEAR_SHARE
                ? Contract.Band.NEAR : Contract.Band.MID;
        // The debug line is written only when the board accepts the offer.
        if (board.offerPersonal(level, bell.get(), chosen.m_20148_(), band)) {
            HyperdriveMod.LOGGER
                    .debug("個人的な依頼が湧いた: {} ({})", chosen.m_20148_(), band.key());
        }
    }

    /**
     * Filter for both ensure and force: drops villagers whose profession is f_35585_, the freight
     * broker or the inspector.
     */
    private static boolean eligible(Villager v) {
        VillagerProfession p = v.m_7141_().m_35571_();
        return p != VillagerProfession.f_35585_
                && p != VillagerInit.FREIGHT_BROKER.get()
                && p != VillagerInit.INSPECTOR.get();
    }

    /** この村人の依頼をこのプレイヤーが受けられる印を出すか（評判・停泊）。 */
    public static boolean offeredTo(ServerLevel level, ServerPlayer player, UUID villager) {
        ContractBoard board = ContractBoard.get(level);
        Contract contract = living(level, board, villager);
        if (contract == null) {
            return false;
        }
        // The player's fame must reach the threshold that ContractBoard sets for the contract's
        // band.
        if (board.fame(player.m_20148_()) < ContractBoard.requiredFame(contract.band())) {
            return false; // 評判が足りなければ出さない
        }
        return !Berth.candidates(level, player.m_20183_(), 0, false).isEmpty();
    }

    /** プレイヤーが退出した時の後片付け。何もしない。 */
    public static void forget(UUID player) {}

    /** 何もしない。 */
    public static void clear() {}

    /** コマンド用: 近くの村人に個人的な依頼を持たせる。返すのは結果の文。 */
    public static String force(ServerLevel level, ServerPlayer player) {
        List<Villager> candidates = new ArrayList<>();
        // Searches 32 blocks around the player's bounding box rather than around a bell.
        for (Villager v : level.m_6443_(Villager.class,
                player.m_20191_().m_82400_(32.0), PersonalRequests::eligible)) {
            candidates.add(v);
        }
        if (candidates.isEmpty()) {
            return "近くに依頼を持てる村人が居ない（無職・荷役人・検査官は除く）";
        }
        // The first villager the search returns is used, not a random one, and the band is always
        // NEAR.
        Villager chosen = candidates.get(0);
        // With no bell in range the player's own position is passed as the bell position.
        BlockPos bell = level.m_8904_()
                .m_27181_(h -> h.m_203565_(PoiTypes.f_218061_), player.m_20183_(), BELL_RANGE,
                        PoiManager.Occupancy.ANY)
                .map(PoiRecord::m_27257_).findFirst()
                .orElse(player.m_20183_());
        if (!ContractBoard.get(level).offerPersonal(level, bell, chosen.m_20148_(), Contract.Band.NEAR)) {
            return "行き先が見つからなかった";
        }
        return "村人 " + chosen.m_7755_().getString() + " に個人的な依頼を持たせた";
    }

    /** この村人が持っている個人的な依頼。 */
    @Nullable
    public static Contract of(ServerLevel level, UUID villager) {
        return living(level, ContractBoard.get(level), villager);
    }

    /** 期限の残っている個人的な依頼だけを返す。切れていたら片づけて null。 */
    @Nullable
    private static Contract living(ServerLevel level, ContractBoard board, UUID villager) {
        Contract c = board.personalOf(villager);
        if (c == null) {
            return null;
        }
        // Only a negative remaining time counts as expired, so a contract with exactly zero left
        // is still returned.
        if (c.remaining(level.m_46467_()) < 0L) {
            board.clearPersonal(villager); // 切れたものは片づける
            return null;
        }
        return c;
    }

    /**
     * このプレイヤーに印を見せる村人。停泊中だけで、評判が足りない依頼の持ち主は外す。
     */
    public static List<UUID> nearby(ServerLevel level, ServerPlayer player, boolean berthed) {
        ContractBoard board = ContractBoard.get(level);
        // 依頼の持ち主が居なければ見回しごと省く
        if (!berthed || board.personalHolders().isEmpty()) {
            return List.of();
        }
        int fame = board.fame(player.m_20148_());
        List<UUID> out = new ArrayList<>();
        // Each villager within MARK_RANGE (96) of the player's bounding box is checked, and any
        // expired contract it holds is cleared on the way.
        for (Villager v : level.m_45976_(Villager.class,
                player.m_20191_().m_82400_(MARK_RANGE))) {
            Contract c = living(level, board, v.m_20148_());
            if (c == null) {
                continue;
            }
            // 死んでいる依頼主の依頼は片づける
            if (!v.m_6084_()) {
                board.clearPersonal(v.m_20148_());
                continue;
            }
            if (fame >= ContractBoard.requiredFame(c.band())) {
                out.add(v.m_20148_());
            }
        }
        return out;
    }
}
