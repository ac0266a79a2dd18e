/*
 * Runs a raid on a ship whose crew carries unofficial courier cargo. chance, chanceForCargo and
 * chanceFor turn contracts into a probability, taking the highest over all stacks and players.
 * begin spawns raiders across the top of the ship's world box, sized by deck area, and shows a
 * boss bar to the crew. The caller then calls tick once per server tick until it stops returning
 * RUNNING, and close to hide the bar and remove leftover raiders.
 */
package com.talvelix.hyperdrive.jump;

import com.talvelix.hyperdrive.HyperdriveMod;
import com.talvelix.hyperdrive.courier.Contract;
import com.talvelix.hyperdrive.item.CargoItem;
import com.talvelix.hyperdrive.network.PacketHandler;
import com.talvelix.hyperdrive.network.RipplePacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;
import org.valkyrienskies.core.api.ships.LoadedServerShip;
import org.valkyrienskies.mod.api.ValkyrienSkies;

/**
 * 非正規の契約貨物を運ぶ船への拿捕。
 * 船の外形の上面に襲撃者を湧かせ、ボスバーで残り数を見せる。
 * 制限時間内に全滅させれば CLEARED、間に合わなければ OVERRUN。
 *
 * 襲撃者の数は船の甲板面積に連動する。
 * 動きはバニラのAIに任せ、カスタムゴールは持たない。
 */
public final class Interdiction {

    /** 襲撃の制限時間（ティック）。 */
    public static final int WAVE_TICKS = 800;

    /** 襲撃者数の目安。最低数に甲板面積 200 ブロック²ごとに1人を足し、3〜12人にクランプ。 */
    private static final double AREA_PER_RAIDER = 200.0;
    private static final int MIN_RAIDERS = 3;
    private static final int MAX_RAIDERS = 12;
    /** スポーン地点の高さ = 船の外形の上面からの距離。 */
    private static final double DROP_HEIGHT = 1.5;
    /** ヴィンディケーターになる確率。残りはピリジャー。 */
    private static final double VINDICATOR_SHARE = 0.25;

    /**
     * Progress shows the share of raiders still alive; NOTCHED_10 draws it in ten segments.
     */
    private final ServerBossEvent bar = new ServerBossEvent(
            Component.m_237115_("hyperdrive.boss.interdiction"),
            BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_10);
    private final List<Mob> raiders = new ArrayList<>();
    /**
     * Planned wave size from waveSize, not the number of raiders that actually spawned; tick
     * divides by it.
     */
    private final int total;
    /**
     * Ticks since begin, raised by tick and compared with WAVE_TICKS.
     */
    private int ticks;
    /** 出現演出の波紋の大きさ。 */
    private static final float RIPPLE_RADIUS = 1.6F;
    /** 波紋を送るプレイヤーまでの距離の上限。 */
    private static final double RIPPLE_RANGE = 96.0;

    /** 契約ひとつが拿捕を招く確率。正規の契約と近距離の帯では起きない。 */
    public static double chance(Contract contract) {
        if (!contract.unofficial()) {
            return 0.0;
        }
        // Only unofficial contracts reach here: ERRAND, NEAR and MID stay 0, FAR gives 0.8, CROSS
        // 0.9 and DEEP 1.0.
        return switch (contract.band()) {
            case ERRAND, NEAR, MID -> 0.0;
            case FAR -> 0.8;
            case CROSS -> 0.9;
            case DEEP -> 1.0;
        };
    }

    /** 乗員全員の所持品のうち、最も高い拿捕確率。 */
    public static double chanceFor(List<ServerPlayer> crew) {
        // Starts at 0, so an empty crew, or inventories with no contract cargo, give 0.
        double worst = 0.0;
        for (ServerPlayer player : crew) {
            worst = Math.max(worst, chanceForCargo(player.m_150109_().f_35974_));
        }
        return worst;
    }

    public static double chanceForCargo(Iterable<ItemStack> cargo) {
        double worst = 0.0;
        for (ItemStack stack : cargo) {
            // Stacks without a contract are skipped; one FAR stack among many plain ones still
            // yields 0.8.
            Contract contract = CargoItem.contract(stack);
            if (contract != null) {
                worst = Math.max(worst, chance(contract));
            }
        }
        return worst;
    }

    public enum Result { RUNNING, CLEARED, OVERRUN }

    private Interdiction(int total) {
        this.total = total;
    }

    @Nullable
    public static Interdiction begin(ServerLevel level, LoadedServerShip ship, List<ServerPlayer> crew) {
        // No raid on peaceful difficulty or without crew; null means no wave exists and nothing
        // needs closing.
        if (level.m_46791_() == Difficulty.PEACEFUL) {
            HyperdriveMod.LOGGER.info("船 #{} の拿捕を見送った (難易度がピースフル)", ship.getId());
            return null;
        }
        if (crew.isEmpty()) {
            HyperdriveMod.LOGGER.info("船 #{} の拿捕を見送った (乗員が居ない)", ship.getId());
            return null;
        }
        AABB hull = ValkyrienSkies.toMinecraft(ship.getWorldAABB()); // 現在位置の外形ボックス
        int count = waveSize(hull);

        Interdiction wave = new Interdiction(count);
        RandomSource random = level.m_213780_();
        // Each spawn may return null; only created raiders are kept, so fewer than count can be
        // tracked.
        for (int i = 0; i < count; i++) {
            Mob raider = wave.spawn(level, hull, random);
            if (raider != null) wave.raiders.add(raider);
        }
        // If none spawned, no bar is shown and null is returned.
        if (wave.raiders.isEmpty()) {
            HyperdriveMod.LOGGER.warn("船 #{} の拿捕を見送った (襲撃者を作れなかった)", ship.getId());
            return null;
        }
        // The crew gets the bar only once raiders exist, and progress starts full.
        for (ServerPlayer player : crew) wave.bar.m_6543_(player);
        wave.bar.m_142711_(1.0F);
        HyperdriveMod.LOGGER.info("船 #{} が拿捕された ({} 体 / 甲板 {} ブロック²)",
                ship.getId(), wave.raiders.size(),
                String.format("%.0f", hull.m_82362_() * hull.m_82385_()));
        return wave;
    }

    /** 戦闘中に乗船した人にも見えるように後から足せる。 */
    public void addViewer(ServerPlayer player) {
        bar.m_6543_(player);
    }

    /**
     * Deck area is m_82362_() × m_82385_(). Raiders = round(3 + area / 200), clamped to 3..12: a
     * 40×30 hull has area 1,200, giving 3 + 6 = 9; a 100×100 hull gives 53, cut to 12; a zero-area
     * box gives 3.
     */
    private static int waveSize(AABB hull) {
        double area = hull.m_82362_() * hull.m_82385_();
        return (int) Math.max(MIN_RAIDERS,
                Math.min(MAX_RAIDERS, Math.round(MIN_RAIDERS + area / AREA_PER_RAIDER)));
    }

    @Nullable
    private Mob spawn(ServerLevel level, AABB hull, RandomSource random) {
        // One roll under 0.25 picks f_20493_, otherwise f_20513_.
        EntityType<? extends Mob> type =
                random.m_188500_() < VINDICATOR_SHARE ? EntityType.f_20493_ : EntityType.f_20513_;
        Mob raider = type.m_20615_(level);
        // m_20615_ can return null; begin then just skips this raider.
        if (raider == null) return null;
        // x and z are uniform over the hull footprint, so raiders land anywhere across the top; y
        // sits DROP_HEIGHT above the top face f_82292_, and yaw is random in 0..360.
        double x = hull.f_82288_ + random.m_188500_() * hull.m_82362_();
        double z = hull.f_82290_ + random.m_188500_() * hull.m_82385_();
        raider.m_7678_(x, hull.f_82292_ + DROP_HEIGHT, z, random.m_188501_() * 360.0F, 0.0F);
        // イベント由来のスポーンとして初期化してからワールドへ加える。
        raider.m_6518_(level, level.m_6436_(raider.m_20183_()), MobSpawnType.EVENT, null, null);
        level.m_7967_(raider);
        // The ripple is sent at the hull top, not at the raider's drop height.
        ripple(level, x, hull.f_82292_, z);
        return raider;
    }

    /** 出現地点の近くにいるプレイヤーへ波紋の演出を送る。 */
    private static void ripple(ServerLevel level, double x, double y, double z) {
        RipplePacket packet = new RipplePacket(x, y, z, RIPPLE_RADIUS);
        for (ServerPlayer player : level.m_6907_()) {
            // m_20275_ is compared against 96² = 9,216, so players within 96 blocks get the
            // packet.
            if (player.m_20275_(x, y, z) <= RIPPLE_RANGE * RIPPLE_RANGE) {
                PacketHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
            }
        }
    }

    /**
     * 毎サーバティック。残存0なら CLEARED、
     * 制限時間を超えたら OVERRUN。
     */
    public Result tick() {
        ticks++;
        int left = 0;
        // A raider counts as left while m_6084_() is true and m_213877_() is false.
        for (Mob raider : raiders) if (raider.m_6084_() && !raider.m_213877_()) left++;
        // Divides by the planned total: if 7 of 9 spawned, the bar falls from full to 7/9 ≈ 0.78
        // on the first tick; total <= 0 shows 0.
        bar.m_142711_(total <= 0 ? 0 : (float) left / total);
        // CLEARED is tested before the time limit, so killing the last raider on tick 800 still
        // clears; otherwise OVERRUN from tick 800 on, 40 seconds at 20 ticks per second.
        if (left == 0) return Result.CLEARED;
        return ticks >= WAVE_TICKS ? Result.OVERRUN : Result.RUNNING;
    }

    public int remaining() {
        // Same count as tick, without advancing time or touching the bar.
        int left = 0;
        for (Mob raider : raiders) if (raider.m_6084_() && !raider.m_213877_()) left++;
        return left;
    }

    /** 残りは消す（モブを大量放置しない）。ボスバーを片付ける。 */
    public void close() {
        bar.m_7706_();
        bar.m_8321_(false);
        for (Mob raider : raiders) if (!raider.m_213877_()) raider.m_146870_();
        // After this the list is empty, so a tick on a closed wave counts 0 left and reports
        // CLEARED.
        raiders.clear();
    }
}
