package com.talvelix.hyperdrive.client;

import com.talvelix.hyperdrive.init.SoundInit;
import com.talvelix.hyperdrive.network.JumpBurstPacket;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Draws the visual effects of a ship jump:
 *
 * <ul>
 *   <li><b>Ring shockwave</b> — jagged rings expand in the plane perpendicular
 *       to the jump direction, sized by the ship's radius, fading as they grow.
 *       On arrival the animation plays <b>reversed</b> and starts after a short
 *       delay, so the rings collapse inward.</li>
 *   <li><b>Dimming</b> — an aggregate dimming factor, see {@link #dimming(float)}.</li>
 *   <li><b>Flash</b> — a brief camera-facing disc with four spikes, sized to
 *       the ship.</li>
 *   <li><b>Afterglow</b> — a faint, wide band that spreads out after the last
 *       ring wave has started.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "hyperdrive", value = Dist.CLIENT)
public final class JumpBurstRenderer {

    // ── Ring shockwave ──────────────────────────────────────────────────
    /** Ring animation lifetime in ticks, departure. */
    private static final int LIFETIME = 34;
    /** Ring animation lifetime in ticks, arrival; it starts after
     *  {@link #ARRIVAL_LEAD}. */
    private static final int ARRIVAL_LIFETIME = 10;
    /** Maximum ring radius in blocks at ship radius == {@link #BASE_RADIUS}.
     *  Bigger ships get bigger rings (see {@code Burst.scale}). */
    private static final float MAX_RADIUS = 46F;
    /** Reference ship radius for a "small" ship. */
    private static final float BASE_RADIUS = 3F;
    /** Exponent of the ship radius → effect size curve. */
    private static final float SIZE_EXPONENT = 0.5F;
    /** Extra ticks a departure burst lives after its ring animation, for the afterglow. */
    private static final int AFTERGLOW_TICKS = 30;

    /** Start offsets of the ring waves, in animation progress. */
    private static final float[] WAVES = { 0.00f, 0.13f, 0.28f };
    /** Start delay of the arrival animation, in ticks. */
    private static final int ARRIVAL_LEAD = 2;

    /** Segments per ring. */
    private static final int RING_SEGMENTS = 64;
    /**
     * Thickness floor in blocks, multiplied by the ship size scale.
     */
    private static final float RING_THICKNESS_BASE = 1.6F;
    /** Ring thickness as a fraction of its radius, on top of
     *  {@link #RING_THICKNESS_BASE} (scaled by ship size). */
    private static final float RING_THICKNESS_RATIO = 0.14F;
    /** Amplitude of the jagged outer edge, as a fraction of the radius. */
    private static final float RING_JAGGED = 0.22F;

    // ── Flash ───────────────────────────────────────────────────────────
    private static final float FLASH_RADIUS = 16F; // at ship radius = BASE_RADIUS
    /**
     * Slices in the flash disc fan.
     */
    private static final int FLASH_SEGMENTS = 24;
    /** The flash lasts for the first 28% of the animation progress. */
    private static final float FLASH_SPAN = 0.28F;

    // ── Departure/arrival sound ─────────────────────────────────────────
    /** The arrival sound is delayed by {@code ARRIVAL_SOUND_PEAK - 6} ticks. */
    private static final int ARRIVAL_SOUND_PEAK = 9;

    /** Volume of the departure/arrival sound. */
    private static final float BURST_VOLUME = 16F;

    /** Afterglow: radius relative to the full ring size, and peak alpha. */
    private static final float AFTERGLOW_RADIUS = 2.4F;
    /**
     * Afterglow alpha at p = 0, fading linearly to 0.
     */
    private static final float AFTERGLOW_ALPHA = 0.16F;

    /** Peak dimming (0..1). */
    private static final float MAX_DIM = 0.55F;

    /**
     * Active bursts. add appends, onClientTick ages and removes, and forgetAll empties the list.
     */
    private static final List<Burst> BURSTS = new ArrayList<>();

    private JumpBurstRenderer() { }

    /** Animation of one jump — either departure (expanding) or arrival
     *  (reversed, collapsing). age advances a tick per client tick. */
    private static final class Burst {
        final double x, y, z;
        final Vector3f dir;
        final boolean arrival;
        /** Total life in ticks: arrival is delay + lifetime, departure is lifetime + afterglow. */
        int span() { return arrival ? ARRIVAL_LIFETIME + ARRIVAL_LEAD : LIFETIME + AFTERGLOW_TICKS; }
        /**
         * Ticks over which t runs from 0 to 1.
         */
        int lifetime() { return arrival ? ARRIVAL_LIFETIME : LIFETIME; }
        /**
         * Ticks before t reaches 0.
         */
        int mainStart() { return arrival ? ARRIVAL_LEAD : 0; }
        /** Size factor: (radius / BASE_RADIUS)^SIZE_EXPONENT, at least 1. */
        final float scale;
        int age;

        Burst(JumpBurstPacket p) {
            this.x = p.x();
            this.y = p.y();
            this.z = p.z();
            Vector3f d = new Vector3f(p.dirX(), p.dirY(), p.dirZ());
            // A zero or near-zero direction cannot be normalized, so it falls back to +Y and the
            // rings still get a plane.
            this.dir = d.lengthSquared() < 1.0E-6F ? new Vector3f(0, 1, 0) : d.normalize();
            this.arrival = p.arrival();
            // Ships smaller than BASE_RADIUS clamp to 1, so effects never shrink. Example: radius
            // 12 gives 12 / 3 = 4, then 4^0.5 = 2, so rings reach 92 blocks.
            this.scale = (float) Math.pow(Math.max(1.0F, p.radius() / BASE_RADIUS), SIZE_EXPONENT);
        }
    }

    public static void forgetAll() {
        BURSTS.clear();
    }

    /**
     * Starts the wave animation and plays the departure/arrival sound at the
     * burst position. The arrival sound is slightly delayed.
     */
    public static void add(JumpBurstPacket packet) {
        BURSTS.add(new Burst(packet));
        playBurstSound(packet);
    }

    /** Sound pick + delay (arrival has a small delay). */
    private static void playBurstSound(JumpBurstPacket p) {
        SoundEvent sound = p.arrival()
                ? SoundInit.BURST_ARRIVAL.get() : SoundInit.BURST_DEPARTURE.get();
        // 9 - 6 = 3 ticks of delay for arrival; departure plays at once.
        int delay = p.arrival() ? ARRIVAL_SOUND_PEAK - 6 : 0;
        SimpleSoundInstance si =
                new SimpleSoundInstance(
                        sound, SoundSource.BLOCKS, BURST_VOLUME, 1.0F,
                        SoundInstance.m_235150_(),
                        p.x(), p.y(), p.z());
        if (delay > 0) {
            Minecraft.m_91087_().m_91106_().m_120369_(si, delay);
        } else {
            Minecraft.m_91087_().m_91106_().m_120367_(si);
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Ticks fire in two phases, and counting only END advances age exactly once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        Iterator<Burst> it = BURSTS.iterator();
        while (it.hasNext()) {
            Burst b = it.next();
            // A burst is removed once age passes span(): 34 + 30 = 64 ticks for departure, 10 + 2
            // = 12 for arrival.
            if (++b.age > b.span()) it.remove();
        }
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        if (BURSTS.isEmpty()) return;

        Camera camera = event.getCamera();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers =
                Minecraft.m_91087_().m_91269_().m_110104_();

        pose.m_85836_();
        // Vertices are given in world coordinates, so the pose is shifted by the negated camera
        // position. The call after the loop balances the one before this.
        pose.m_85837_(-camera.m_90583_().f_82479_, -camera.m_90583_().f_82480_, -camera.m_90583_().f_82481_);
        Matrix4f matrix = pose.m_85850_().m_252922_();
        VertexConsumer out = buffers.m_6299_(HyperdriveRenderTypes.STARLINE);

        // Camera "right"/"up" for drawing the flash as a flat disc.
        Vector3f camRight = new Vector3f(1, 0, 0).rotate(camera.m_253121_());
        Vector3f camUp = new Vector3f(0, 1, 0).rotate(camera.m_253121_());

        float partialTick = event.getPartialTick();
        for (Burst b : BURSTS) {
            float age = b.age + partialTick;
            // Main animation after its start delay (arrival is delayed by ARRIVAL_LEAD).
            float t = (age - b.mainStart()) / b.lifetime();
            if (t >= 0F && t <= 1F) {
                // Arrival plays reversed: the rings collapse inward.
                float progress = b.arrival ? 1F - t : t;
                drawFlash(out, matrix, b, progress, camRight, camUp);
                drawRings(out, matrix, b, progress);
            }
            // The afterglow has its own window across the whole span, so it is drawn outside the
            // main-animation check.
            drawAfterglow(out, matrix, b, age);
        }

        buffers.m_109912_(HyperdriveRenderTypes.STARLINE);
        pose.m_85849_();
    }

    // ── Afterglow: faint wide band around the burst ─────────────────────

    private static void drawAfterglow(VertexConsumer out, Matrix4f matrix, Burst b, float age) {
        // Runs over the whole span, starting once the last wave has begun.
        float u = age / b.span();
        // Arrival runs the afterglow backwards, so the band shrinks and brightens.
        float p = b.arrival ? 1F - u : u;
        // This maps the part after the last wave's start onto 0..1. For departure, with last wave
        // 0.28, it begins at u = 0.28, about tick 18 of 64.
        p = (p - WAVES[WAVES.length - 1]) / (1F - WAVES[WAVES.length - 1]);
        if (p <= 0F || p >= 1F) return;

        // Basis of the plane perpendicular to the burst direction.
        Vector3f ringU = perpendicular(b.dir);
        Vector3f up = new Vector3f(b.dir).cross(ringU).normalize();
        // At p = 0.5 the ease is 1 - 0.125 = 0.875 of the full reach.
        float reach = MAX_RADIUS * b.scale * AFTERGLOW_RADIUS * (1F - (1F - p) * (1F - p) * (1F - p)); // easeOutCubic
        float alpha = AFTERGLOW_ALPHA * (1F - p);
        if (alpha <= 0.001F) return;

        // Band from 72% of the radius out to the full radius.
        float inner = reach * 0.72F;
        for (int i = 0; i < RING_SEGMENTS; i++) {
            double a0 = 2 * Math.PI * i / RING_SEGMENTS;
            double a1 = 2 * Math.PI * (i + 1) / RING_SEGMENTS;
            // Both outer radii are the same, so the band edge is smooth, unlike the jagged rings.
            ringQuad(out, matrix, b, ringU, up, a0, a1, inner, reach, reach, alpha);
        }
    }

    // ── Screen/world dimming ────────────────────────────────────────────

    /** Aggregate dimming from all active bursts (max across them). Departure
     *  fades out over its span, arrival builds up over its span. */
    static float dimming(float partialTick) {
        float dim = 0F;
        for (Burst b : BURSTS) {
            // The clamp keeps u at 1 when age plus partialTick runs past the span before removal.
            float u = Math.min(1F, (b.age + partialTick) / b.span());
            // Quadratic: departure falls from full dimming, arrival rises to it.
            float w = b.arrival ? u * u : (1F - u) * (1F - u);
            dim = Math.max(dim, MAX_DIM * w);
        }
        return dim;
    }

    // ── Rings perpendicular to the burst direction, in 3 waves ──────────

    private static void drawRings(VertexConsumer out, Matrix4f matrix, Burst b, float progress) {
        Vector3f axis = b.dir; // ring normal = burst direction
        Vector3f ringU = perpendicular(axis);
        Vector3f ringV = new Vector3f(axis).cross(ringU).normalize();

        // Each wave starts at its offset in WAVES and runs over the same span;
        // later waves are smaller and fainter.
        float span = 1F - WAVES[WAVES.length - 1];
        for (int w = 0; w < WAVES.length; w++) {
            float p = (progress - WAVES[w]) / span;
            if (p <= 0F || p >= 1F) continue;
            // Later waves are scaled to 1, 0.78 and 0.56 of size and alpha.
            drawRing(out, matrix, b, ringU, ringV, p, 1F - 0.22F * w, w);
        }
    }

    private static void drawRing(VertexConsumer out, Matrix4f matrix, Burst b, Vector3f ringU, Vector3f ringV,
                                 float progress, float waveScale, int wave) {
        // Fast expansion (easeOutQuad), fading as it grows.
        float ease = 1F - (1F - progress) * (1F - progress);
        // Example: scale 1, wave 0, progress 0.5 gives ease 0.75 and a radius of 34.5 blocks.
        float radius = MAX_RADIUS * b.scale * waveScale * ease;
        float alpha = (1F - progress) * 0.9F * waveScale; // fades as it grows
        if (alpha <= 0F || radius <= 0.01F) return;

        // Thickness = share of radius + small floor scaled by ship size.
        float thickness = RING_THICKNESS_BASE * b.scale + radius * RING_THICKNESS_RATIO;
        // Clamping keeps small early rings from inverting through the center.
        float inRadius = Math.max(0F, radius - thickness);
        for (int i = 0; i < RING_SEGMENTS; i++) {
            double a0 = 2 * Math.PI * i / RING_SEGMENTS;
            double a1 = 2 * Math.PI * (i + 1) / RING_SEGMENTS;
            // jag is within [-1, 1], so the outer edge lies between 0.78 and 1.22 of the radius.
            // Segment 64 has angle 2π and repeats segment 0, which closes the ring.
            float o0 = radius * (1F + RING_JAGGED * jag(i, wave));
            float o1 = radius * (1F + RING_JAGGED * jag(i + 1, wave));
            ringQuad(out, matrix, b, ringU, ringV, a0, a1, inRadius, o0, o1, alpha);
        }
    }

    /** One quad of the strip: inner edge at full alpha → outer edge faded out. */
    private static void ringQuad(VertexConsumer out, Matrix4f matrix, Burst b, Vector3f ringU, Vector3f ringV,
                                 double a0, double a1, float inRadius, float outR0, float outR1, float alpha) {
        float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0);
        float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
        // Inner edge a0, inner a1, outer a1, outer a0 keeps one winding for every quad of the
        // strip.
        vertex(out, matrix, b, ringU, ringV, c0, s0, inRadius, alpha);
        vertex(out, matrix, b, ringU, ringV, c1, s1, inRadius, alpha);
        vertex(out, matrix, b, ringU, ringV, c1, s1, outR1, 0F);
        vertex(out, matrix, b, ringU, ringV, c0, s0, outR0, 0F);
    }

    /** Quasi-noise in [-1;1]: two phase-shifted sine components of different frequencies. */
    private static float jag(int segment, int wave) {
        float angle = (float) (2 * Math.PI * segment / RING_SEGMENTS);
        // The weights 0.6 + 0.4 cap the sum at 1.
        return 0.6F * (float) Math.sin(angle * 5F + wave * 2.1F)
                + 0.4F * (float) Math.sin(angle * 9F + wave * 1.3F);
    }

    /** Flash: a flat camera-facing disc + 4 bright spikes. */
    private static void drawFlash(VertexConsumer out, Matrix4f matrix, Burst b, float progress,
                                  Vector3f camRight, Vector3f camUp) {
        // Only during the first FLASH_SPAN of the progress.
        if (progress >= FLASH_SPAN || progress < 0F) return;
        // This rescales the first FLASH_SPAN of progress to 0..1 for the flash.
        float p = progress / FLASH_SPAN;
        // The disc grows from 30% to 100% of FLASH_RADIUS times scale.
        float radius = FLASH_RADIUS * b.scale * (0.3F + 0.7F * p);
        float alpha = (1F - p) * (1F - p);
        if (alpha <= 0.01F) return;

        // Flat fan from the center to the rim (vertex alpha = 0 at the edge).
        for (int i = 0; i < FLASH_SEGMENTS; i++) {
            double a0 = 2 * Math.PI * i / FLASH_SEGMENTS;
            double a1 = 2 * Math.PI * (i + 1) / FLASH_SEGMENTS;
            // The center is emitted twice so each fan slice uses four vertices, like every other
            // shape here.
            flashVertex(out, matrix, b, camRight, camUp, 0F, 0F, alpha);
            flashVertex(out, matrix, b, camRight, camUp, 0F, 0F, alpha);
            flashVertex(out, matrix, b, camRight, camUp, (float) Math.cos(a0) * radius, (float) Math.sin(a0) * radius, 0F);
            flashVertex(out, matrix, b, camRight, camUp, (float) Math.cos(a1) * radius, (float) Math.sin(a1) * radius, 0F);
        }

        // 4 bright thin spikes along the camera axes.
        float spike = radius * 3.4F;
        float half = radius * 0.11F;
        flashSpike(out, matrix, b, camRight, camUp, spike, half, alpha);
        // Swapping the axes turns the horizontal spike pair into the vertical one.
        flashSpike(out, matrix, b, camUp, camRight, spike, half, alpha);
    }

    private static void flashSpike(VertexConsumer out, Matrix4f matrix, Burst b, Vector3f axis, Vector3f cross,
                                   float length, float half, float alpha) {
        // side -1 and +1 draw the two opposite spikes, each tapering to 20% width at the tip.
        for (int side = -1; side <= 1; side += 2) {
            flashVertex(out, matrix, b, axis, cross, 0F, -half, alpha);
            flashVertex(out, matrix, b, axis, cross, 0F, half, alpha);
            flashVertex(out, matrix, b, axis, cross, length * side, half * 0.2F, 0F);
            flashVertex(out, matrix, b, axis, cross, length * side, -half * 0.2F, 0F);
        }
    }

    private static void flashVertex(VertexConsumer out, Matrix4f matrix, Burst b, Vector3f basisU,
                                    Vector3f basisV, float a, float v, float alpha) {
        float x = (float) b.x + basisU.x * a + basisV.x * v;
        float y = (float) b.y + basisU.y * a + basisV.y * v;
        float z = (float) b.z + basisU.z * a + basisV.z * v;
        out.m_252986_(matrix, x, y, z).m_85950_(0.88F, 0.95F, 1.0F, alpha).m_5752_();
    }

    private static void vertex(VertexConsumer out, Matrix4f matrix, Burst b, Vector3f ringU, Vector3f ringV,
                               float cos, float sin, float radius, float alpha) {
        // Light blue.
        float ux = ringU.x * cos + ringV.x * sin;
        float uy = ringU.y * cos + ringV.y * sin;
        float uz = ringU.z * cos + ringV.z * sin;
        float x = (float) b.x + ux * radius;
        float y = (float) b.y + uy * radius;
        float z = (float) b.z + uz * radius;
        out.m_252986_(matrix, x, y, z).m_85950_(0.72F, 0.86F, 1.0F, alpha).m_5752_();
    }

    private static Vector3f perpendicular(Vector3f axis) {
        // Crossing with a near-parallel helper gives a near-zero vector that cannot be normalized,
        // so a steep axis switches to +X.
        Vector3f helper = Math.abs(axis.y) < 0.9F ? new Vector3f(0, 1, 0) : new Vector3f(1, 0, 0);
        return new Vector3f(axis).cross(helper).normalize();
    }
}
