package com.talvelix.hyperdrive.client;

import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.CloudStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The void a jump falls into: a black shell around the camera, fog pulled in towards black, and
 * weather and clouds held off while the void is fully closed.
 *
 * <p>Density is {@link JumpEffects#voidIntensity}; with a travel direction the shell is revealed
 * or cleared as a sweep along that axis, see {@link #sweep}.
 */
@Mod.EventBusSubscriber(modid = "hyperdrive", value = Dist.CLIENT)
public final class VoidSpaceRenderer {

    /**
     * Upper bound only; shellRadius() lowers it to 90% of the far value when that is smaller.
     */
    private static final float SHELL_RADIUS = 520f;
    private static final float VOID_R = 0f;
    private static final float VOID_G = 0f;
    private static final float VOID_B = 0f;
    /**
     * The shell is SHELL_PARALLELS bands from pole to pole, each split into SHELL_MERIDIANS quads.
     * Alpha is sampled once per band edge, so there are SHELL_PARALLELS + 1 samples.
     */
    private static final int SHELL_MERIDIANS = 24;
    private static final int SHELL_PARALLELS = 32;
    /** Width of the sweep's soft edge, in units of the axial cosine. */
    private static final float SWEEP_EDGE = 0.35f;
    /**
     * At full density the fog runs from 96 * 0.34 = 32.64 out to 96.
     */
    private static final float FOG_END = 96f;
    private static final float FOG_NEAR_RATIO = 0.34f;

    // Weather and cloud setting held while the void is fully closed; heldRain < 0 means nothing is held.
    private static float heldRain = -1f;
    /**
     * Only meaningful while heldRain >= 0; it is captured and restored together with heldRain.
     */
    private static float heldThunder;
    private static CloudStatus heldClouds;

    private VoidSpaceRenderer() {
    }

    /** Drops any held weather and gives the cloud setting back. Harmless when nothing is held. */
    public static void restoreHeld() {
        heldRain = -1f;
        if (heldClouds != null) {
            Minecraft.m_91087_().f_91066_.m_232050_().m_231514_(heldClouds);
            heldClouds = null;
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase, so the hold is applied once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // With no level there is no weather to give back, so the held values are dropped; the
        // cloud setting is still returned.
        if (level == null) {
            heldRain = -1f;
            if (heldClouds != null) {
                Minecraft.m_91087_().f_91066_.m_232050_().m_231514_(heldClouds);
                heldClouds = null;
            }
            return;
        }
        // With partial tick 1, the hold starts only once the void is fully closed, and it is
        // released on the first tick the density is below 1.
        if (JumpEffects.voidIntensity(1f) >= 1f) {
            // Fully inside the void: remember the weather once, then keep rain, particles and clouds off.
            if (heldRain < 0f) {
                // Captured once per closure; later ticks would read back the zero written below.
                heldRain = level.m_46722_(1f);
                heldThunder = level.m_46661_(1f);
            }
            level.m_46734_(0f);
            level.m_46707_(0f);
            Minecraft.m_91087_().f_91061_.m_107342_(level);
            // Same rule for clouds: taking the setting again would record OFF as the value to give
            // back.
            if (heldClouds == null) {
                heldClouds = Minecraft.m_91087_().f_91066_.m_92174_();
            }
            // Written every tick so the setting stays OFF even if it is changed while the void is
            // closed.
            Minecraft.m_91087_().f_91066_.m_232050_().m_231514_(CloudStatus.OFF);
        } else if (heldRain >= 0f) {
            level.m_46734_(heldRain);
            level.m_46707_(heldThunder);
            heldRain = -1f;
            if (heldClouds != null) {
                Minecraft.m_91087_().f_91066_.m_232050_().m_231514_(heldClouds);
                heldClouds = null;
            }
        }
    }

    public static boolean enabled = true;

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (!enabled) return;
        // The event fires for every stage; the shell is drawn once, after the sky.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY) return;
        float density = JumpEffects.voidIntensity(event.getPartialTick());
        if (density <= 0f) return;

        Camera camera = event.getCamera();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource buffer = Minecraft.m_91087_().m_91269_().m_110104_();

        // Without a travel direction the shroud is uniform, so any pole will do.
        Vector3f axis = JumpEffects.travelDirection();
        Vector3f pole = axis == null ? new Vector3f(0f, 1f, 0f) : axis;
        Vector3f right = perpendicular(pole);
        // pole, right and up form an orthonormal basis for the sphere's parametrisation.
        Vector3f up = new Vector3f(pole).cross(right).normalize();

        // Alpha per parallel, from the forward pole (i = 0) to the back pole.
        float[] alpha = new float[SHELL_PARALLELS + 1];
        for (int i = 0; i <= SHELL_PARALLELS; i++) {
            // axial runs from 1 at i = 0 through 0 at i = 16 to -1 at i = 32, matching the phi
            // that emitShell uses for the same band edge.
            float axial = (float) Math.cos(Math.PI * i / SHELL_PARALLELS);
            alpha[i] = axis == null ? density : sweep(axial, density, JumpEffects.voidClearing());
        }

        poseStack.m_85836_();
        // Vertices are given in world coordinates; this translation makes them camera-relative.
        poseStack.m_85837_(-camera.m_90583_().f_82479_, -camera.m_90583_().f_82480_, -camera.m_90583_().f_82481_);
        Matrix4f pose = poseStack.m_85850_().m_252922_();

        // SOLID: the fully opaque bands. VEIL: the partly transparent bands of the sweep edge.
        emitShell(buffer, HyperdriveRenderTypes.VOID_SHELL, pose, camera, right, up, pole, alpha, true);
        // Each band goes into exactly one of the two passes, decided by the full test in
        // emitShell.
        emitShell(buffer, HyperdriveRenderTypes.VOID_VEIL, pose, camera, right, up, pole, alpha, false);

        poseStack.m_85849_();
    }

    private static void emitShell(MultiBufferSource.BufferSource buffer, RenderType type, Matrix4f pose,
            Camera camera, Vector3f right, Vector3f up, Vector3f pole, float[] alpha, boolean paintSolid) {
        double ox = camera.m_90583_().f_82479_;
        double oy = camera.m_90583_().f_82480_;
        double oz = camera.m_90583_().f_82481_;
        float radius = shellRadius();
        VertexConsumer c = null;

        for (int parallel = 0; parallel < SHELL_PARALLELS; parallel++) {
            float a0 = alpha[parallel];
            float a1 = alpha[parallel + 1];
            // A band counts as solid only when both of its edges are fully opaque.
            boolean full = a0 >= 1f && a1 >= 1f;
            if (full != paintSolid) continue;
            // Bands that are invisible at both edges are skipped.
            if (!paintSolid && a0 <= 0f && a1 <= 0f) continue;
            // The buffer is opened lazily, so a pass with no bands neither opens nor ends a batch.
            if (c == null) c = buffer.m_6299_(type);
            double phi0 = Math.PI * parallel / SHELL_PARALLELS;
            double phi1 = Math.PI * (parallel + 1) / SHELL_PARALLELS;
            for (int meridian = 0; meridian < SHELL_MERIDIANS; meridian++) {
                double theta0 = 2 * Math.PI * meridian / SHELL_MERIDIANS;
                double theta1 = 2 * Math.PI * (meridian + 1) / SHELL_MERIDIANS;
                shellVertex(c, pose, ox, oy, oz, radius, right, up, pole, phi0, theta0, a0);
                shellVertex(c, pose, ox, oy, oz, radius, right, up, pole, phi0, theta1, a0);
                shellVertex(c, pose, ox, oy, oz, radius, right, up, pole, phi1, theta1, a1);
                shellVertex(c, pose, ox, oy, oz, radius, right, up, pole, phi1, theta0, a1);
            }
        }
        if (c != null) buffer.m_109912_(type);
    }

    /**
     * Shroud alpha for a direction whose cosine to the travel axis is {@code axial}. The edge
     * sweeps from ahead to behind: while closing, directions ahead are covered first; while
     * clearing, directions ahead are uncovered first. The edge is smoothstepped over SWEEP_EDGE.
     */
    static float sweep(float axial, float shroud, boolean clearing) {
        // Clearing runs the same sweep backwards, so density 1 is fully covered in both modes.
        float swept = clearing ? 1f - shroud : shroud;
        // edge moves between +1.35 and -1.35, that is 1 + SWEEP_EDGE. At swept 0 and 1 the whole
        // soft edge lies outside the cosine range, so the result is exactly 0 or 1 everywhere.
        // Example, closing at shroud 0.5: edge is 0, so axial >= 0.35 is fully covered and axial
        // <= 0 is clear.
        float edge = lerp(1.35f, -1.35f, swept);
        float t = (clearing ? edge - axial : axial - edge) / SWEEP_EDGE;
        t = Math.min(1f, Math.max(0f, t));
        return t * t * (3f - 2f * t);
    }

    private static void shellVertex(VertexConsumer c, Matrix4f pose, double ox, double oy, double oz, float radius,
            Vector3f right, Vector3f up, Vector3f pole, double phi, double theta, float alpha) {
        float ring = (float) Math.sin(phi);
        float axial = (float) Math.cos(phi);
        float cos = (float) Math.cos(theta);
        float sin = (float) Math.sin(theta);
        // The camera position is added back because the pose was translated by its negative.
        float x = (float) (ox + radius * ((right.x * cos + up.x * sin) * ring + pole.x * axial));
        float y = (float) (oy + radius * ((right.y * cos + up.y * sin) * ring + pole.y * axial));
        float z = (float) (oz + radius * ((right.z * cos + up.z * sin) * ring + pole.z * axial));
        c.m_252986_(pose, x, y, z).m_85950_(VOID_R, VOID_G, VOID_B, alpha).m_5752_();
    }

    private static Vector3f perpendicular(Vector3f axis) {
        // A helper nearly parallel to the axis would give a near-zero cross product that cannot be
        // normalised, so the x axis is used when the axis is close to vertical.
        Vector3f candidate = Math.abs(axis.y) < 0.9f ? new Vector3f(0f, 1f, 0f) : new Vector3f(1f, 0f, 0f);
        return new Vector3f(axis).cross(candidate).normalize();
    }

    /** Shell radius, kept inside the render distance. */
    static float shellRadius() {
        // Example: a setting value of 8 gives 512, and 0.9 of it, 460.8, becomes the radius; a
        // value of 12 gives 768, and the 520 cap applies.
        float far = Minecraft.m_91087_().f_91066_.m_193772_() * 16f * 4f;
        return Math.min(SHELL_RADIUS, far * 0.9f);
    }

    // Fog colour blended towards the void colour by the shroud density.
    @SubscribeEvent
    public static void onComputeFogColor(ViewportEvent.ComputeFogColor event) {
        float density = JumpEffects.voidIntensity((float) event.getPartialTick());
        if (density <= 0f) return;
        // The void colour is black, so this only scales the fog colour by keep; at density 0.75 a
        // quarter of it remains.
        float keep = 1f - density;
        event.setRed(event.getRed() * keep + VOID_R * density);
        event.setGreen(event.getGreen() * keep + VOID_G * density);
        event.setBlue(event.getBlue() * keep + VOID_B * density);
    }

    // Fog pulled in towards the camera as the shroud thickens.
    @SubscribeEvent
    public static void onRenderFog(ViewportEvent.RenderFog event) {
        float density = JumpEffects.voidIntensity((float) event.getPartialTick());
        if (density <= 0f) return;
        event.setNearPlaneDistance(lerp(event.getNearPlaneDistance(), FOG_END * FOG_NEAR_RATIO, density));
        event.setFarPlaneDistance(lerp(event.getFarPlaneDistance(), FOG_END, density));
        event.setFogShape(FogShape.SPHERE);
        // Cancelling makes the modified fog settings take effect.
        event.setCanceled(true);
    }

    private static float lerp(float from, float to, float t) {
        return from + (to - from) * t;
    }
}
