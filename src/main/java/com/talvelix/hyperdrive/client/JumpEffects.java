/*
 * Recreates, on the client, the jump phase of the ship the local player is aboard, and turns it
 * into a wider or narrower FOV, camera shake, intensity curves for renderers and a preparation
 * gauge. onJumpState first forwards each packet to the sound and thruster code. It then overwrites
 * the shared static state (phase, phaseLength, ticks, shipId, direction). onClientTick advances
 * ticks locally, so progress() moves smoothly between packets, and it clears the state when
 * updates stop arriving. A packet for a ship the player is not aboard goes to
 * ExternalJumpRenderer, and it clears this state only when its id matches the tracked ship. While
 * phase is null, every query returns a neutral 0, -1, false or null.
 */
package com.talvelix.hyperdrive.client;

import com.talvelix.hyperdrive.jump.JumpPhase;
import com.talvelix.hyperdrive.network.JumpStatePacket;
import com.talvelix.hyperdrive.network.PreparationProgressPacket;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ComputeFovModifierEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4dc;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.joml.Vector3f;
import org.joml.primitives.AABBic;
import org.valkyrienskies.core.api.ships.ClientShip;
import org.valkyrienskies.mod.api.ValkyrienSkies;

/**
 * {@link JumpStatePacket} から次元間ジャンプのフェーズをクライアント側で再現する演出状態。
 *
 * <p>パケットからは「そのフェーズを何 tick 演出するか」と経過 tick だけを受け取り、各演出は自前の tick カウンタと
 * 線形補間で生成する:
 * <ul>
 *   <li>ACCEL: {@link #onComputeFov} の FOV 変化と {@link #onComputeCameraAngles} の微振動。</li>
 *   <li>TUNNEL: {@link #voidIntensity(float)} と {@link #tunnelIntensity(float)} が 1 になる。</li>
 *   <li>DECEL: 各強度を 0 へ戻し、揺れを減衰させる。</li>
 *   <li>SPOOL: 発進待機中の微振動。</li>
 * </ul>
 *
 * <p>演出状態は船単位ではなく 1 本 (自分が乗っている船のぶんだけ) を持つ。</p>
 */
@Mod.EventBusSubscriber(modid = "hyperdrive", value = Dist.CLIENT)
public final class JumpEffects {
    /** ACCEL 終了時の FOV 増加量 (0.35 = 35%増)。 */
    private static final float ACCEL_FOV_GAIN = 0.35F;
    /** カメラ微振動の最大振幅 (度)。 */
    private static final float MAX_SHAKE_DEGREES = 0.8F;

    /** ACCEL のうち {@link #voidIntensity(float)} が 0→1 にフェードし始める進行度。 */
    private static final float VOID_CLOSE_START = 0.85F;
    /** VOID が完全に閉じ切る進行度。 */
    public static final float VOID_CLOSED_AT = 0.95F;

    /**
     * Current phase, or null when no effect runs; IDLE and DONE are stored as null, so every query
     * and handler treats null as off.
     */
    private static JumpPhase phase;
    /**
     * Server-sent length of the current phase in ticks; zero or negative makes progress() fall
     * back to 0.5 and disables the stuck-phase timeout.
     */
    private static int phaseLength;
    /**
     * Ticks elapsed in the current phase, seeded from the packet and then counted up locally once
     * per client tick.
     */
    private static int ticks;
    /** 準備中 (PLOT/SPOOL) の計器充填率 (0-100%、{@link PreparationProgressPacket} で駆動)。 */
    private static int preparationPercent;
    /** 準備中 (PLOT/SPOOL) の最終パケット受信からの経過 tick。 */
    private static int preparationHeartbeat;
    /** 準備演出を更新なしで保持する最大 tick (30 秒 + 余裕)。超えたら自動解除する。 */
    private static final int PREPARATION_HEARTBEAT_TIMEOUT = 20 * 30 + 60;
    /** 転送段階 (TUNNEL) の長さ (tick、{@link JumpStatePacket#transitTicks})。 */
    private static int transitTicks;
    /**
     * Ship whose effects are shown; preparation packets and not-aboard packets are matched against
     * it, and clear() leaves it unchanged.
     */
    private static long shipId;
    /** 進行方向の単位ベクトル ({@link JumpStatePacket#dirX} 由来)。未設定の間は null。 */
    private static Vector3f direction;
    /** アニメーション位相 (tick)。 */
    private static float animation;
    /**
     * Shake phase, advanced by 0.7 per tick; yaw uses sin at 1.7× and pitch uses cos at 2.3×, so
     * the two axes do not move in step.
     */
    private static float shakeSeed;

    private JumpEffects() {
    }

    /** サーバーから届いたフェーズ状態で演出を切り替える。 */
    public static void onJumpState(JumpStatePacket packet) {
        // 音は画面に船があるかに依らずフェーズ駆動。演出より先に渡す。
        JumpSoundtrack.onJumpState(packet);
        // 推進炎のフェーズ駆動も同じく先に渡す。
        ThrusterRenderer.onJumpState(packet);
        // A not-aboard packet for the tracked ship means the player has left it, so the local
        // effects stop before the ship is handed to the external view.
        if (!packet.aboard()) {
            if (packet.shipId() == shipId) {
                clear();
            }
            // 乗っていない船のジャンプは外部からの見え方として描く。
            ExternalJumpRenderer.onJumpState(packet);
            return;
        }
        // 乗員として演出に加わるので、外部からの見え方の一覧から外す。
        ExternalJumpRenderer.forget(packet.shipId());
        // Each aboard packet replaces the whole state instead of merging with it, so a late packet
        // cannot leave an old phase length behind.
        phase = packet.phase() == JumpPhase.IDLE || packet.phase() == JumpPhase.DONE ? null : packet.phase();
        phaseLength = packet.phaseTicks();
        transitTicks = packet.transitTicks();
        // A negative elapsed count is clamped to 0, so progress() starts at 0 and never goes below
        // it.
        ticks = Math.max(0, packet.elapsedTicks());
        shipId = packet.shipId();
        // SPOOL opens the gauge at 95% because preparation is nearly done by then; PLOT starts at
        // 0 and is driven by onPreparationProgress.
        preparationPercent = phase == JumpPhase.SPOOL ? 95 : 0;
        preparationHeartbeat = 0;
        // JourneyMap の地図を隠すのは転送中 (TUNNEL) のみ。
        JourneyMapBlackout.setHidden(phase == JumpPhase.TUNNEL);
        // 長さがほぼ 0 の方向は未送出とみなし、前の方向を据え置く。
        Vector3f d = new Vector3f(packet.dirX(), packet.dirY(), packet.dirZ());
        // A squared length below 1e-6 is a length below 0.001. Normalizing only above that
        // threshold avoids dividing by a near-zero length.
        direction = d.lengthSquared() < 1.0e-6F ? direction : d.normalize();
    }

    /** 準備中の計器充填率を更新する。 */
    public static void onPreparationProgress(PreparationProgressPacket packet) {
        // Progress for another ship, or outside PLOT/SPOOL, is ignored; the value is clamped, so
        // 130 becomes 100 and -5 becomes 0, and the heartbeat restarts.
        if (packet.shipId() == shipId && (phase == JumpPhase.PLOT || phase == JumpPhase.SPOOL)) {
            preparationPercent = Math.max(0, Math.min(100, packet.percent()));
            preparationHeartbeat = 0;
        }
    }

    /** すべての演出を終わらせる。音は止めない。 */
    public static void clear() {
        // shipId and phaseLength are kept; because phase is null, onClientTick stops counting and
        // every query returns its neutral value.
        phase = null;
        ticks = 0;
        preparationPercent = 0;
        preparationHeartbeat = 0;
        transitTicks = 0;
        direction = null;
        JourneyMapBlackout.setHidden(false);
    }

    /** 転送段階 (TUNNEL) かを返す。 */
    @Nullable
    public static boolean inVoid() {
        return phase == JumpPhase.TUNNEL;
    }

    /** 転送の残り tick。TUNNEL 以外や長さ不明のときは -1。 */
    public static int transitRemaining() {
        // Example: transitTicks 200 and ticks 150 give 50; at ticks 250 the result is clamped to 0
        // instead of going negative.
        return phase == JumpPhase.TUNNEL && transitTicks > 0 ? Math.max(0, transitTicks - ticks) : -1;
    }

    /** 進行方向 (単位ベクトルのコピー)。未設定なら null。 */
    public static Vector3f travelDirection() {
        // Returns a copy, so callers cannot change the stored direction.
        return direction == null ? null : new Vector3f(direction);
    }

    /** 対象船の描画中心 (世界座標)。演出中でないか船が見つからなければ null。 */
    @Nullable
    public static Vector3d shipCenter() {
        Minecraft mc = Minecraft.m_91087_();
        if (phase == null || mc.f_91073_ == null) {
            return null;
        }
        // Looks the ship up by id among loaded ships; a ship that is not loaded yields null.
        ClientShip ship = (ClientShip) ValkyrienSkies.getShipWorld(mc).getLoadedShips().getById(shipId);
        return ship == null ? null : new Vector3d(ship.getRenderTransform().getPosition());
    }

    /**
     * 対象船を軸まわりの円筒で近似した半径 (世界座標)。船の AABB の 8 頂点から軸までの最大距離を返す。
     * 演出中でない、船や AABB が取れない、軸が長さ 0 のときは 0。
     */
    public static float shipRadiusAround(Vector3f axis) {
        Minecraft mc = Minecraft.m_91087_();
        if (phase == null || mc.f_91073_ == null || axis == null) {
            return 0.0F;
        }
        ClientShip ship = (ClientShip) ValkyrienSkies.getShipWorld(mc).getLoadedShips().getById(shipId);
        if (ship == null) {
            return 0.0F;
        }
        AABBic aabb = ship.getShipAABB();
        if (aabb == null) {
            return 0.0F;
        }
        Vector3d u = new Vector3d(axis.x, axis.y, axis.z);
        // The 1e-9 check keeps normalize() from dividing by a zero-length axis.
        if (u.lengthSquared() < 1.0e-9) {
            return 0.0F;
        }
        u.normalize();
        Matrix4dc shipToWorld = ship.getRenderTransform().getShipToWorld();
        Vector3dc center = ship.getRenderTransform().getPositionInWorld();
        double radius = 0.0;
        // Bits of i pick min or max per axis (bit 0 X, bit 1 Y, bit 2 Z), so i from 0 to 7 visits
        // all eight corners.
        for (int i = 0; i < 8; i++) {
            Vector3d corner = new Vector3d((i & 1) == 0 ? aabb.minX() : aabb.maxX(), (i & 2) == 0 ? aabb.minY() : aabb.maxY(), (i & 4) == 0 ? aabb.minZ() : aabb.maxZ());
            var world = shipToWorld.transformPosition(corner);
            world.sub(center);
            // Example: a corner offset (3,4,0) with axis (1,0,0) has dot 3; subtracting (3,0,0)
            // leaves (0,4,0), so it adds a distance of 4.
            world.sub(new Vector3d(u).mul(world.dot(u))); // 軸方向成分を除去 = 円筒半径
            radius = Math.max(radius, world.length());
        }
        return (float) radius;
    }

    /**
     * トンネル演出の強度 (0-1)。ACCEL の進行度 0.45 以降で 0→1、TUNNEL で 1、
     * DECEL は進行度 0.15〜0.5 で 1→0。
     */
    public static float tunnelIntensity(float partialTick) {
        if (phase == null) {
            return 0.0F;
        }
        float p = progress(partialTick);
        return switch (phase) {
            // ACCEL rises from 0 at p 0.45 to 1 at p 1; for example p 0.725 gives 0.5. No upper
            // clamp is needed because progress() caps p at 1.
            case ACCEL -> Math.max(0.0F, (p - 0.45F) / 0.55F);
            case TUNNEL -> 1.0F;
            // Example: p 0.325 gives 0.5, and p ≥ 0.5 gives 0; for p < 0.15 the raw value exceeds
            // 1 and is clamped back to 1.
            case DECEL -> Math.min(1.0F, Math.max(0.0F, (0.5F - p) / 0.35F));
            default -> 0.0F;
        };
    }

    /**
     * トンネルの長さの係数 (0-1)。ACCEL の進行度 0.45 以降で伸び、TUNNEL で 1、
     * DECEL の最初の 30% で二乗のカーブで 0 まで縮む。
     */
    public static float tunnelLengthScale(float partialTick) {
        if (phase == null) {
            return 0.0F;
        }
        float p = progress(partialTick);
        return switch (phase) {
            case ACCEL -> Math.max(0.0F, (p - 0.45F) / 0.55F);
            case TUNNEL -> 1.0F;
            case DECEL -> {
                // Example: p 0.15 gives e 0.5 and a scale of 0.25; from p 0.3 on the scale stays
                // at 0.
                float e = Math.max(0.0F, 1.0F - p / 0.30F);
                yield e * e;
            }
            default -> 0.0F;
        };
    }

    /**
     * VOID の強度 (0-1)。ACCEL の {@link #VOID_CLOSE_START}〜{@link #VOID_CLOSED_AT} で 0→1、TUNNEL で 1、
     * DECEL の最初の 10% で 1→0。演出中でなければ 0。
     */
    public static float voidIntensity(float partialTick) {
        if (phase == null) {
            return 0.0F;
        }
        float p = progress(partialTick);
        return switch (phase) {
            // The window is 0.85 to 0.95, so p 0.90 gives 0.5; the clamp keeps the value at 1 for
            // the last 5% of ACCEL.
            case ACCEL -> Math.min(1.0F, Math.max(0.0F, (p - VOID_CLOSE_START) / (VOID_CLOSED_AT - VOID_CLOSE_START)));
            case TUNNEL -> 1.0F;
            // Example: p 0.05 gives 0.5, and from p 0.1 the value is 0.
            case DECEL -> Math.max(0.0F, 1.0F - p / 0.1F);
            default -> 0.0F;
        };
    }

    /** DECEL 中 (VOID が晴れていく段階) かを返す。 */
    public static boolean voidClearing() {
        return phase == JumpPhase.DECEL;
    }

    /** partialTick で補間したアニメーション位相 (tick)。 */
    public static float animationTicks(float partialTick) {
        // animation grows without bound and only while a phase is active, so users of this value
        // should rely on its rate rather than its absolute size.
        return animation + partialTick;
    }

    /**
     * 演出の進行度を毎 tick 進め、サーバーからの更新が途絶えた場合に演出を自動で止める。
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Counting only in the END half of the tick keeps the increment to once per tick; nothing
        // advances while idle.
        if (event.phase != TickEvent.Phase.END || phase == null) {
            return;
        }
        ticks++;
        preparationHeartbeat++;
        animation += 1.0F;
        shakeSeed += 0.7F;
        // 準備中は最終受信からの固定時間で、それ以外はフェーズ長の 3 倍を超えたら張り付きとみなす。
        boolean preparing = phase == JumpPhase.PLOT || phase == JumpPhase.SPOOL;
        // Preparation is dropped 660 ticks after the last progress packet. For other phases,
        // phaseLength 100 clears at tick 301. A phaseLength of 0 never times out here.
        if (preparing ? preparationHeartbeat > PREPARATION_HEARTBEAT_TIMEOUT : (phaseLength > 0 && ticks > phaseLength * 3)) {
            clear();
        }
    }

    /** 準備中の計器充填率 (0-1)。PLOT/SPOOL 以外は -1 (ゲージ非表示)。 */
    public static float plotProgress() {
        // Example: the SPOOL default of 95 shows as 0.95.
        return phase == JumpPhase.PLOT || phase == JumpPhase.SPOOL ? preparationPercent / 100.0F : -1.0F;
    }

    /** ACCEL 中は FOV を広げ、DECEL 中はわずかに狭めてから戻す。 */
    @SubscribeEvent
    public static void onComputeFov(ComputeFovModifierEvent event) {
        if (phase == null) {
            return;
        }
        float gain = switch (phase) {
            // Example: ACCEL at p 1 multiplies FOV by 1.35; DECEL starts at ×0.825 and returns to
            // ×1 as p reaches 1.
            case ACCEL -> ACCEL_FOV_GAIN * progress();
            case TUNNEL -> 0.0F;
            case DECEL -> -0.5F * ACCEL_FOV_GAIN * (1.0F - progress());
            default -> 0.0F;
        };
        // Multiplies the existing modifier, so FOV changes made by other handlers are kept.
        event.setNewFovModifier(event.getNewFovModifier() * (1.0F + gain));
    }

    /** SPOOL〜DECEL にかけてカメラを揺らす。 */
    @SubscribeEvent
    public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (phase == null || Minecraft.m_91087_().f_91074_ == null) {
            return;
        }
        float amount = switch (phase) {
            // ACCEL: 0.4 から 1.0 まで線形に強める。
            case ACCEL -> 0.4F + 0.6F * progress();
            // TUNNEL: 一定の弱い振動。
            case TUNNEL -> 0.30F;
            // DECEL: 減衰させる。
            case DECEL -> 0.5F * (1.0F - progress());
            // SPOOL: 発進待機の微振動。
            case SPOOL -> 0.25F * progress();
            // PLOT and any other phase give 0, so the early return below leaves the camera
            // untouched.
            default -> 0.0F;
        };
        if (amount <= 0.0F) {
            return;
        }
        // Example: at the end of ACCEL amount is 1.0, giving up to ±0.8°; in TUNNEL 0.3 gives
        // ±0.24°.
        float amplitude = MAX_SHAKE_DEGREES * amount;
        event.setYaw(event.getYaw() + amplitude * (float) Math.sin(shakeSeed * 1.7));
        event.setPitch(event.getPitch() + amplitude * (float) Math.cos(shakeSeed * 2.3));
    }

    /** 現フェーズ内の進行度 (0-1)。phaseLength 不明時は中間値。 */
    private static float progress() {
        return progress(0.0F);
    }

    /** partialTick 付きの進行度 (0-1)。 */
    private static float progress(float partialTick) {
        // An unknown length yields 0.5, so curves sit midway instead of dividing by zero.
        if (phaseLength <= 0) {
            return 0.5F;
        }
        // The cap at 1 matters because ticks can run past phaseLength, up to three times it,
        // before onClientTick clears the state.
        return Math.min(1.0F, (ticks + partialTick) / phaseLength);
    }
}
