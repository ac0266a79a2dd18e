/*
 * Renders the distributor's face panel. It rotates the pose to the block's facing, tilts the panel
 * 45 degrees about a pivot, and emits flat coloured quads into the PANEL render type. Three rows
 * of cells show accel, brake and cruise out of axisMax, filling from the right, and a lamp strip
 * below shows boost on or off. Coordinates are in sixteenths of a block. Each quad is shifted
 * along z by its lift so stacked layers do not z-fight.
 */
package com.talvelix.hyperdrive.client;

import com.talvelix.hyperdrive.block.DistributorBlock;
import com.talvelix.hyperdrive.blockentity.DistributorBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/**
 * 配分器の傾いたパネルに、3軸の配分バーとブーストランプを描く。
 * 表示はTE状態に追従する。
 */
public class DistributorRenderer implements BlockEntityRenderer<DistributorBlockEntity> {

    // パネル矩形(ローカル画素)
    private static final float PANEL_X0 = 3.6f, PANEL_X1 = 12.4f;
    private static final float PANEL_Y0 = 9.6f, PANEL_Y1 = 17.4f;
    private static final float PANEL_Z = 5.75f;
    /** 背景より手前へ浮かせる深度。 */
    private static final float LIFT = 0.25f;
    /** パネルを起こす角度。 */
    private static final float TILT_DEGREES = 45f;
    /** 傾けの回転中心(ローカル画素)。 */
    private static final float TILT_X = 2f;
    private static final float TILT_Y = 11f;
    private static final float TILT_Z = 6f;
    private static final float PAD = 0.6f;
    private static final float BAR_H = 1.4f;
    private static final float BAR_GAP = 0.8f;
    /** セル間の隙間。 */
    private static final float CELL_GAP = 0.18f;

    private static final int BG = 0xFF14181E;
    private static final int TRACK = 0xFF2A3038;
    private static final int LIT = 0xFFFFC24A, UNLIT = 0xFF3A3020;
    private static final int[] BAR_COLOR = {0xFF6ECBFF, 0xFFFF8A6E, 0xFF7BE08A};
    private static final float LAMP_H = 1.1f;

    public DistributorRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(DistributorBlockEntity be, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        // Falls back to NORTH when the block state has no FACING property.
        Direction facing = be.m_58900_().m_61138_(DistributorBlock.FACING)
            ? be.m_58900_().m_61143_(DistributorBlock.FACING) : Direction.NORTH;

        pose.m_85836_();
        pose.m_252880_(0.5f, 0.5f, 0.5f);
        // Rotation happens around the block centre so the panel stays inside the block space for
        // every facing.
        pose.m_252781_(Axis.f_252436_.m_252977_(-(facing.m_122435_() + 180f)));
        pose.m_252880_(-0.5f, -0.5f, -0.5f);
        // 回転中心まわりにX軸で TILT_DEGREES だけ起こす
        pose.m_252880_(TILT_X / 16f, TILT_Y / 16f, TILT_Z / 16f);
        pose.m_252781_(Axis.f_252529_.m_252977_(TILT_DEGREES));
        pose.m_252880_(-TILT_X / 16f, -TILT_Y / 16f, -TILT_Z / 16f);

        VertexConsumer buffer = buffers.m_6299_(HyperdriveRenderTypes.PANEL);
        Matrix4f mat = pose.m_85850_().m_252922_();

        quad(buffer, mat, PANEL_X0, PANEL_Y0, PANEL_X1, PANEL_Y1, 0f, BG);

        int[] values = {be.accel(), be.brake(), be.cruise()};
        float x0 = PANEL_X0 + PAD, x1 = PANEL_X1 - PAD;
        // total is the height of three bars and two gaps: 3 × 1.4 + 2 × 0.8 = 5.8.
        float total = BAR_H * 3 + BAR_GAP * 2, rowPitch = BAR_H + BAR_GAP;
        // 3段のバーをランプより上の領域の上下中央に揃える
        float top = (PANEL_Y0 + PAD + LAMP_H + PANEL_Y1 + total) / 2f;
        int n = be.axisMax();
        // Cell pitch across the padded width; x0 = 4.2 and x1 = 11.8 give 7.6, so n = 4 yields 1.9
        // per cell.
        float pitch = (x1 - x0) / n;
        for (int i = 0; i < 3; i++) {
            float by1 = top - i * rowPitch;
            float by0 = by1 - BAR_H;
            // Clamping keeps the lit count between 0 and n whatever value the block entity
            // reports.
            int v = Mth.m_14045_(values[i], 0, n);
            // セルは右端から並べる
            for (int d = 0; d < n; d++) {
                // d counts from the right edge; CELL_GAP is trimmed from each cell's left side.
                float cx1 = x1 - d * pitch;
                float cx0 = cx1 - pitch + CELL_GAP;
                // The dark track is drawn for every cell; lit cells sit at LIFT × 1.5 so the fill
                // covers the track.
                quad(buffer, mat, cx0, by0, cx1, by1, LIFT, TRACK);
                if (d < v) {
                    quad(buffer, mat, cx0, by0, cx1, by1, LIFT * 1.5f, BAR_COLOR[i]);
                }
            }
        }
        boolean on = be.boost();
        // The lamp spans 10.2 to 11.3, the strip reserved beneath the bars.
        float ly0 = PANEL_Y0 + PAD, ly1 = ly0 + LAMP_H;
        quad(buffer, mat, x0, ly0, x1, ly1, LIFT, on ? LIT : UNLIT);

        pose.m_85849_();
    }

    private static void quad(VertexConsumer v, Matrix4f m,
                             float x0, float y0, float x1, float y1, float lift, int argb) {
        // Converts pixels to block units; a larger lift gives a smaller z, e.g. lift 0.25 gives
        // (5.75 − 0.25) / 16 = 0.34375.
        float z = (PANEL_Z - lift) / 16f;
        // Unpacks ARGB into 0–1 floats; the unsigned shift keeps alpha positive, so 0xFF maps to
        // 1.
        float a = (argb >>> 24) / 255f, r = ((argb >> 16) & 0xFF) / 255f,
              g = ((argb >> 8) & 0xFF) / 255f, b = (argb & 0xFF) / 255f;
        float ax = x0 / 16f, bx = x1 / 16f, ay = y0 / 16f, by = y1 / 16f;
        // The four corners go around the rectangle in order, each with the same colour.
        v.m_252986_(m, ax, ay, z).m_85950_(r, g, b, a).m_5752_();
        v.m_252986_(m, bx, ay, z).m_85950_(r, g, b, a).m_5752_();
        v.m_252986_(m, bx, by, z).m_85950_(r, g, b, a).m_5752_();
        v.m_252986_(m, ax, by, z).m_85950_(r, g, b, a).m_5752_();
    }
}
