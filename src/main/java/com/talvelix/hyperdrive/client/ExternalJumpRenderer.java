/*
 * Tracks other ships' jump phases from JumpStatePacket updates and darkens the fog colour while
 * any tracked ship is in SPOOL, ACCEL or DECEL. Each packet resets a ship's phase, phase length
 * and elapsed ticks. The client tick advances those counts and drops an entry once its phase has
 * ended and a linger has run out, or after 200 ticks when the length is unknown. The fog handler
 * scales red, green and blue by one minus the larger of this dimming and JumpBurstRenderer's.
 */
package com.talvelix.hyperdrive.client;

import com.talvelix.hyperdrive.jump.JumpPhase;
import com.talvelix.hyperdrive.network.JumpStatePacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 受信した他艦のジャンプ状態を追跡し、SPOOL〜DECEL の間だけ霧色を暗くする。
 */
@Mod.EventBusSubscriber(modid = "hyperdrive", value = Dist.CLIENT)
public final class ExternalJumpRenderer {
    // 暗転率の上限。
    private static final float MAX_DIM = 0.55f;
    // フェーズ終了後、この tick 数をかけて暗転を抜く。
    private static final int LINGER_TICKS = 8;
    /** SPOOL の後半 (この進捗以降) から暗転を始め、ACCEL 開始時に DIM_SPOOL_SHARE に達する。 */
    private static final float DIM_SPOOL_START = 0.60f;
    /**
     * SPOOL's curve ends at t equal to this share at p = 1, and ACCEL starts from the same share,
     * so the two phases join without a jump.
     */
    private static final float DIM_SPOOL_SHARE = 0.34210527f;

    /**
     * Tracked ships; onJumpState reuses an existing entry for a known id, so packets add at most
     * one entry per ship.
     */
    private static final List<Watched> WATCHED = new ArrayList<>();

    private ExternalJumpRenderer() {
    }

    private static final class Watched {
        final long shipId;
        JumpPhase phase;
        int phaseLength;
        /**
         * ticks counts from the start of the current phase; linger counts ticks after that phase
         * has run out.
         */
        int ticks;
        int linger;

        Watched(long shipId) {
            this.shipId = shipId;
        }
    }

    public static void onJumpState(JumpStatePacket packet) {
        // 巡航・完了・トンネル中の艦は追跡しない。
        if (!packet.phase().isCruising() && packet.phase() != JumpPhase.DONE
                && packet.phase() != JumpPhase.TUNNEL) {
            Watched watched = find(packet.shipId());
            if (watched == null) {
                watched = new Watched(packet.shipId());
                WATCHED.add(watched);
            }
            watched.phase = packet.phase();
            watched.phaseLength = packet.phaseTicks();
            // Negative elapsed time is clamped to zero, and linger is reset so a fresh update
            // starts unfaded.
            watched.ticks = Math.max(0, packet.elapsedTicks());
            watched.linger = 0;
        } else {
            forget(packet.shipId());
        }
    }

    public static void forgetAll() {
        WATCHED.clear();
    }

    public static void forget(long shipId) {
        WATCHED.removeIf(watched -> watched.shipId == shipId);
    }

    /** 追跡中の艦のうち最大の暗転率を返す。加算はしない。 */
    public static float dimming(float partialTick) {
        float dim = 0f;
        for (Watched watched : WATCHED) {
            dim = Math.max(dim, dimming(watched, partialTick));
        }
        return dim;
    }

    private static float dimming(Watched watched, float partialTick) {
        float p = progress(watched, partialTick);
        // SPOOL stays at zero until p passes 0.6, then rises quadratically, e.g. p = 0.8 gives t =
        // 0.5 × share. ACCEL continues from the share to 1, reaching MAX_DIM at p = 1. DECEL falls
        // from MAX_DIM to 0 as (1 − p)², with no fade.
        float strength = switch (watched.phase) {
            case SPOOL -> {
                float t = Math.max(0f, (p - DIM_SPOOL_START) / (1f - DIM_SPOOL_START))
                    * DIM_SPOOL_SHARE;
                yield MAX_DIM * t * t * fade(watched);
            }
            case ACCEL -> {
                float t = DIM_SPOOL_SHARE + (1f - DIM_SPOOL_SHARE) * p;
                yield MAX_DIM * t * t * fade(watched);
            }
            case DECEL -> MAX_DIM * (1f - p) * (1f - p);
            default -> 0f;
        };
        return strength;
    }

    private static float fade(Watched watched) {
        // Linger 0 gives full strength; linger 4 of 8 gives 0.5; linger 8 gives 0.
        return watched.linger <= 0 ? 1f
            : Math.max(0f, 1f - watched.linger / (float) LINGER_TICKS);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase counts, so each client tick advances entries once.
        if (event.phase != TickEvent.Phase.END || WATCHED.isEmpty()) {
            return;
        }
        WATCHED.removeIf(watched -> {
            watched.ticks++;
            // After the phase runs out, linger rises each tick and the entry is removed when it
            // reaches 9; progress stays capped at 1 meanwhile, so dimming fades from its end
            // value.
            if (watched.phaseLength > 0 && watched.ticks >= watched.phaseLength) {
                return ++watched.linger > LINGER_TICKS;
            }
            // 長さ不明 (phaseLength<=0) の状態は 200 tick で外す。
            return watched.phaseLength <= 0 && watched.ticks > 200;
        });
    }

    @SubscribeEvent
    public static void onComputeFogColor(ViewportEvent.ComputeFogColor event) {
        float dim = Math.max(dimming((float) event.getPartialTick()),
            JumpBurstRenderer.dimming((float) event.getPartialTick()));
        if (dim <= 0f) {
            return;
        }
        // e.g. dim 0.55 keeps 45% of each colour channel.
        float keep = 1f - dim;
        event.setRed(event.getRed() * keep);
        event.setGreen(event.getGreen() * keep);
        event.setBlue(event.getBlue() * keep);
    }

    private static float progress(Watched watched, float partialTick) {
        if (watched.phaseLength <= 0) {
            // An unknown length is treated as halfway through the phase.
            return 0.5f;
        }
        // Capped at 1 so lingering ticks past the phase end never push progress beyond it.
        return Math.min(1f, (watched.ticks + partialTick) / watched.phaseLength);
    }

    private static Watched find(long shipId) {
        for (Watched watched : WATCHED) {
            if (watched.shipId == shipId) {
                return watched;
            }
        }
        return null;
    }
}
