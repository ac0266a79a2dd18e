package com.talvelix.hyperdrive.client;

import com.talvelix.hyperdrive.init.ItemInit;
import com.talvelix.hyperdrive.item.CargoItem;
import com.talvelix.hyperdrive.network.RecipientsPacket;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Cargo-recipient feedback, seen in the world: a gold arrow over each recipient
 * (those sent in the {@link RecipientsPacket} plus the one named by the cargo in
 * hand), a red arrow over each villager requesting a delivery, and a small
 * spinning cargo icon above every marked villager. Arrows bob and are drawn with
 * the shared {@link HyperdriveRenderTypes#STARLINE} render type.
 */
@Mod.EventBusSubscriber(modid = "hyperdrive", value = Dist.CLIENT)
public final class RecipientMarker {

    private RecipientMarker() {
    }

    private static final Set<UUID> RECIPIENTS = new HashSet<>();
    /**
     * This is recomputed every rendered frame by onRenderLevel.
     */
    private static boolean marked;

    private static final Set<UUID> REQUESTS = new HashSet<>();
    private static RecipientsPacket.Hint hint = RecipientsPacket.Hint.NONE;

    public static void setRecipients(List<UUID> recipients, List<UUID> requests,
                                     RecipientsPacket.Hint now) {
        // Each update replaces both sets wholesale. Copying into sets collapses duplicate ids.
        RECIPIENTS.clear();
        RECIPIENTS.addAll(recipients);
        REQUESTS.clear();
        REQUESTS.addAll(requests);
        hint = now;
    }

    /** The hint sent with the last recipient update. */
    public static RecipientsPacket.Hint hint() {
        return hint;
    }

    /** Whether a recipient villager was marked in the last frame. */
    public static boolean marked() {
        return marked;
    }

    /** Drops every marker. */
    public static void clear() {
        RECIPIENTS.clear();
        REQUESTS.clear();
        marked = false;
        hint = RecipientsPacket.Hint.NONE;
    }

    /** The delivery id riding in the player's hands, if any. */
    private static java.util.UUID held(Minecraft mc) {
        // The main hand is checked first, so its cargo wins when both hands carry one.
        for (ItemStack stack : new ItemStack[] {mc.f_91074_.m_21205_(),
                mc.f_91074_.m_21206_()}) {
            java.util.UUID id = CargoItem.recipient(stack);
            if (id != null) return id;
        }
        return null;
    }

    private static final float HEIGHT = 1.1f;
    private static final float SIZE = 0.42f;
    private static final float BOB = 0.12f;
    private static final float BOB_SPEED = 0.09f;

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Drawing at a single stage keeps the markers from being emitted more than once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        // Recipients from the tracker, plus the one named by the cargo in hand.
        Set<UUID> named = new HashSet<>(RECIPIENTS);
        java.util.UUID inHand = held(mc);
        if (inHand != null) named.add(inHand);
        if (named.isEmpty() && REQUESTS.isEmpty()) {
            // This resets marked so nothing stale remains from the previous frame.
            marked = false;
            return;
        }

        Vec3 cam = event.getCamera().m_90583_();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        // Including the partial tick makes the bob move smoothly between ticks.
        float time = (mc.f_91073_.m_46467_() + event.getPartialTick()) * BOB_SPEED;

        pose.m_85836_();
        // The pose is moved to camera-relative space once, so world coordinates can be passed
        // straight to arrow and icon.
        pose.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
        Matrix4f matrix = pose.m_85850_().m_252922_();
        VertexConsumer out = buffers.m_6299_(HyperdriveRenderTypes.STARLINE);

        // 1. Requests, red: villagers awaiting a delivery that aren't already marked as recipients.
        List<Villager> wanting = mc.f_91073_.m_6443_(Villager.class,
                mc.f_91074_.m_20191_().m_82400_(128.0),
                v -> REQUESTS.contains(v.m_20148_()) && !named.contains(v.m_20148_()));
        for (Villager villager : wanting) {
            // The arrow tip sits 1.1 above the head and bobs by ±0.12. The arrow body extends SIZE
            // above the tip.
            double base = villager.m_20186_() + villager.m_20206_() + HEIGHT
                    + Math.sin(time) * BOB;
            arrow(out, matrix, (float) villager.m_20185_(), (float) base,
                    (float) villager.m_20189_(), REQUEST_COLOUR);
        }
        // Only villagers within 128 blocks of the player are searched.
        List<Villager> carrying = mc.f_91073_.m_6443_(Villager.class,
                mc.f_91074_.m_20191_().m_82400_(128.0),
                v -> named.contains(v.m_20148_()));
        // Marked is true only when a named villager is within that range, not merely when a
        // recipient id is known.
        marked = !carrying.isEmpty();
        for (Villager villager : carrying) {
            double base = villager.m_20186_() + villager.m_20206_() + HEIGHT
                    + Math.sin(time) * BOB;
            arrow(out, matrix, (float) villager.m_20185_(), (float) base,
                    (float) villager.m_20189_(), RECIPIENT_COLOUR);
        }

        // Flush the arrows before the icons, which use their own render types.
        buffers.m_109912_(HyperdriveRenderTypes.STARLINE);

        // 2. The cargo icons over the recipient villagers.
        for (Villager villager : carrying) icon(mc, pose, buffers, villager, time);
        // 3. The cargo icons over the requesting villagers.
        for (Villager villager : wanting) icon(mc, pose, buffers, villager, time);

        // This flushes the icon batches before the pose is popped.
        buffers.m_109911_();
        pose.m_85849_();
    }

    private static final double ICON_LIFT = 0.28;   // above the marker arrow
    private static final float ICON_SIZE = 0.5f;
    private static final float ICON_SPIN = 0.6f;

    private static void icon(Minecraft mc, PoseStack pose, MultiBufferSource buffers,
                             Villager villager, float time) {
        // This must repeat the arrow's base formula so the icon rides with the arrow. Base + SIZE
        // is the arrow's top edge, and ICON_LIFT is added on top of that.
        double base = villager.m_20186_() + villager.m_20206_() + HEIGHT
                + Math.sin(time) * BOB;
        pose.m_85836_();
        pose.m_85837_(villager.m_20185_(), base + SIZE + ICON_LIFT, villager.m_20189_());
        // The icon rotates by time * 0.6 radians, so the spin rate is tied to BOB_SPEED.
        pose.m_252781_(Axis.f_252436_.m_252961_(time * ICON_SPIN));
        pose.m_85841_(ICON_SIZE, ICON_SIZE, ICON_SIZE);
        // Full brightness so the icon stays legible in the dark.
        mc.m_91291_().m_269128_(cargo(), ItemDisplayContext.GROUND,
                15728880, OverlayTexture.f_118083_, pose,
                buffers, mc.f_91073_, 0);
        pose.m_85849_();
    }

    @Nullable
    private static net.minecraft.world.item.ItemStack cargo;

    private static net.minecraft.world.item.ItemStack cargo() {
        // The stack is created on first use and reused every frame.
        if (cargo == null) {
            cargo = new net.minecraft.world.item.ItemStack(ItemInit.CARGO.get());
        }
        return cargo;
    }

    private static final float[] RECIPIENT_COLOUR = {1f, 0.86f, 0.32f};
    private static final float[] REQUEST_COLOUR = {0.88f, 0.35f, 0.29f};

    /** Downward arrow: two crossed triangles through the centre, tip below. */
    private static void arrow(VertexConsumer out, Matrix4f matrix, float cx, float topY,
                              float cz, float[] colour) {
        // Two planes, along X and along Z, are crossed so the arrow is visible from any side.
        for (int plane = 0; plane < 2; plane++) {
            Vector3f right = plane == 0 ? new Vector3f(1f, 0f, 0f) : new Vector3f(0f, 0f, 1f);
            float dx = right.x * SIZE;
            float dz = right.z * SIZE;
            vertex(out, matrix, cx - dx, topY + SIZE, cz - dz, colour);   // top left
            vertex(out, matrix, cx + dx, topY + SIZE, cz + dz, colour);   // top right
            vertex(out, matrix, cx, topY, cz, colour);                    // tip
            vertex(out, matrix, cx, topY, cz, colour);                    // tip (degenerate closes the quad)
        }
    }

    private static void vertex(VertexConsumer out, Matrix4f matrix, float x, float y, float z,
                               float[] colour) {
        // Alpha is fixed at 0.9 for every arrow.
        out.m_252986_(matrix, x, y, z).m_85950_(colour[0], colour[1], colour[2], 0.9f).m_5752_();
    }
}
