/*
 * Keeps a client-side list of horizontal rings received from RipplePacket and draws them every
 * frame. add and clear change the list; the END phase of each client tick ages every ring and
 * drops it once it reaches LIFETIME. The level render pass at AFTER_TRANSLUCENT_BLOCKS draws the
 * rings within RANGE of the camera into the STARLINE render type. Each ring grows outward and
 * fades, built from SEGMENTS quads.
 */
package com.talvelix.hyperdrive.client;

import com.talvelix.hyperdrive.network.RipplePacket;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * 波紋パケットで届いた水平リングをワールドに描く（クライアント専用）。
 * リングは寿命の間に広がりながら薄れて消える。
 */
@Mod.EventBusSubscriber(modid = "hyperdrive", value = Dist.CLIENT)
public final class RippleRenderer {

    /** リング1本の寿命（tick）。 */
    private static final int LIFETIME = 14;
    /** リングの辺数。 */
    private static final int SEGMENTS = 32;
    /** リングの厚み（外径に対する比。内径は外径の 1-THICKNESS 倍）。 */
    private static final float THICKNESS = 0.35F;

    // リングの色（橙赤）。
    private static final float RED = 1.00F;
    private static final float GREEN = 0.32F;
    private static final float BLUE = 0.12F;

    /** 描画する最大距離（ブロック）。 */
    private static final double RANGE = 96.0;

    /**
     * Shared by the tick and render handlers; entries leave only through clear() or by ageing in
     * onClientTick.
     */
    private static final List<Ripple> RIPPLES = new ArrayList<>();

    private RippleRenderer() {}

    private static final class Ripple {
        final double x, y, z;
        final float radius;
        /**
         * Whole ticks since arrival; draw() adds the partial tick for smooth motion.
         */
        int age;

        Ripple(RipplePacket pkt) {
            this.x = pkt.x();
            this.y = pkt.y();
            this.z = pkt.z();
            this.radius = pkt.radius();
        }
    }

    /** 受信パケットを年齢0のリングとして積む。 */
    public static void add(RipplePacket pkt) {
        RIPPLES.add(new Ripple(pkt));
    }

    /** 積んだ波紋をすべて捨てる。 */
    public static void clear() {
        RIPPLES.clear();
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // Increment and test happen in one pass: with LIFETIME 14, a ring is drawn at ages 0
        // through 13 and removed on the tick its age becomes 14.
        RIPPLES.removeIf(r -> ++r.age >= LIFETIME);
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        if (RIPPLES.isEmpty()) return;

        Vec3 cam = event.getCamera().m_90583_();
        MultiBufferSource.BufferSource source = Minecraft.m_91087_().m_91269_().m_110104_();
        VertexConsumer vc = source.m_6299_(HyperdriveRenderTypes.STARLINE);

        PoseStack poseStack = event.getPoseStack();
        poseStack.m_85836_();
        // Vertices are written in world coordinates, so the pose is shifted by minus the camera
        // position to make them camera-relative.
        poseStack.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
        Matrix4f pose = poseStack.m_85850_().m_252922_();

        for (Ripple r : RIPPLES) {
            // Squared distances avoid a square root: the limit is 96 * 96 = 9216.
            if (cam.m_82531_(r.x, r.y, r.z) > RANGE * RANGE) continue;
            draw(vc, pose, r, event.getPartialTick());
        }

        poseStack.m_85849_();
        // STARLINE のバッファをその場で描き出す
        source.m_109912_(HyperdriveRenderTypes.STARLINE);
    }

    /** リング1本＝内縁が見え、外縁で透明になる四辺形の帯。 */
    private static void draw(VertexConsumer vc, Matrix4f pose, Ripple r, float partial) {
        // Clamped to 1 so the partial tick cannot push life past the end.
        float life = Math.min(1.0F, (r.age + partial) / LIFETIME);
        // 広がりは最初に速く、後でゆっくり
        float outR = r.radius * (0.20F + 0.80F * (float) Math.sqrt(life));
        float inR = outR * (1.0F - THICKNESS);
        // アルファは寿命に沿って二乗で減る
        float alpha = (1.0F - life) * (1.0F - life);
        // At life 1 alpha is zero, and the ring is skipped.
        if (alpha <= 0.0F) return;

        for (int i = 0; i < SEGMENTS; i++) {
            // Neighbouring segments share angles t0 and t1, so the quads close into a full circle.
            double t0 = 2.0 * Math.PI * i / SEGMENTS;
            double t1 = 2.0 * Math.PI * (i + 1) / SEGMENTS;
            float c0 = (float) Math.cos(t0), s0 = (float) Math.sin(t0);
            float c1 = (float) Math.cos(t1), s1 = (float) Math.sin(t1);
            // 1区間＝四辺形1枚（内縁は alpha、外縁は透明）
            vertex(vc, pose, r, c0, s0, inR, alpha);
            vertex(vc, pose, r, c1, s1, inR, alpha);
            vertex(vc, pose, r, c1, s1, outR, 0.0F);
            vertex(vc, pose, r, c0, s0, outR, 0.0F);
        }
    }

    private static void vertex(VertexConsumer vc, Matrix4f pose, Ripple r,
                               float c, float s, float radius, float alpha) {
        vc.m_252986_(pose, (float) r.x + c * radius, (float) r.y, (float) r.z + s * radius)
                .m_85950_(RED, GREEN, BLUE, alpha)
                .m_5752_();
    }
}
