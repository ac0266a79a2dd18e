package com.talvelix.hyperdrive.client;

import com.talvelix.hyperdrive.block.HyperdriveCoreBlock;
import com.talvelix.hyperdrive.blockentity.HyperdriveCoreBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;

import org.joml.Matrix4f;
import org.valkyrienskies.core.api.ships.Ship;
import org.valkyrienskies.mod.api.ValkyrienSkies;

/**
 * The Hyperdrive Core's jump glow: stacks of shrinking, fading plates pushed out of
 * its front and back faces while the ship's jump heat is up.
 */
public class CoreRenderer implements BlockEntityRenderer<HyperdriveCoreBlockEntity> {

    // Plate rectangle in the core model's own space (pixels).
    private static final float PLATE_X0 = -6.5f, PLATE_X1 = 22.5f;
    private static final float PLATE_Y0 = 0.5f, PLATE_Y1 = 15.5f;
    // Z of the two faces the plumes start from (pixels).
    private static final float FRONT_FACE = 4.5f;
    private static final float BACK_FACE = 11.75f;

    private static final float PLUME_DEPTH = 2.2f;
    // Planes per shell along the axis.
    private static final int SLICES = 8;
    // Opacity scale of the whole stack at full heat.
    private static final float PLUME_GAIN = 0.34f;

    // Per shell: {size scale, gain, coolness}.
    private static final float[][] SHELLS = {
            {1.00f, 0.46f, 1.00f},
            {0.66f, 0.55f, 0.78f},
            {0.34f, 0.68f, 0.42f},
    };
    // How far coolness pulls the red and green channels down.
    private static final float RED_CUT = 0.96f;
    private static final float GREEN_CUT = 0.62f;
    // Per wear grade (0..3): shell flicker amount, tint toward sickness, and the
    // depth of the periodic dip.
    private static final float[] WEAR_FLICKER = {0.0f, 0.12f, 0.26f, 0.42f};
    private static final float[] WEAR_SICK = {0.0f, 0.15f, 0.45f, 0.80f};
    private static final float[] WEAR_DIP = {0.0f, 0.08f, 0.20f, 0.35f};
    // The ship id is looked up again every SHIP_REFRESH render calls.
    private static final int SHIP_REFRESH = 20;

    /**
     * Long.MIN_VALUE marks "no managing ship". Rendering stops while it holds.
     */
    private long shipId = Long.MIN_VALUE;
    /**
     * Starts at SHIP_REFRESH, so the very first render call does the lookup.
     */
    private int sinceRefresh = SHIP_REFRESH;
    /**
     * The core the cached ship id was looked up for. Another core forces a new lookup.
     */
    private HyperdriveCoreBlockEntity shipCore;

    public CoreRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(HyperdriveCoreBlockEntity core, float partialTick, PoseStack pose,
                        MultiBufferSource bufferSource, int light, int overlay) {
        // Without a level there is nothing to look the ship up in.
        if (core.m_58904_() == null) return;

        // The lookup is cached for the last core drawn. With SHIP_REFRESH at 20, a change of
        // managing ship can go unseen for up to 19 more calls.
        if (core != shipCore || ++sinceRefresh >= SHIP_REFRESH) {
            shipCore = core;
            sinceRefresh = 0;
            Ship ship = ValkyrienSkies.getShipManagingBlock(core.m_58904_(), core.m_58899_());
            shipId = ship == null ? Long.MIN_VALUE : ship.getId();
        }
        if (shipId == Long.MIN_VALUE) return;

        // Nothing to draw while the ship has no jump heat.
        float heat = ThrusterRenderer.jumpHeat(shipId, partialTick);
        if (heat <= 0f) return;

        // A state without FACING falls back to north.
        Direction facing = core.m_58900_().m_61138_(HyperdriveCoreBlock.FACING)
                ? core.m_58900_().m_61143_(HyperdriveCoreBlock.FACING)
                : Direction.NORTH;

        pose.m_85836_();
        // Turn around the block centre with the block's facing.
        pose.m_252880_(0.5f, 0.5f, 0.5f);
        pose.m_252781_(Axis.f_252436_.m_252977_(-(facing.m_122435_() + 180f)));
        pose.m_252880_(-0.5f, -0.5f, -0.5f);

        VertexConsumer vc = bufferSource.m_6299_(HyperdriveRenderTypes.CORE_GLOW);
        Matrix4f mat = pose.m_85850_().m_252922_();

        // Clamped to 0..3, so any wear grade is a valid index into the WEAR_ tables.
        int grade = Math.max(0, Math.min(WEAR_FLICKER.length - 1, core.wearGrade()));
        float time = JumpEffects.animationTicks(partialTick);
        // Front and back plumes, each pointing away from the block.
        face(vc, mat, FRONT_FACE, -1f, heat, grade, time);
        // toward -1 moves the front plume to lower Z, and +1 moves the back plume to higher Z.
        face(vc, mat, BACK_FACE, 1f, heat, grade, time);

        pose.m_85849_();
    }

    /** One face's stack of shrinking, fading planes. */
    private static void face(VertexConsumer vc, Matrix4f mat, float baseZ, float toward,
                             float heat, int grade, float time) {
        final float cx = 8f, cy = 8f;
        // Plates are centred on the block centre (8, 8). hw = 14.5 and hh = 7.5 pixels.
        final float hw = (PLATE_X1 - PLATE_X0) / 2f, hh = (PLATE_Y1 - PLATE_Y0) / 2f;
        final float sick = WEAR_SICK[grade];
        for (int s = 0; s < SHELLS.length; s++) {
            float[] cs = SHELLS[s];
            float sizeScale = cs[0];
            float amount = cs[1] * flicker(time, s, WEAR_FLICKER[grade], WEAR_DIP[grade]);
            float coolness = cs[2];
            for (int sl = 0; sl < SLICES; sl++) {
                // t runs 0, 0.125 .. 0.875, so the last slice stops short of PLUME_DEPTH and fade
                // never reaches zero.
                float t = sl / (float) SLICES;
                float fade = (1f - t) * (1f - t);
                float alpha = heat * amount * fade * PLUME_GAIN;
                // Skips near-invisible quads. Outer shell at heat 1 with no flicker, last slice:
                // 0.46 * 0.0156 * 0.34 ≈ 0.0024, so it is still drawn.
                if (alpha <= 0.002f) continue;
                // The shell scale drops by up to 35% along the plume. The last slice is at 1 -
                // 0.35 * 0.875 ≈ 0.69 of it.
                float shrink = sizeScale * (1f - 0.35f * t);
                float hw2 = hw * shrink, hh2 = hh * shrink;
                float depth = baseZ + toward * (PLUME_DEPTH * t);
                quad(vc, mat, cx - hw2, cy - hh2, cx + hw2, cy + hh2, depth, coolness, sick, alpha);
            }
        }
    }

    private static void quad(VertexConsumer vc, Matrix4f mat, float x0, float y0,
                             float x1, float y1, float depth, float coolness, float sick, float alpha) {
        // Sickness cancels the red cut and dims green and blue. Coolness 1, sick 0 gives (0.04,
        // 0.38, 1). Sick 0.8 gives (0.81, 0.15, 0.52).
        float r = 1f - RED_CUT * coolness * (1f - sick);
        float g = (1f - GREEN_CUT * coolness) * (1f - sick * 0.75f);
        float b = 1f - sick * 0.60f;
        // Heat and flicker are not bounded here, so alpha is capped.
        alpha = Math.min(1f, alpha);

        float px0 = x0 / 16f, px1 = x1 / 16f;
        float py0 = y0 / 16f, py1 = y1 / 16f;
        float pz = depth / 16f;

        vc.m_252986_(mat, px0, py0, pz).m_85950_(r, g, b, alpha).m_5752_();
        vc.m_252986_(mat, px1, py0, pz).m_85950_(r, g, b, alpha).m_5752_();
        vc.m_252986_(mat, px1, py1, pz).m_85950_(r, g, b, alpha).m_5752_();
        vc.m_252986_(mat, px0, py1, pz).m_85950_(r, g, b, alpha).m_5752_();
    }

    /** Brightness multiplier of one shell: two-wave noise plus a slow periodic dip. */
    private static float flicker(float time, int channel, float amount, float dip) {
        // Grade 0 has no flicker and no dip, so the shell stays at full strength.
        if (amount <= 0f && dip <= 0f) return 1f;
        // A per-shell phase keeps the shells from flickering in step.
        float phase = channel * 2.1f;
        float n = 0.5f * (float) Math.sin(time * 0.9f + phase)
                + 0.5f * (float) Math.sin(time * 2.7f + channel * 0.7f);
        float pulse = (float) Math.sin(time * 0.31f);
        // The dip acts only while pulse is above 0.55. The /0.45 makes the full dip apply at pulse
        // 1.
        float breathe = dip * Math.max(0f, pulse - 0.55f) / 0.45f;
        // Never negative. At grade 3 with n = -1 and the full dip: 1 - 0.42 - 0.35 = 0.23.
        return Math.max(0f, 1f + amount * n - breathe);
    }
}
