package com.talvelix.hyperdrive.client;

import com.mojang.blaze3d.systems.RenderSystem;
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
 * A glowing tube along the travel direction, centred on the ship, drawn inside the void.
 *
 * <p>The tube runs forward and back from the ship, tapers and fades towards both ends, and each
 * end is closed by a light disc (see {@link #endLight}). Its wall is warped and banded by a
 * pattern that scrolls along the tube to show the flow. Visibility follows the same sweep as
 * the void shell ({@link VoidSpaceRenderer#sweep}).
 *
 * <p>Drawn with {@link HyperdriveRenderTypes#STARLINE}.
 */
@Mod.EventBusSubscriber(modid = "hyperdrive", value = Dist.CLIENT)
public final class VoidTunnelRenderer {

    private VoidTunnelRenderer() {
    }

    // ===== Shape ==================================================================================

    private static final float RADIUS = 40f;

    private static final float FORWARD_LENGTH = 460f;
    private static final float BACK_LENGTH = 460f;
    /** Distance the tube ends keep inside the void shell. */
    private static final float SHELL_MARGIN = 70f;

    /** Segments around the tube. */
    private static final int AROUND = 72;
    /** Length of one slice along the tube away from the ship. */
    private static final float SLICE_LENGTH = 8f;

    /** Fraction of each run's reach over which it fades out at the end. */
    private static final float FADE_TAIL = 0.30f;

    // Glow near the tube ends: where it starts (fraction of the reach), the disc's brightness and
    // how much of the tip glow is added to the wall's alpha.
    private static final float TIP_START = 0.55f, TIP_GAIN = 0.95f, TIP_SPILL = 0.28f;

    /** Radius of the light disc as a multiple of RADIUS. */
    private static final float TIP_DISC_SCALE = 1.3f;

    /** The disc's fully lit core as a fraction of its own radius. */
    private static final float TIP_DISC_CORE = 0.35f;
    private static final int TIP_DISC_RINGS = 12;

    /** How much the tube narrows at its ends: 0 = not at all, 1 = to a point. */
    private static final float END_TAPER = 0.45f;

    /** Distance from the ship within which slices get finer. */
    private static final float NEAR_DETAIL = 80f;

    /** Smallest slice near the ship, as a fraction of SLICE_LENGTH. */
    private static final float NEAR_SLICE_RATIO = 0.18f;

    // ===== Motion ================================================================================

    /** Speed at which the wall pattern scrolls along the tube, per animation tick. */
    private static final float FLOW_SPEED = 46f;

    /** Minimum brightness of the wall between the glow bands. */
    private static final float FLOOR_GLOW = 0.24f;

    public static boolean enabled = true;

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (!enabled) return;
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;

        float density = JumpEffects.voidIntensity(event.getPartialTick());
        if (density <= 0f) return; // outside the shroud: no tube.

        Vector3f dir = JumpEffects.travelDirection();
        // Unlike the shell, the tube has no fallback axis.
        if (dir == null) return;

        Camera camera = event.getCamera();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource buffer = Minecraft.m_91087_().m_91269_().m_110104_();

        Vector3f r = perpendicular(dir);
        // r, u and dir form an orthonormal basis; the tube's cross-section lies in the r-u plane.
        Vector3f u = new Vector3f(dir).cross(r).normalize();

        float time = JumpEffects.animationTicks(event.getPartialTick());

        poseStack.m_85836_();
        poseStack.m_85837_(-camera.m_90583_().f_82479_, -camera.m_90583_().f_82480_, -camera.m_90583_().f_82481_);
        Matrix4f pose = poseStack.m_85850_().m_252922_();

        // One batch holds both the wall and the end discs, and it is ended once, below.
        VertexConsumer c = buffer.m_6299_(HyperdriveRenderTypes.STARLINE);
        // The tube is centred on the ship, or on the camera when there is no ship centre.
        Vector3d o = JumpEffects.shipCenter();
        double shipX = o == null ? camera.m_90583_().f_82479_ : o.x;
        double shipY = o == null ? camera.m_90583_().f_82480_ : o.y;
        double shipZ = o == null ? camera.m_90583_().f_82481_ : o.z;
        Vector3d cam = new Vector3d(camera.m_90583_().f_82479_, camera.m_90583_().f_82480_, camera.m_90583_().f_82481_);

        // Example: a shell radius of 520 gives 450, and 460.8 gives 390.8; the result is never
        // below NEAR_DETAIL.
        float forward = forwardReach();
        // Kept no longer than the forward run. Both runs are at least NEAR_DETAIL, so the reach
        // fractions in taper, tipGlow and endFade never divide by zero.
        float back = Math.min(BACK_LENGTH, forward);

        boolean clearing = JumpEffects.voidClearing();

        // The wall, slice by slice from the back end to the front end.
        for (float near = -back; near < forward; ) {
            // far is clamped so the last slice ends exactly at forward. sliceStep never drops
            // below 1.44, so the loop always advances.
            float far = Math.min(forward, near + sliceStep(near));
            float nearFade = endFade(near, forward, back);
            float farFade = endFade(far, forward, back);
            for (int i = 0; i < AROUND; i++) {
                // On the last quad, index i + 1 reaches AROUND, which is angle 2π, so the ring
                // closes onto i = 0.
                wall(c, pose, shipX, shipY, shipZ, cam, r, u, dir, i, near, nearFade, time, density, clearing,
                        forward, back);
                wall(c, pose, shipX, shipY, shipZ, cam, r, u, dir, i + 1, near, nearFade, time, density, clearing,
                        forward, back);
                wall(c, pose, shipX, shipY, shipZ, cam, r, u, dir, i + 1, far, farFade, time, density, clearing,
                        forward, back);
                wall(c, pose, shipX, shipY, shipZ, cam, r, u, dir, i, far, farFade, time, density, clearing,
                        forward, back);
            }
            near = far;
        }
        // Light discs closing the front and back ends.
        endLight(c, pose, shipX, shipY, shipZ, cam, dir, r, u, forward, forward, density, clearing);
        endLight(c, pose, shipX, shipY, shipZ, cam, dir, r, u, -back, back, density, clearing);

        // Push the fog out for this batch only so the tube stays visible along its whole length.
        float savedFogStart = RenderSystem.getShaderFogStart();
        float savedFogEnd = RenderSystem.getShaderFogEnd();
        RenderSystem.setShaderFogStart(1_000_000f);
        RenderSystem.setShaderFogEnd(10_000_000f);

        // The batch is drawn here, so the fog override has to be in place before this call and
        // undone only after it. Otherwise the tube gets the void's close fog, or the override
        // carries over to later drawing.
        buffer.m_109912_(HyperdriveRenderTypes.STARLINE);

        RenderSystem.setShaderFogStart(savedFogStart);
        RenderSystem.setShaderFogEnd(savedFogEnd);
        poseStack.m_85849_();
    }

    // =============================================================================================

    /** Slice length at a position along the tube: finer near the ship, SLICE_LENGTH beyond NEAR_DETAIL. */
    private static float sliceStep(float near) {
        // Example: 1.44 at the ship (0.18 * 8), 4 at 40 out, and 8 from 80 on, both forward and
        // back.
        float close = Math.min(1f, Math.abs(near) / NEAR_DETAIL);
        return SLICE_LENGTH * Math.max(NEAR_SLICE_RATIO, close);
    }

    /** Forward reach of the tube, kept SHELL_MARGIN inside the void shell. */
    private static float forwardReach() {
        return Math.max(NEAR_DETAIL, Math.min(FORWARD_LENGTH, VoidSpaceRenderer.shellRadius() - SHELL_MARGIN));
    }

    /**
     * The end-cap light: a disc across the tube end at {@code from}, brightest in its core and
     * fading towards the rim, shown as far as the sweep reveals the end's direction from the camera.
     */
    private static void endLight(VertexConsumer c, Matrix4f pose, double shipX, double shipY, double shipZ,
                                 Vector3d cam, Vector3f dir, Vector3f r, Vector3f u,
                                 float from, float apex, float density, boolean clearing) {
        // 52, that is 1.3 * RADIUS.
        float reach = TIP_DISC_SCALE * RADIUS;
        // Direction of the disc centre from the camera, measured against the travel axis.
        double qx = shipX + dir.x * from - cam.x, qy = shipY + dir.y * from - cam.y, qz = shipZ + dir.z * from - cam.z;
        double qlen = Math.sqrt(qx * qx + qy * qy + qz * qz);
        // Cosine of the disc centre's direction against the axis, the same quantity the shell
        // sweep uses. It is 1 when the camera sits at the centre, which avoids a divide by zero.
        float depth = qlen < 1e-6 ? 1f : (float) ((qx * dir.x + qy * dir.y + qz * dir.z) / qlen);
        float here = VoidSpaceRenderer.sweep(depth, density, clearing);
        // A fully hidden disc emits nothing.
        if (here <= 0f) return;

        for (int ring = 0; ring < TIP_DISC_RINGS; ring++) {
            // Ring 0 starts at radius 0, so the innermost quads collapse to triangles at the
            // centre.
            float rn = reach * ring / TIP_DISC_RINGS;
            float rf = reach * (ring + 1) / TIP_DISC_RINGS;
            float an = Math.min(1f, here * discGlow(ring / (float) TIP_DISC_RINGS));
            float af = Math.min(1f, here * discGlow((ring + 1) / (float) TIP_DISC_RINGS));
            for (int i = 0; i < AROUND; i++) {
                discVertex(c, pose, shipX, shipY, shipZ, r, u, dir, i, from, rn, an);
                discVertex(c, pose, shipX, shipY, shipZ, r, u, dir, i + 1, from, rn, an);
                discVertex(c, pose, shipX, shipY, shipZ, r, u, dir, i + 1, from, rf, af);
                discVertex(c, pose, shipX, shipY, shipZ, r, u, dir, i, from, rf, af);
            }
        }
    }

    private static float discGlow(float t) {
        // 0.65 is 1 - TIP_DISC_CORE, so s is 1 across the core and 0 at the rim. Example: t =
        // 0.675 gives s = 0.5 and a glow of 0.475; the core glows at 0.95.
        float s = 1f - Math.max(0f, (t - TIP_DISC_CORE) / 0.65f);
        return TIP_GAIN * s * s * (3f - 2f * s);
    }

    private static void discVertex(VertexConsumer c, Matrix4f pose, double shipX, double shipY, double shipZ,
                                   Vector3f r, Vector3f u, Vector3f dir, int i, float from, float radius, float alpha) {
        float ang = (float) (2.0 * Math.PI * i / AROUND);
        float cos = (float) Math.cos(ang);
        float sin = (float) Math.sin(ang);
        float x = (float) (shipX + (r.x * cos + u.x * sin) * radius + dir.x * from);
        float y = (float) (shipY + (r.y * cos + u.y * sin) * radius + dir.y * from);
        float z = (float) (shipZ + (r.z * cos + u.z * sin) * radius + dir.z * from);
        c.m_252986_(pose, x, y, z).m_85950_(1f, 1f, 1f, alpha).m_5752_();
    }

    /** Glow near the tube ends: zero before TIP_START of the reach, peaking at 1 and falling back to 0 at the end. */
    private static float tipGlow(float along, float forward, float back) {
        // The forward and back runs are each measured against their own reach.
        float l = along >= 0 ? along / forward : -along / back;
        // 0.45 is 1 - TIP_START, so s spans the last 45% of the reach.
        float s = (l - TIP_START) / 0.45f;
        s = Math.min(1f, Math.max(0f, s));
        // s²(1 - s) peaks at s = 2/3 with 4/27, and 6.75 = 27/4 scales that peak to 1. The peak
        // lands at 85% of the reach.
        return s * s * (1f - s) * 6.75f;
    }

    /** The tube's width factor at position ALONG: 1 at the ship, narrowing by END_TAPER at the ends. */
    private static float taper(float along, float forward, float back) {
        float l = along >= 0 ? along / forward : -along / back; // 0 = ship -> 1 = far end
        l = Math.min(1f, Math.max(0f, l));
        // Example: 1 at the ship, 0.8875 halfway out, and 0.55 at the ends.
        return 1f - END_TAPER * l * l;
    }

    private static float endFade(float along, float forward, float back) {
        // Fade over the final 30% of each run's own reach (s: 1 = centre -> 0 = tip).
        float s = 1f - (along >= 0 ? along / forward : -along / back);
        s = Math.min(1f, Math.max(0f, s));
        // Full up to 70% of the reach, then smoothstepped to 0 at the tip; at 85% it is 0.5.
        float t = Math.min(1f, s / FADE_TAIL);
        return t * t * (3f - 2f * t);
    }

    private static void wall(VertexConsumer c, Matrix4f pose, double shipX, double shipY, double shipZ,
                             Vector3d cam, Vector3f r, Vector3f u, Vector3f dir, int i, float along, float fade,
                             float time, float density, boolean clearing, float forward, float back) {
        float ang = (float) (2.0 * Math.PI * i / AROUND);
        // A pattern feature at a fixed phase sits at along = phase - time * FLOW_SPEED, so it
        // moves backwards along the tube at 46 per tick.
        float streamAhead = along + time * FLOW_SPEED; // the vertex's own phase => flow
        // The warp terms add to at most 0.30, so the radius stays within 0.7 to 1.3 of 40 * taper.
        // At the ends that is 15.4 to 28.6.
        float rad = RADIUS * taper(along, forward, back) * (1f + warp(ang, streamAhead));
        float glow = glow(ang, streamAhead);
        float cos = (float) Math.cos(ang);
        float sin = (float) Math.sin(ang);
        float x = (float) (shipX + (r.x * cos + u.x * sin) * rad + dir.x * along);
        float y = (float) (shipY + (r.y * cos + u.y * sin) * rad + dir.y * along);
        float z = (float) (shipZ + (r.z * cos + u.z * sin) * rad + dir.z * along);
        // Sweep visibility from the vertex's direction as seen from the camera.
        double dx = x - cam.x;
        double dy = y - cam.y;
        double dz = z - cam.z;
        double reach = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Visibility is taken per vertex, so the sweep edge crosses the wall smoothly rather than
        // slice by slice.
        float axial = reach < 1e-6 ? 1f : (float) ((dx * dir.x + dy * dir.y + dz * dir.z) / reach);
        float visibility = VoidSpaceRenderer.sweep(axial, density, clearing);
        float tip = tipGlow(along, forward, back);
        // band runs from 0.24 between the bands to 1.0 on a ridge.
        float band = FLOOR_GLOW + 0.76f * glow;
        // Band colour: deep blue brightening with the glow, whitened towards the tips.
        float red = 0.18f + 0.55f * glow;
        float grn = 0.52f + 0.42f * glow;
        // At tip 1, the red and green gaps to white close by 60%.
        red += (1f - red) * tip * 0.6f;
        grn += (1f - grn) * tip * 0.6f;
        // Near the tips, fade falls to 0 and the tip glow keeps the wall lit through TIP_SPILL; at
        // the very end both are 0. At 85% of the reach, fade is 0.5 and tip is 1, so alpha is
        // visibility * (0.5 * band + 0.28).
        float wallAlpha = Math.min(1f, visibility * (fade * band + TIP_SPILL * tip));
        c.m_252986_(pose, x, y, z).m_85950_(red, grn, 1f, wallAlpha).m_5752_();
    }

    // =============================================================================================

    /** Radial wobble of the wall: a few low harmonics drifting with the flow. */
    private static float warp(float ang, float streamAhead) {
        float a = bend(ang, streamAhead, 2f, 0.037f, 0.14f);
        // Only whole multiples of the bent angle appear, and bend shifts by exactly 2π across the
        // ring. So the wall meets itself at i = 0 and i = AROUND without a seam.
        return 0.13f * (float) Math.sin(2f * a + 0.0481f * streamAhead)
                + 0.09f * (float) Math.sin(3f * a - 0.0357f * streamAhead + 1.1f)
                + 0.04f * (float) Math.sin(5f * a + 0.0669f * streamAhead + 3.3f)
                + 0.04f * (float) Math.sin(0.0713f * streamAhead + 2.2f);
    }

    /** Bent sampling angle around the ring, moving with the flow. */
    private static float bend(float ang, float streamAhead, float k, float speed, float amp) {
        return ang + amp * (float) Math.sin(k * ang + speed * streamAhead);
    }

    /** Glow bands on the wall: a sum of harmonics clamped to [0, 1] and cubed, so the dark bands
     *  fall to black and the ridges stay narrow. */
    private static float glow(float ang, float streamAhead) {
        // The same integer harmonics keep the bands continuous around the ring.
        float a = bend(ang, streamAhead, 2f, 0.0311f, 0.26f);
        float grid = 0.36f * (float) Math.sin(3f * a - 0.0617f * streamAhead)
                + 0.28f * (float) Math.sin(5f * a + 0.0409f * streamAhead + 2.0f)
                + 0.22f * (float) Math.sin(7f * a - 0.0263f * streamAhead + 0.7f)
                + 0.14f * (float) Math.sin(2f * a + 0.0891f * streamAhead + 4.1f);
        // The harmonic weights sum to 1, so 0.5 + 0.5 * grid already lies in [0, 1]. Cubing pulls
        // 0.5 down to 0.125.
        float v = Math.min(1f, Math.max(0f, 0.5f + 0.5f * grid));
        return v * v * v;
    }

    private static Vector3f perpendicular(Vector3f axis) {
        // Same helper choice as VoidSpaceRenderer.perpendicular, for the same reason.
        Vector3f helper = Math.abs(axis.y) < 0.9f ? new Vector3f(0, 1, 0) : new Vector3f(1, 0, 0);
        return new Vector3f(axis).cross(helper).normalize();
    }

}
