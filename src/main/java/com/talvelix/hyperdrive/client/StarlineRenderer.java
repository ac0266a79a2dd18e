package com.talvelix.hyperdrive.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3d;
import org.joml.Vector3f;

/**
 * The jump warp-tunnel: the ship sits in the middle of a hollow cylinder of
 * streaking light along the travel direction. Each streak is drawn as one
 * screen-facing ribbon, in layers of increasing radius that dim outwards, and
 * the whole field scrolls down the tube over time.
 */
@Mod.EventBusSubscriber(modid = "hyperdrive", value = Dist.CLIENT)
public final class StarlineRenderer {
    private static final int LAYERS = 3;
    private static final int PER_LAYER = 4_600;
    /**
     * 3 * 4,600 = 13,800 streaks, each drawn as a four-vertex quad every frame.
     */
    private static final int STREAK_COUNT = LAYERS * PER_LAYER;
    /** Inner radius floor, gap kept clear of the hull, and radial thickness of
     *  each layer of the lit wall around the ship. */
    private static final float MIN_INNER_RADIUS = 6f, HULL_CLEARANCE = 2f, TUNNEL_THICKNESS = 28f;
    /**
     * Per-layer brightness factor: layer 0 at 1.0, layer 1 at 0.70, layer 2 at 0.49.
     */
    private static final float LAYER_DIM = 0.70f;
    private static final float FORWARD_LENGTH = 460f, BACK_LENGTH = 460f;
    /** How far a layer's radial spread is pulled in towards its inner edge at the tube's ends. */
    private static final float END_TAPER = 0.45f;
    /** Share of the tube's half-length, at either end, over which streaks fade out. */
    private static final float FADE_TAIL = 0.30f;
    /**
     * Streaks at either end of the tube keep 1 - 0.45 = 0.55 of their brightness before the tail
     * fade.
     */
    private static final float DEPTH_DIM = 0.45f;
    /**
     * Half-widths. The fixed floor and the distance-scaled width meet at 0.13 / 0.0013 = 100
     * blocks. Beyond that, a ribbon keeps a constant angular size.
     */
    private static final float STREAK_WIDTH = 0.13f, ANGULAR_WIDTH = 0.0013f;
    private static final float FLOW_SPEED = 26f, MIN_STREAK_LENGTH = 1.2f, MAX_STREAK_LENGTH = 52f;

    /**
     * Integer hash of (at, salt) to a float in [0, 1): the top 24 bits of the mixed value times
     * 2^-24, so equal inputs always give the same value.
     */
    private static float noise(int at, int salt) {
        int h = at * 0x27D4EB2D + salt * -0x61C88647;
        h ^= h >>> 15; h *= -0x7A143595; h ^= h >>> 13; h *= -0x3D4D51CB; h ^= h >>> 16;
        return (h >>> 8) * 5.9604645e-8f;
    }

    /** Fisher-Yates over [0, PER_LAYER) with hashed draws — a stable permutation. */
    private static int[] shuffled(int salt) {
        int[] order = new int[PER_LAYER];
        for (int at = 0; at < order.length; at++) order[at] = at;
        for (int at = order.length - 1; at > 0; at--) {
            // Clamped because float rounding of noise * (at + 1) can land on at + 1 when noise is
            // just under 1.
            int pick = Math.min(at, (int) (noise(at, salt) * (at + 1)));
            int held = order[at];
            order[at] = order[pick];
            order[pick] = held;
        }
        return order;
    }

    // Streak positions, baked once across all layers: a direction around the
    // axis, a share of the layer's radial span (area-uniform so inner edges
    // don't clot), and a starting position along the tube.
    private static final float[] COS = new float[STREAK_COUNT], SIN = new float[STREAK_COUNT];
    private static final float[] SPAN_SHARE = new float[STREAK_COUNT];
    private static final float[] ALONG = new float[STREAK_COUNT];

    /** Live toggle for the starline tunnel. */
    public static boolean enabled;

    static {
        for (int layer = 0; layer < LAYERS; layer++) {
            // A different seed per layer, so the layers don't repeat each other's pattern.
            int shift = layer * 0x5F1D;
            int[] byAngle = shuffled(0x51ED + shift);
            int[] byRadius = shuffled(0x2F9B + shift);
            int base = layer * PER_LAYER;
            for (int at = 0; at < PER_LAYER; at++) {
                // Each streak gets its own jittered 1/PER_LAYER slot along the tube. Angle and
                // radius use independent permutations of those slots, so every axis is evenly
                // covered but not tied to the others.
                ALONG[base + at] = (at + noise(at, 0x7A11 + shift)) / PER_LAYER;
                double angle = (byAngle[at] + noise(at, 0x13C7 + shift)) / PER_LAYER * 2.0 * Math.PI;
                COS[base + at] = (float) Math.cos(angle);
                SIN[base + at] = (float) Math.sin(angle);
                SPAN_SHARE[base + at] = (byRadius[at] + noise(at, 0x6B05 + shift)) / PER_LAYER;
            }
        }
        // Switched on only after the tables above are filled.
        enabled = true;
    }

    private StarlineRenderer() {}

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (!enabled) return;
        // The event fires once per stage, so this draws in just one of them.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        // The void effect takes over from the tunnel, which fades out as it grows.
        float intensity = JumpEffects.tunnelIntensity(event.getPartialTick())
                * (1f - JumpEffects.voidIntensity(event.getPartialTick()));
        if (intensity <= 0f) return;
        Vector3f axis = JumpEffects.travelDirection();
        if (axis == null) return;
        render(event, axis, intensity,
                JumpEffects.tunnelLengthScale(event.getPartialTick()),
                JumpEffects.animationTicks(event.getPartialTick()));
    }

    private static void render(RenderLevelStageEvent event, Vector3f axis, float intensity,
                               float lengthScale, float time) {
        Camera camera = event.getCamera();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = Minecraft.m_91087_().m_91269_().m_110104_();
        pose.m_85836_();
        // From here on, world coordinates are drawn relative to the camera.
        pose.m_85837_(-camera.m_90583_().f_82479_, -camera.m_90583_().f_82480_, -camera.m_90583_().f_82481_);
        Matrix4f matrix = pose.m_85850_().m_252922_();
        VertexConsumer lines = buffers.m_6299_(HyperdriveRenderTypes.STARLINE);

        // Axis is the only real input; right/up are any basis around it,
        // because each streak is billboarded to the eye later.
        Vector3f right = perpendicular(axis);
        // Lengths below come out in blocks only if axis is unit length.
        Vector3f up = new Vector3f(axis).cross(right).normalize();
        // The tube is centred on the ship, or on the camera when there is none.
        Vector3d center = JumpEffects.shipCenter();
        double cx = center == null ? camera.m_90583_().f_82479_ : center.x;
        double cy = center == null ? camera.m_90583_().f_82480_ : center.y;
        double cz = center == null ? camera.m_90583_().f_82481_ : center.z;
        double eyeX = camera.m_90583_().f_82479_, eyeY = camera.m_90583_().f_82480_, eyeZ = camera.m_90583_().f_82481_;
        // Just clear of the hull. Floored so a bare ship has a tube, not a seam.
        float inner = Math.max(MIN_INNER_RADIUS, JumpEffects.shipRadiusAround(axis) + HULL_CLEARANCE);
        // 920 blocks in all, from -460 behind the ship to +460 ahead.
        float length = FORWARD_LENGTH + BACK_LENGTH;
        // One scroll speed for the whole tube, so the layers flow as one.
        float drift = time * FLOW_SPEED / length;

        for (int layer = 0; layer < LAYERS; layer++) {
            float lo = inner + layer * TUNNEL_THICKNESS;
            float hi = lo + TUNNEL_THICKNESS;
            // Area-uniform: the wall's stars stay an even haze instead of
            // thickening at its inner edge.
            float span = hi * hi - lo * lo;
            float shade = intensity * (float) Math.pow(LAYER_DIM, layer);
            int base = layer * PER_LAYER;
            for (int at = 0; at < PER_LAYER; at++) {
                int i = base + at;
                // Inverse of an area-uniform radial distribution. With lo 6 and hi 34, a share of
                // 0.5 gives sqrt(36 + 0.5 * 1120) ≈ 24.4, not the midpoint 20.
                float radial = (float) Math.sqrt(lo * lo + span * SPAN_SHARE[i]);
                // fract wraps the scroll, so a streak leaving the back re-enters at the front.
                // along stays in [-460, 460).
                float along = fract(ALONG[i] - drift) * length - BACK_LENGTH;
                // 0 at the ship, 1 at either end of the tube; the radius is
                // pulled in towards the layer's inner edge near the ends.
                float end = Math.abs(along) / (along >= 0f ? FORWARD_LENGTH : BACK_LENGTH);
                // At end = 1 only 55% of the spread beyond lo remains.
                float tapered = lo + (radial - lo) * (1f - END_TAPER * end * end);
                float cos = COS[i] * tapered, sin = SIN[i] * tapered;

                float sx = (float) cx + right.x * cos + up.x * sin + axis.x * along;
                float sy = (float) cy + right.y * cos + up.y * sin + axis.y * along;
                float sz = (float) cz + right.z * cos + up.z * sin + axis.z * along;

                float streak = MIN_STREAK_LENGTH + MAX_STREAK_LENGTH * lengthScale;
                // The streak runs forward along the axis from its start point.
                float ex = sx + axis.x * streak, ey = sy + axis.y * streak, ez = sz + axis.z * streak;

                // Screen-facing ribbon, kept thin in angle so depth still reads:
                // big enough to survive minification, never wide enough to bury
                // the tunnel in one glow.
                float vx = sx - (float) eyeX, vy = sy - (float) eyeY, vz = sz - (float) eyeZ;
                // axis × (start - eye) is perpendicular to both the streak and the view ray, so
                // the ribbon faces the eye.
                float wx = axis.y * vz - axis.z * vy;
                float wy = axis.z * vx - axis.x * vz;
                float wz = axis.x * vy - axis.y * vx;
                float across = wx * wx + wy * wy + wz * wz;
                // Skipped when the eye looks almost straight down the streak, where the width
                // division would blow up.
                if (across < 1.0e-6f) continue;
                float distance = (float) Math.sqrt(vx * vx + vy * vy + vz * vz);
                // Normalises w to the chosen half-width. At 50 blocks this is 0.13, at 300 blocks
                // 0.39.
                float width = Math.max(STREAK_WIDTH, distance * ANGULAR_WIDTH) / (float) Math.sqrt(across);
                wx *= width;
                wy *= width;
                wz *= width;

                float alpha = shade * tailFade(end) * (1f - DEPTH_DIM * end);
                quad(lines, matrix, sx, sy, sz, ex, ey, ez, wx, wy, wz, alpha);
            }
        }

        buffers.m_109912_(HyperdriveRenderTypes.STARLINE);
        pose.m_85849_();
    }

    private static void quad(VertexConsumer out, Matrix4f matrix, float sx, float sy, float sz, float ex, float ey, float ez, float wx, float wy, float wz, float alpha) {
        float r = 0.92f, g = 0.96f, b = 1.0f;
        // The start edge carries the alpha and the end edge is transparent, so each streak fades
        // along its length.
        out.m_252986_(matrix, sx - wx, sy - wy, sz - wz).m_85950_(r, g, b, alpha).m_5752_();
        out.m_252986_(matrix, sx + wx, sy + wy, sz + wz).m_85950_(r, g, b, alpha).m_5752_();
        out.m_252986_(matrix, ex + wx, ey + wy, ez + wz).m_85950_(r, g, b, 0.0f).m_5752_();
        out.m_252986_(matrix, ex - wx, ey - wy, ez - wz).m_85950_(r, g, b, 0.0f).m_5752_();
    }

    private static Vector3f perpendicular(Vector3f axis) {
        // The candidate is switched when the axis is near vertical, so the cross product doesn't
        // collapse towards zero.
        Vector3f candidate = Math.abs(axis.y) < 0.9f ? new Vector3f(0f, 1f, 0f) : new Vector3f(1f, 0f, 0f);
        return new Vector3f(axis).cross(candidate).normalize();
    }

    private static float fract(float value) {
        // Floor rather than a cast, so negative inputs also map into [0, 1).
        return value - (float) Math.floor(value);
    }

    /** Full brightness down the middle of the tube, easing off with a
     *  smoothstep over the last FADE_TAIL towards either end. */
    private static float tailFade(float end) {
        if (end <= 1.0f - FADE_TAIL) return 1f;
        // For example, end 0.85 gives t 0.5 and a fade of 0.5.
        float t = Math.min(1f, (end - (1.0f - FADE_TAIL)) / FADE_TAIL);
        return 1f - t * t * (3f - 2f * t);
    }
}
