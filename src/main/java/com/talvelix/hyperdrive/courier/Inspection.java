/*
 * Runs a server-side inspection system in which players carrying unofficial-contract cargo near
 * its destination build suspicion when inspector villagers see them, get caught when suspicion
 * reaches 1, and then enter a pursuit. onServerTick drives everything: it periodically rescans for
 * nearby inspectors, swings the heads of those standing at their post every tick, and every
 * INTERVAL ticks runs tick() for each player. tick() picks pursue, watch or plain decay, stores
 * the result in STATES, and sends a SuspicionPacket to the client whenever the state changes.
 * Golems angered during pursuit are tracked per player in HUNTERS so that release() can calm them
 * later.
 */
package com.talvelix.hyperdrive.courier;

import com.talvelix.hyperdrive.HyperdriveMod;
import com.talvelix.hyperdrive.init.VillagerInit;
import com.talvelix.hyperdrive.item.CargoItem;
import com.talvelix.hyperdrive.network.PacketHandler;
import com.talvelix.hyperdrive.network.SuspicionPacket;
import com.talvelix.hyperdrive.progress.Advancements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiRecord;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;
import org.valkyrienskies.core.api.ships.LoadedServerShip;
import org.valkyrienskies.mod.api.ValkyrienSkies;

/**
 * 検査官と密輸品の攻防。密輸品を抱えて目的地付近で検査官に見られると疑いが溜まり、満杯で摘発される。
 *
 * - 検出: 正面の円錐（内積）+ 視線判定（サーバ側・INTERVAL tick 間隔）。船の上では疑いは溜まらない
 * - 摘発後: 猶予 GRACE tick の間に密輸品を手放せば逃げ切り、持ち続けると没収
 */
public final class Inspection {
    private Inspection() {}

    /**
     * Players are evaluated once every INTERVAL ticks, so all suspicion and grace rates below are
     * per 5-tick step.
     */
    private static final int INTERVAL = 5;
    /**
     * CONE is the minimum dot product between the inspector's facing and the direction to the
     * player, which gives a half-angle of about 50 degrees (acos 0.64 ≈ 50.2°).
     */
    private static final double SIGHT = 20.0, CONE = 0.64;
    /**
     * With one inspector watching, suspicion rises 0.09 per step and reaches 1 on the 12th step
     * (60 ticks). Sneaking alone needs 25 steps, and sneaking in the dark needs 45 steps
     * (0.09·0.45·0.55 ≈ 0.0223). FALL drains a full bar in 50 steps.
     */
    private static final float RISE = 0.09f, FALL = 0.02f, SNEAK = 0.45f, DARK = 0.55f;
    private static final int DARK_LIGHT = 7;
    private static final int GRACE = 900; // 摘発後の追跡猶予（tick）
    private static final double GOLEM_RANGE = 48.0;
    private static final int FAME_LOSS = 4;
    private static final int CAUGHT_WEAR = 40; // 摘発時の密輸品摩耗

    /**
     * suspicion stays below 1 except after caught() or setSuspicion; grace > 0 means a pursuit is
     * active and counts down in ticks.
     */
    private record State(float suspicion, int grace) {}

    /** 追跡中でない状態 */
    private static State calm(float suspicion) {
        return new State(suspicion, 0);
    }

    /**
     * Holds per-player state only while suspicion or grace is non-zero; tick() removes the entry
     * once both reach zero.
     */
    private static final Map<UUID, State> STATES = new HashMap<>();
    /**
     * Maps each player to the golems aggro() has set on them, so release() can calm exactly those
     * golems.
     */
    private static final Map<UUID, Set<UUID>> HUNTERS = new HashMap<>();

    private static final int BELL_LOOK = 48;

    /** プレイヤーの周囲 SIGHT 以内にいる検査官 */
    private static List<Villager> inspectorsNear(ServerLevel level, ServerPlayer p) {
        // Only villagers whose profession is VillagerInit.INSPECTOR are returned; the search box
        // is the player's box passed through m_82400_(SIGHT).
        return level.m_6443_(Villager.class,
                p.m_20191_().m_82400_(SIGHT),
                v -> v.m_7141_().m_35571_() == VillagerInit.INSPECTOR.get());
    }

    /** 検査官の向き（yaw）を水平の単位ベクトルにする */
    private static Vector3d facing(Villager v) {
        // Yaw is in degrees. Yaw 0 gives (0,0,1) and yaw 90 gives (-1,0,0); postYaw produces
        // angles in the same convention.
        double yr = Math.toRadians(v.m_146908_());
        return new Vector3d(-Math.sin(yr), 0, Math.cos(yr));
    }

    /** 診断用に判定の中身を行ごとに並べる */
    public static java.util.List<String> describe(ServerLevel level, ServerPlayer p) {
        java.util.List<String> out = new java.util.ArrayList<>();
        ItemStack cargo = contraband(p);
        out.add("禁制品: " + (cargo == null ? "持っていない" : "持っている"));
        out.add("船の上: " + (aboardShip(level, p) ? "はい（疑いは溜まらない）" : "いいえ"));
        String block = blocking(level, p);
        out.add("いま渡せるか: " + (block == null ? "渡せる" : "駄目（" + block + "）"));
        State s = STATES.getOrDefault(p.m_20148_(), calm(0f));
        out.add(String.format("疑い: %.2f / 猶予: %d tick", s.suspicion(), s.grace()));
        var inspectors = inspectorsNear(level, p);
        out.add("検査官: " + inspectors.size() + " 人（20 ブロック以内）");
        for (Villager v : inspectors) {
            Vector3d f = facing(v);
            Vector3d to = new Vector3d(p.m_20185_() - v.m_20185_(), 0, p.m_20189_() - v.m_20189_());
            // When the player stands directly on the inspector the dot product is shown as 1,
            // whereas sees() returns false in that case, so the printed value and the verdict can
            // disagree.
            double dot = to.lengthSquared() < 1e-6 ? 1 : f.normalize().dot(to.normalize());
            var site = v.m_6274_().m_21952_(MemoryModuleType.f_26360_);
            String pin;
            if (v.m_5803_()) {
                pin = "就寝中（首を振らない）";
            } else if (site.isEmpty()) {
                pin = "持ち場が無い（首を振らない）";
            } else if (v.m_20183_().m_123331_(site.get().m_122646_()) > POST_RANGE * POST_RANGE) {
                pin = String.format("持ち場から %.0f （首を振らない）", Math.sqrt(v.m_20183_().m_123331_(site.get().m_122646_())));
            } else {
                pin = "持ち場";
            }
            out.add("  " + pin);
            out.add(String.format("  距離 %.1f / 正面 %.2f (要 %.2f) / 視線 %s → %s",
                    Math.sqrt(v.m_20280_(p)), dot, CONE,
                    v.m_21574_().m_148306_(p) ? "通る" : "遮られている",
                    sees(v, p) ? "見えている" : "見えていない"));
        }
        return out;
    }

    /** 受け渡しを拒む理由の翻訳キー。渡せるなら null */
    @Nullable
    public static String blocking(ServerLevel level, ServerPlayer p) {
        // An active pursuit blocks delivery on its own; otherwise delivery is blocked whenever any
        // nearby inspector passes sees(), even if the player holds no contraband.
        State s = STATES.get(p.m_20148_());
        if (s != null && s.grace() > 0) return "hyperdrive.msg.deliver_under_inspection";
        for (Villager v : inspectorsNear(level, p)) {
            if (sees(v, p)) return "hyperdrive.msg.deliver_watched";
        }
        return null;
    }

    /** 配送完了時: 追跡を解き、密輸品が残っていなければ疑いを消す */
    public static void settled(ServerPlayer p) {
        // The advancement is granted only when a STATES entry exists, meaning the player had built
        // some suspicion or was being pursued when the delivery completed.
        if (STATES.containsKey(p.m_20148_())) Advancements.grant(p, "smuggle");
        release((ServerLevel) p.m_9236_(), p);
        // If more contraband is still held near a destination, the suspicion entry is kept so that
        // tick() can continue from it.
        if (contraband(p) != null) return;
        STATES.remove(p.m_20148_());
        PacketHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new SuspicionPacket(0f, 0));
    }

    /** 疑いを直接設定してクライアントへ送る（摘発は起こさない） */
    public static void setSuspicion(ServerPlayer p, float v) {
        // Replaces any pursuit with grace 0, so setting a value here also ends an ongoing pursuit
        // without confiscation.
        STATES.put(p.m_20148_(), calm(v));
        PacketHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new SuspicionPacket(v, 0));
    }

    /** 追跡を解き、追跡中でなければ状態を消す */
    public static void forget(ServerPlayer p) {
        release((ServerLevel) p.m_9236_(), p);
        State s = STATES.get(p.m_20148_());
        // Only the golems and any calm suspicion are dropped; a pursuit entry survives, so its
        // countdown resumes on the next tick() for that player.
        if (s == null || s.grace() <= 0) STATES.remove(p.m_20148_()); // 追跡中(grace)は残す
    }

    /** ServerPlayer なら forget する */
    public static void forgetLater(Player pl) {
        if (pl instanceof ServerPlayer sp) forget(sp);
    }

    /**
     * Resets every static map, and resets lastScan as well, so that no inspector or golem
     * references carry over.
     */
    public static void clear() {
        STATES.clear();
        HUNTERS.clear();
        WATCHING.clear();
        BASE.clear();
        PINNED.clear();
        SCANNED_AT.clear();
        lastScan = Long.MIN_VALUE;
    }

    public static void onServerTick(TickEvent.ServerTickEvent e) {
        // Each server tick is handled only in its END phase, so START events are ignored.
        if (e.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        // After clear(), no player has a SCANNED_AT entry, so the first tick with any player
        // online triggers a rescan.
        boolean scanned = shouldRescan(server);
        if (scanned) refreshWatchers(server); // 監視対象の検査官を集め直す
        // Pinning is recomputed on rescan ticks, because refreshWatchers has just emptied PINNED,
        // and on every INTERVAL tick; on other ticks sweep only swings heads that are already
        // pinned.
        sweep(server, scanned || server.m_129921_() % INTERVAL == 0);
        if (server.m_129921_() % INTERVAL != 0) return;
        for (ServerLevel level : server.m_129785_()) {
            for (ServerPlayer p : level.m_6907_()) tick(level, p);
        }
    }

    /**
     * 監視中の検査官を毎 tick 処理する。死んだ・消えた検査官は外す。
     * pin が真のときは持ち場の近さを判定し直し、持ち場の近くなら足と視線の目標を止める。
     * 持ち場にいる検査官は鐘の方向を中心に首を振る
     */
    private static void sweep(MinecraftServer server, boolean pin) {
        long tick = server.m_129921_();
        // Villagers for which m_6084_() is false or m_213877_() is true are removed from WATCHING;
        // every other entry stays, and the lambda is used mainly for its side effects.
        WATCHING.entrySet().removeIf(en -> {
                    Villager v = en.getValue();
                    if (!v.m_6084_() || v.m_213877_()) {
                        return true;
                    }
                    if (v.m_5803_()) return false; // 就寝中は首を振らない
                    // An inspector with no site memory, or farther than POST_RANGE (8 blocks,
                    // compared squared as 64) from that site, is unpinned and left alone.
                    if (pin) {
                        var site = v.m_6274_().m_21952_(MemoryModuleType.f_26360_);
                        if (site.isEmpty() || v.m_20183_().m_123331_(site.get().m_122646_()) > POST_RANGE * POST_RANGE) {
                            PINNED.remove(en.getKey());
                            return false;
                        }
                        PINNED.add(en.getKey());
                        // Navigation is halted and memory f_26370_ is erased on each pin pass;
                        // otherwise villager AI would turn or walk the inspector away from the
                        // sweep.
                        v.m_21573_().m_26573_();
                        v.m_6274_().m_21936_(MemoryModuleType.f_26370_);
                    } else if (!PINNED.contains(en.getKey())) return false;
                    // The centre angle is computed once per inspector and cached until clear(), so
                    // it does not follow the inspector if it later moves.
                    float base = BASE.computeIfAbsent(en.getKey(), id -> postYaw(v));
                    // 検査官ごとに位相をずらし、SWEEP_PERIOD tick で一往復（2π / SWEEP_PERIOD）
                    float p = (tick + Math.floorMod(en.getKey().hashCode(), SWEEP_PERIOD)) * 0.028559932F;
                    // 0.028559932 ≈ 2π/220, so the phase advances one full cycle every
                    // SWEEP_PERIOD ticks. The hash offset (floorMod gives 0–219) staggers
                    // inspectors, and the swing is scaled by SWEEP_ARC around base.
                    float yaw = base + Mth.m_14031_(p) * SWEEP_ARC;
                    v.m_146922_(yaw);
                    v.m_5618_(yaw);
                    v.m_5616_(yaw);
                    return false;
                });
    }

    /** プレイヤーから 40 ブロック以内の検査官を監視対象として集め直す */
    private static void refreshWatchers(MinecraftServer server) {
        // All three collections are rebuilt from scratch; PINNED is refilled in the same tick
        // because a rescan makes sweep run with pin true.
        WATCHING.clear();
        PINNED.clear();
        SCANNED_AT.clear();
        for (ServerLevel level : server.m_129785_()) {
            for (ServerPlayer pl : level.m_6907_()) {
                // Each player's position is recorded so that shouldRescan can measure how far they
                // move before the next scan.
                SCANNED_AT.put(pl.m_20148_(), pl.m_20182_());
                for (Villager v : level.m_6443_(Villager.class, pl.m_20191_().m_82400_(WATCH_RANGE),
                        v -> v.m_7141_().m_35571_() == VillagerInit.INSPECTOR.get()))
                    WATCHING.put(v.m_20148_(), v);
            }
        }
    }

    /** 近くの集会所（鐘）の方向の yaw。鐘が無ければいまの向き */
    private static float postYaw(Villager v) {
        if (v.m_9236_() instanceof ServerLevel serverLevel) {
            // The search looks for f_218061_ POI records within BELL_LOOK (48) of the inspector in
            // any occupancy, and takes the first one the stream yields.
            Optional<BlockPos> bell = serverLevel.m_8904_()
                    .m_27181_(h -> h.m_203565_(PoiTypes.f_218061_),
                            v.m_20183_(), BELL_LOOK, PoiManager.Occupancy.ANY)
                    .map(PoiRecord::m_27257_).findFirst();
            if (bell.isEmpty()) return v.m_146908_();
            double bdx = (bell.get().m_123341_() + 0.5 - v.m_20185_());
            double bdz = (bell.get().m_123343_() + 0.5 - v.m_20189_());
            // This is the inverse of facing(). For a bell due +X (dx > 0, dz = 0), atan2(-dx, 0)
            // gives -90°, and facing(-90) is (1,0,0).
            return (float) Math.toDegrees(Math.atan2(-bdx, bdz));
        }
        return v.m_146908_();
    }

    private static final Map<UUID, Villager> WATCHING = new HashMap<>();
    /**
     * Inspectors currently within POST_RANGE of their site; only these swing their heads on
     * non-pin ticks.
     */
    private static final Set<UUID> PINNED = new HashSet<>();
    // 走査時のプレイヤー位置。RESCAN_MOVE 以上動いたら走査し直す
    private static final Map<UUID, Vec3> SCANNED_AT = new HashMap<>();
    /**
     * The tick of the last rescan, which drives the RESCAN_MAX timer in shouldRescan.
     */
    private static long lastScan = Long.MIN_VALUE;
    private static final double RESCAN_MOVE = 8.0;
    private static final int RESCAN_MAX = 40;

    /** RESCAN_MAX tick ごと、または誰かが RESCAN_MOVE を超えて動いたら再走査する */
    private static boolean shouldRescan(MinecraftServer server) {
        long t = server.m_129921_();
        // A rescan happens at least every 40 ticks regardless of movement.
        if (t - lastScan >= RESCAN_MAX) { lastScan = t; return true; }
        for (ServerLevel level : server.m_129785_()) {
            for (ServerPlayer pl : level.m_6907_()) {
                Vec3 was = SCANNED_AT.get(pl.m_20148_());
                // A player with no recorded position, such as one who joined since the last scan,
                // also forces a rescan. Movement is compared squared, so more than 8 blocks means
                // more than 64.
                if (was == null || was.m_82557_(pl.m_20182_()) > RESCAN_MOVE * RESCAN_MOVE) {
                    lastScan = t;
                    return true;
                }
            }
        }
        return false;
    }

    /** 検査官ごとの首振りの中心角 */
    private static final Map<UUID, Float> BASE = new HashMap<>();
    private static final float SWEEP_ARC = 90f;
    private static final int SWEEP_PERIOD = 220; // 首振りの周期（tick、約11秒）
    private static final double WATCH_RANGE = 40.0;
    private static final double POST_RANGE = 8.0;

    /** 見られていれば疑いを溜め、満杯で摘発。追跡中は猶予を減らし、切れたら没収 */
    private static void tick(ServerLevel level, ServerPlayer p) {
        // Lookup and contraband check come first, so players with no state and no cargo near a
        // destination cost nothing further.
        State before = STATES.get(p.m_20148_());
        ItemStack cargo = contraband(p);
        // Branch order matters: an active pursuit takes precedence over watching, and with no
        // cargo and no pursuit, suspicion simply drains by FALL.
        if (before == null && cargo == null) return;
        State s = before != null ? before : calm(0f);
        if (s.grace() > 0) {
            s = pursue(level, p, s, cargo);
        } else if (cargo != null) {
            s = watch(level, p, s, cargo);
        } else {
            s = calm(Math.max(0, s.suspicion() - FALL));
        }
        // 疑いも猶予も無ければ状態を持たない
        if (s.suspicion() <= 0 && s.grace() == 0) STATES.remove(p.m_20148_());
        else STATES.put(p.m_20148_(), s);
        // A packet is sent on the first step for a player, even if the state was immediately
        // removed, and afterwards only when suspicion or grace changes.
        if (before == null || before.suspicion() != s.suspicion() || before.grace() != s.grace()) {
            PacketHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new SuspicionPacket(s.suspicion(), s.grace()));
        }
    }

    /** 密輸品を持っている間: 見ている検査官の人数に応じて疑いが溜まる（しゃがみ・暗所で鈍る） */
    private static State watch(ServerLevel level, ServerPlayer p, State s, ItemStack cargo) {
        // On a ship, suspicion drains even while inspectors are looking.
        if (aboardShip(level, p)) return calm(Math.max(0, s.suspicion() - FALL));
        int seen = 0;
        for (Villager v : inspectorsNear(level, p)) {
            if (sees(v, p)) seen++;
        }
        if (seen == 0) return calm(Math.max(0, s.suspicion() - FALL));
        // Rates add per inspector; three inspectors give 0.27 per step and catch an unmodified
        // player on the 4th step.
        float rate = RISE * seen;
        if (p.m_6047_()) rate *= SNEAK;
        if (level.m_46803_(p.m_20183_()) < DARK_LIGHT) rate *= DARK;
        float now = s.suspicion() + rate;
        // Crossing 1 leads straight to caught(), which pins suspicion at 1 and starts a GRACE
        // countdown.
        if (now < 1f) return calm(now);
        return caught(level, p);
    }

    /** 追跡(grace) 中: 積荷を持ち続ける限り猶予が減る。手放せば逃げ切り。ゼロで没収 */
    private static State pursue(ServerLevel level, ServerPlayer p, State s, ItemStack cargo) {
        // cargo comes from contraband(), which only counts stacks within 96 blocks of their
        // destination in the same dimension, so leaving that area also counts as an escape.
        if (cargo == null) {
            p.m_213846_(Component.m_237115_("hyperdrive.msg.inspection_escaped"));
            release(level, p);
            return calm(0f);
        }
        // Grace falls by INTERVAL per step, so GRACE 900 lasts 180 steps; on the step where it
        // reaches 0 the cargo is confiscated.
        int grace = s.grace() - INTERVAL;
        if (grace > 0) {
            aggro(level, p);
            return new State(1f, grace);
        }
        confiscate(level, p);
        release(level, p);
        return calm(0f);
    }

    /** 視線検出: 距離→正面の円錐（内積）→視線の順で判定 */
    private static boolean sees(Villager v, ServerPlayer p) {
        // The distance check comes first because it is the cheapest; 20 blocks is compared squared
        // as 400.
        if (v.m_20280_(p) > SIGHT * SIGHT) return false;
        Vector3d f = facing(v);
        Vector3d to = new Vector3d(p.m_20185_() - v.m_20185_(), 0, p.m_20189_() - v.m_20189_());
        // A player standing exactly above or below the inspector has no horizontal direction and
        // is treated as unseen.
        if (f.lengthSquared() < 1e-6 || to.lengthSquared() < 1e-6) return false;
        if (f.normalize().dot(to.normalize()) < CONE) return false; // 真正面の円錐を外れている
        return v.m_21574_().m_148306_(p);
    }

    /** 摘発: 密輸品を摩耗させ名声を下げ、ゴーレムをけしかけて追跡に入る */
    private static State caught(ServerLevel level, ServerPlayer p) {
        HyperdriveMod.LOGGER.info("{} が臨検を受けた", p.m_7755_().getString());
        p.m_213846_(Component.m_237115_("hyperdrive.msg.inspection_caught"));
        int worn = 0;
        // Each qualifying stack is worn once, and worn counts stacks rather than items.
        for (ItemStack st : held(p)) { CargoItem.wear(st, CAUGHT_WEAR); worn++; }
        // Fame drops by FAME_LOSS but is clamped at zero, so a fame of 3 becomes 0; the value
        // setFame returns is what the message shows.
        int fame = ContractBoard.get(level).setFame(p.m_20148_(),
                Math.max(0, ContractBoard.get(level).fame(p.m_20148_()) - FAME_LOSS));
        p.m_213846_(Component.m_237110_("hyperdrive.msg.inspection_worn", worn));
        p.m_213846_(Component.m_237110_("hyperdrive.msg.fame_now", fame));
        aggro(level, p);
        // Suspicion is set to exactly 1 and the full 900-tick grace begins; tick() then routes
        // this player to pursue on later steps.
        return new State(1f, GRACE);
    }

    /** 目的地付近で持っている密輸品スタックを列挙 */
    private static List<ItemStack> held(ServerPlayer p) {
        List<ItemStack> out = new ArrayList<>();
        Inventory inv = p.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack st = inv.m_8020_(i);
            // The filter matches contraband() exactly: an unofficial contract whose destination
            // passes atDestination.
            Contract c = CargoItem.contract(st);
            if (c != null && c.unofficial() && atDestination(p, c)) out.add(st);
        }
        return out;
    }

    /** 目的地付近で持っている密輸品スタックを全て没収する */
    private static void confiscate(ServerLevel level, ServerPlayer p) {
        p.m_213846_(Component.m_237115_("hyperdrive.msg.inspection_seized"));
        Inventory inv = p.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack st = inv.m_8020_(i);
            Contract c = CargoItem.contract(st);
            if (c != null && c.unofficial() && atDestination(p, c)) {
                // Every matching slot is emptied, not only the stack that contraband() found.
                inv.m_6836_(i, ItemStack.f_41583_);
            }
        }
        // 変更をクライアントへ同期
        p.f_36096_.m_38946_();
        HyperdriveMod.LOGGER.info("{} の積荷を没収した", p.m_7755_().getString());
    }

    /** 周囲のアイアンゴーレムをプレイヤーへ怒らせ、追っ手として記録する */
    private static void aggro(ServerLevel level, ServerPlayer p) {
        AABB box = p.m_20191_().m_82400_(GOLEM_RANGE);
        // The set is reused across calls, so golems that come within range during later pursue
        // steps are added as well.
        Set<UUID> hunters = HUNTERS.computeIfAbsent(p.m_20148_(), k -> new HashSet<>());
        // The search box is the player's box passed through m_82400_(GOLEM_RANGE).
        for (IronGolem g : level.m_45976_(IronGolem.class, box)) {
            g.m_6925_(p.m_20148_());
            g.m_6825_();
            g.m_6710_(p);
            hunters.add(g.m_20148_());
        }
    }

    /** 追っ手のゴーレムのうち、まだこのプレイヤーに怒っているものを鎮める */
    private static void release(ServerLevel level, ServerPlayer p) {
        // Removing the entry means a second release() call does nothing until aggro() records
        // golems again.
        Set<UUID> hunters = HUNTERS.remove(p.m_20148_());
        if (hunters == null) return;
        for (UUID id : hunters) {
            for (ServerLevel lv : level.m_7654_().m_129785_()) {
                Entity e = lv.m_8791_(id);
                // Only golems whose m_6120_() still equals this player's UUID are affected, and
                // the inner loop stops at the first level where the golem's id is found.
                if (e instanceof IronGolem g && p.m_20148_().equals(g.m_6120_())) {
                    g.m_21662_();
                    break;
                }
            }
        }
    }

    /** 目的地付近で持っている密輸品を一つ返す。無ければ null */
    private static ItemStack contraband(ServerPlayer p) {
        Inventory inv = p.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            Contract c = CargoItem.contract(inv.m_8020_(i));
            // Only the first matching slot is returned, and callers use it only as a null or
            // non-null signal.
            if (c != null && c.unofficial() && atDestination(p, c)) return inv.m_8020_(i);
        }
        return null;
    }

    private static boolean atDestination(ServerPlayer p, Contract c) {
        // The dimension is compared as a string against the contract's dimension field, so a
        // player in any other dimension is never at the destination.
        if (!p.m_9236_().m_46472_().m_135782_().toString().equals(c.dimension())) return false;
        double dx = p.m_20185_() - c.x(), dz = p.m_20189_() - c.z();
        // The check is horizontal only, within 96 blocks; for example dx 60, dz 80 gives 10000,
        // which is greater than 9216, so the player is outside.
        return dx * dx + dz * dz <= 96 * 96;
    }

    /** ロード済みの船の外形（1 ブロック広げる）の中にいるか */
    private static boolean aboardShip(ServerLevel level, ServerPlayer p) {
        for (LoadedServerShip s : ValkyrienSkies.getShipWorld(level.m_7654_()).getLoadedShips()) {
            // Each loaded ship's world box is grown by 1 in every direction, so standing at the
            // edge of a deck still counts as aboard.
            AABB b = ValkyrienSkies.toMinecraft(s.getWorldAABB()).m_82400_(1);
            if (b.m_82393_(p.m_20185_(), p.m_20186_(), p.m_20189_())) return true;
        }
        return false;
    }
}
