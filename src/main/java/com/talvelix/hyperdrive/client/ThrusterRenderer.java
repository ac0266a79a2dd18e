package com.talvelix.hyperdrive.client;

import com.talvelix.hyperdrive.jump.JumpPhase;
import com.talvelix.hyperdrive.network.JumpStatePacket;
import com.talvelix.hyperdrive.network.ThrusterPacket;
import com.talvelix.hyperdrive.ship.Boost;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4dc;
import org.joml.Matrix4f;
import org.joml.Vector3d;
import org.joml.Vector3f;
import org.valkyrienskies.core.api.ships.ClientShip;
import org.valkyrienskies.mod.api.ValkyrienSkies;

// The blue engine plume drawn from every boost thruster's own block position.
//
// The client is told WHERE the thrusters sit (in ship coordinates), WHICH way they
// fire, how much boost the ship carries (boost blocks and mass), and the current
// JUMP PHASE with its elapsed time.
//
// Exhaust heat comes from one of two sources:
//   - JUMP: heat follows the jump phase — a flicker in SPOOL, a build to full burn
//     through ACCEL, a faint constant glow in the TUNNEL, easing out during DECEL.
//   - CRUISE: heat from how hard the boost assist pulls at the ship's current
//     velocity along its forward direction; nothing when there is no assist.
//
// The plume is a cylindrical body at the nozzle, then a bell that converges into a
// narrow tail (radius = R * (1 - u^CONVERGE_EXPONENT) past the cylinder part), plus a
// domed disc across the nozzle mouth.
@Mod.EventBusSubscriber(modid = "hyperdrive", value = Dist.CLIENT)
public final class ThrusterRenderer {

    private ThrusterRenderer() {}

    // ---- shape (world units) --------------------------------------------------
    /** Radius of the widest shell at the cylinder base. */
    private static final float CORE_RADIUS = 0.62F;
    /** Total plume length at full power (cylinder + converging bell). */
    private static final float TAIL_LENGTH = 3.2F;
    /** Distance from the thruster block center to the plume origin (nozzle mouth). */
    private static final float NOZZLE_REACH = 0.796875F;
    /**
     * Fraction of the tail that is the constant-radius cylinder; the rest converges
     * into the narrow tail.
     */
    private static final float CYLINDER_PART = 0.25F;
    /** Shape exponent of the convergent profile: radius ~ 1 - u^e. */
    private static final float CONVERGE_EXPONENT = 2.4F;
    /** Nozzle-disc width at full power, relative to the core radius. */
    private static final float DISC_SCALE = 1.12F;
    /** Base offset of the nozzle disc along the axis. */
    private static final float DISC_LIFT = 0.04F;
    /** Radial fraction of the disc that stays at full alpha before fading to the edge. */
    private static final float DISC_CORE = 0.72F;
    private static final int DISC_RINGS = 10;
    /** Radius of the sphere whose cap shapes the disc dome, relative to the disc edge. */
    private static final float DOME_RADIUS = 1.6F;

    /** Coolness (tint toward blue) of the nozzle disc. */
    private static final float DISC_COOLNESS = 0.16F;
    /** Alpha gain of the nozzle disc. */
    private static final float DISC_GAIN = 2.2F;

    /** How far coolness pulls red and green down, tinting the flame toward blue. */
    private static final float RED_CUT = 0.96F;
    private static final float GREEN_CUT = 0.62F;

    // ---- tessellation -----------------------------------------------------------
    private static final int AROUND = 12;
    private static final int ALONG = 12;

    /**
     * The plume layering: { radius scale, alpha gain, coolness }. Every shell
     * vanishes at the tail; the wide outer shell is deep blue, the narrower inner
     * shells are paler and brighter toward white.
     */
    private static final float[][] SHELLS = {
        { 1.00F, 0.46F, 1.00F },   // outer shell
        { 0.66F, 0.55F, 0.78F },   // middle shell
        { 0.34F, 0.68F, 0.42F },   // inner core
    };

    // ---- state ----------------------------------------------------------------
    /** Angular speed of the SPOOL flicker (per animation tick). */
    private static final float PULSE_SPEED = 0.42F;

    /** Cap of the cruise exhaust heat, kept below the jump burn. */
    private static final float CRUISE_MAX_HEAT = 0.55F;

    /** A rig with no live jump is dropped after this many client-ticks without a thruster update. */
    private static final int CRUISE_FORGET_TICKS = 100;

    /**
     * One reported rig = one ship with boosters. Cruise data (where they sit, which
     * way they fire, boost count and mass) comes from {@link ThrusterPacket};
     * jump data from the most recent {@link JumpStatePacket}.
     */
    private static final class Rig {
        /**
         * The only key find() matches on; the rest of the rig is overwritten by later packets.
         */
        final long shipId;

        /** Thruster block positions in ship coordinates. */
        List<BlockPos> positions = List.of();
        Direction facing = Direction.NORTH;
        int boostBlocks;
        float mass;

        /** Current jump stage, or null when idle/finished. */
        JumpPhase phase;
        /** Length of the current stage in ticks (0 = unknown). */
        int phaseTicks;

        /** Client-ticks into the current stage (also the jump age-out). */
        int ticks;
        /** Client-ticks since the last thruster update was heard. */
        int sinceRefresh;

        Rig(long shipId) {
            this.shipId = shipId;
        }
    }

    /**
     * One entry per ship id: both packet handlers call find() before adding, so a ship never gets
     * a second rig.
     */
    private static final List<Rig> RIGS = new ArrayList<>();

    /** Thruster update arrived for a ship. */
    public static void onThrusters(ThrusterPacket packet) {
        Rig rig = find(packet.shipId());
        if (rig == null) {
            rig = new Rig(packet.shipId());
            RIGS.add(rig);
        }
        rig.positions = packet.positions();
        rig.facing = Direction.m_122376_(packet.facing());
        rig.boostBlocks = packet.boostBlocks();
        rig.mass = packet.mass();
        // Resetting this keeps a cruising rig alive; the tick handler drops it after
        // CRUISE_FORGET_TICKS without one.
        rig.sinceRefresh = 0;
    }

    /** Jump state arrived: a live stage shapes the plume; IDLE/DONE ends the jump on the rig. */
    public static void onJumpState(JumpStatePacket packet) {
        // An ended jump only clears the stage, so a rig with boosters goes back to its cruise
        // plume.
        if (packet.phase() == JumpPhase.IDLE || packet.phase() == JumpPhase.DONE) {
            Rig ended = find(packet.shipId());
            if (ended != null) {
                ended.phase = null;
                // A rig that only ever heard jump packets has boostBlocks 0, so cruise heat would
                // never draw it; drop it.
                if (ended.boostBlocks <= 0) RIGS.remove(ended);
            }
            return;
        }

        Rig rig = find(packet.shipId());
        // A jump packet can come before any thruster packet. The rig then has no positions and
        // draws nothing, but jumpHeat(shipId) already reports its stage.
        if (rig == null) {
            rig = new Rig(packet.shipId());
            RIGS.add(rig);
        }
        rig.phase = packet.phase();
        rig.phaseTicks = packet.phaseTicks();
        // Re-sync the stage clock from the server's elapsed time.
        rig.ticks = Math.max(0, packet.elapsedTicks());
    }

    /**
     * World-space centroid of a ship's thruster blocks, or null when this client
     * knows no thruster positions for the ship.
     */
    @Nullable
    public static Vector3d thrusterCenter(long shipId, ClientShip ship) {
        Rig rig = find(shipId);
        // Returning early also keeps the division below from running on zero positions.
        if (rig == null || rig.positions.isEmpty()) return null;
        Vector3d sum = new Vector3d();
        for (BlockPos pos : rig.positions) {
            // Each block counts at its center. For example, blocks at x=0 and x=3 give a centroid
            // x of (0.5 + 3.5) / 2 = 2.0.
            sum.add(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
        }
        sum.div(rig.positions.size());
        // This uses getTransform(), while the plume drawing uses getRenderTransform().
        return ship.getTransform().getShipToWorld().transformPosition(sum);
    }

    /** World transition: nothing survives it. */
    public static void forgetAll() {
        RIGS.clear();
    }

    // ---- tick-driven state --------------------------------------------------
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase counts, so each client tick advances the counters once.
        if (event.phase != TickEvent.Phase.END) return;
        RIGS.removeIf(rig -> {
            rig.ticks++;
            rig.sinceRefresh++;
            // Without a live jump stage, age out on missing thruster updates;
            // during a jump, only a very long stage retires the rig.
            if (rig.phase == null) return rig.sinceRefresh > CRUISE_FORGET_TICKS;
            // At 20 ticks per second this is 280 seconds without a new jump packet.
            return rig.ticks > 5600;
        });
    }

    // ---- rendering ----------------------------------------------------------
    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Draw once per frame, at this stage only.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        if (RIGS.isEmpty()) return;

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) return;
        Camera camera = event.getCamera();
        PoseStack pose = event.getPoseStack();

        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        // Shared animation clock for the SPOOL flicker.
        float time = JumpEffects.animationTicks(event.getPartialTick());

        pose.m_85836_();
        // Shift by the negated camera position so the world-space vertices from ring() land
        // relative to the camera. The pop at the end undoes this push.
        pose.m_85837_(-camera.m_90583_().f_82479_, -camera.m_90583_().f_82480_, -camera.m_90583_().f_82481_);
        Matrix4f matrix = pose.m_85850_().m_252922_();
        // Fetched lazily, so a frame where no rig has heat never opens or flushes the STARLINE
        // buffer.
        VertexConsumer out = null;

        for (Rig rig : RIGS) {
            if (rig.positions.isEmpty()) continue;
            ClientShip ship = (ClientShip) ValkyrienSkies
                .getShipWorld(minecraft).getLoadedShips().getById(rig.shipId);
            if (ship == null) continue; // not loaded: nothing to draw on

            // Exhaust follows the jump stage; with no live stage it comes from
            // cruise assist at the ship's current velocity.
            float heat = heat(rig, ship, event.getPartialTick(), time);
            // A rig with no heat draws nothing, not even the nozzle disc.
            if (heat <= 0.0F) continue;

            if (out == null) out = buffers.m_6299_(HyperdriveRenderTypes.STARLINE);
            draw(out, matrix, ship, rig, heat);
        }

        if (out != null) {
            // One flush after all rigs; every plume shares this buffer.
            buffers.m_109912_(HyperdriveRenderTypes.STARLINE);
        }
        pose.m_85849_();
    }

    /** Pick the heat source for one rig: live jump stage, or cruise power draw. */
    private static float heat(Rig rig, ClientShip ship, float partialTick, float time) {
        // A cruising stage during a jump still takes the cruise heat path.
        if (rig.phase != null && !rig.phase.isCruising()) {
            return jumpHeat(rig, partialTick, time);
        }
        return cruiseHeat(rig, ship);
    }

    /**
     * Public jump heat for a ship, over the same envelope the plumes use, or 0 when
     * the ship has no live, non-cruising jump stage.
     */
    public static float jumpHeat(long shipId, float partialTick) {
        Rig rig = find(shipId);
        // These are the same conditions heat() uses to pick the jump path, so callers see 0
        // exactly when the plumes use cruise heat.
        if (rig == null || rig.phase == null || rig.phase.isCruising()) return 0.0F;
        return jumpHeat(rig, partialTick, JumpEffects.animationTicks(partialTick));
    }

    /** The jump envelope: flicker in SPOOL -> build to full burn -> faint in TUNNEL -> ease out in DECEL. */
    private static float jumpHeat(Rig rig, float partialTick, float time) {
        // An unknown stage length gives a middle value of 0.5. Otherwise progress is clamped at 1.
        // For example, 30 ticks + 0.5 partial over a 61-tick stage gives 0.5.
        float progress = rig.phaseTicks <= 0
            ? 0.5F
            : Math.min(1.0F, (rig.ticks + partialTick) / rig.phaseTicks);

        return switch (rig.phase) {
            case SPOOL -> {
                // SPOOL at progress 0.5: base 0.31, and the flicker scales it between 0.64x and
                // 1.0x.
                float base = 0.12F + 0.38F * progress;          // build-up
                float flicker = 0.82F + 0.18F * (float) Math.sin(time * PULSE_SPEED);
                yield base * flicker;
            }
            // TUNNEL holds a faint constant glow.
            case TUNNEL -> 0.3F;
            // ACCEL runs from 0.55 to 1.0. DECEL then starts at 0.9, so there is a small step down
            // between the two stages.
            case ACCEL -> 0.55F + 0.45F * progress;              // full-power burn, climbing to max
            case DECEL -> Math.max(0.0F, 0.9F * (1.0F - progress)); // easing out toward arrival
            // Any other stage gives no exhaust.
            default -> 0.0F;
        };
    }

    /** The ship's FORWARD direction (opposite its thruster axis), in the render pose. */
    private static Vector3d forwardWorld(ClientShip ship, Rig rig) {
        // Negated because the plume fires along facing, and forward is the opposite way.
        Vector3d forward = new Vector3d(
            -rig.facing.m_122429_(), -rig.facing.m_122430_(), -rig.facing.m_122431_());
        ship.getRenderTransform().getShipToWorld().transformDirection(forward);
        // A degenerate transform gives null, and cruiseHeat treats that as no heat.
        return forward.lengthSquared() < 1.0e-9 ? null : forward.normalize();
    }

    /**
     * Cruise plume heat: at most {@link #CRUISE_MAX_HEAT}, scaled by how hard the
     * boost assist is pulling (assist vs. its maximum) and by the thrust-to-weight fill.
     */
    private static float cruiseHeat(Rig rig, ClientShip ship) {
        if (rig.boostBlocks <= 0) return 0.0F;
        Vector3d forward = forwardWorld(ship, rig);
        if (forward == null) return 0.0F;
        // This is the velocity component along forward; it is negative when the ship moves
        // backward.
        double along = ship.getVelocity().dot(forward);
        double assist = Boost.assist(along, rig.boostBlocks, rig.mass);
        if (assist <= 0.0) return 0.0F;
        float power = (float) Math.min(1.0, assist / Boost.maxAssist(rig.boostBlocks, rig.mass));
        float fill = (float) Math.min(1.0, Boost.thrustToWeight(rig.boostBlocks, rig.mass));
        // For example, fill 1 and power 0.5 give 0.55 * 0.5 = 0.275.
        return CRUISE_MAX_HEAT * fill * power;
    }

    /** One rig: shelled nozzle plumes + the domed nozzle-mouth flame disc. */
    private static void draw(VertexConsumer out, Matrix4f matrix, ClientShip ship,
                             Rig rig, float heat) {
        Matrix4dc toWorld = ship.getRenderTransform().getShipToWorld();
        // Taking the difference of two transformed points drops the translation. That leaves the
        // firing direction in the render pose, normalized below.
        Vector3d origin = toWorld.transformPosition(new Vector3d(0.0, 0.0, 0.0));
        Vector3d tip = toWorld.transformPosition(new Vector3d(
            rig.facing.m_122429_(), rig.facing.m_122430_(), rig.facing.m_122431_()));
        Vector3f axis = new Vector3f(
            (float) (tip.x - origin.x), (float) (tip.y - origin.y), (float) (tip.z - origin.z));
        // A collapsed transform has no usable axis; skip the whole rig.
        if (axis.lengthSquared() < 1.0e-6F) return;
        axis.normalize();

        // right and up together with axis form the orthonormal basis that ring() sweeps around.
        Vector3f right = perpendicular(axis);
        Vector3f up = new Vector3f(axis).cross(right).normalize();

        for (BlockPos pos : rig.positions) {
            // Nozzle mouth: offset from the block center along the firing direction.
            Vector3d nozzle = toWorld.transformPosition(new Vector3d(
                    pos.m_123341_() + 0.5 + rig.facing.m_122429_() * NOZZLE_REACH,
                    pos.m_123342_() + 0.5 + rig.facing.m_122430_() * NOZZLE_REACH,
                    pos.m_123343_() + 0.5 + rig.facing.m_122431_() * NOZZLE_REACH));
            Vector3f at = new Vector3f((float) nozzle.x, (float) nozzle.y, (float) nozzle.z);

            // Shells are drawn outer first, in SHELLS order.
            for (float[] shell : SHELLS) {
                plume(out, matrix, at, axis, right, up, heat, shell);
            }

            disc(out, matrix, at, axis, right, up, heat);
        }
    }

    /**
     * The flame disc across the nozzle mouth: its center bulges out along the axis
     * like a spherical cap, and its alpha fades toward the rim.
     */
    private static void disc(VertexConsumer out, Matrix4f matrix, Vector3f nozzle,
                             Vector3f axis, Vector3f right, Vector3f up, float heat) {
        // At heat 1 the edge is 1.12 * 0.62 = 0.694; at heat 0 it is 0.382.
        float edge = DISC_SCALE * CORE_RADIUS * (0.55F + 0.45F * heat);

        for (int j = 0; j < DISC_RINGS; j++) {
            float u0 = j / (float) DISC_RINGS;
            float u1 = (j + 1) / (float) DISC_RINGS;
            // Capped at 1. With a gain of 2.2, the disc core saturates once heat reaches about
            // 0.455.
            float a0 = Math.min(1.0F, heat * DISC_GAIN * discFalloff(u0));
            float a1 = Math.min(1.0F, heat * DISC_GAIN * discFalloff(u1));
            // dome(0) is about 0.351 and dome(1) is 0. At full heat the center sits about 0.04 +
            // 0.694 * 0.351 = 0.284 out along the axis, and the rim sits at DISC_LIFT.
            float lift0 = DISC_LIFT + edge * dome(u0);
            float lift1 = DISC_LIFT + edge * dome(u1);

            for (int i = 0; i < AROUND; i++) {
                float ang0 = (float) (Math.PI * 2.0 * i / AROUND);
                float ang1 = (float) (Math.PI * 2.0 * (i + 1) / AROUND);

                // Four vertices per cell, in order: inner edge, inner edge at the next angle,
                // outer edge at the next angle, outer edge. This is the same winding plume() uses.
                ring(out, matrix, nozzle, axis, right, up, lift0, edge * u0, ang0, a0, DISC_COOLNESS);
                ring(out, matrix, nozzle, axis, right, up, lift0, edge * u0, ang1, a0, DISC_COOLNESS);
                ring(out, matrix, nozzle, axis, right, up, lift1, edge * u1, ang1, a1, DISC_COOLNESS);
                ring(out, matrix, nozzle, axis, right, up, lift1, edge * u1, ang0, a1, DISC_COOLNESS);
            }
        }
    }

    /**
     * Spherical-cap height at radial fraction u: largest at the center, 0 at the edge.
     */
    private static float dome(float u) {
        float r = DOME_RADIUS;
        // Subtracting the cap height puts the rim (u = 1) at height 0 when DOME_RADIUS is at least
        // 1.
        float cap = (float) Math.sqrt(Math.max(0.0F, r * r - 1.0F));
        return ((float) Math.sqrt(Math.max(0.0F, r * r - u * u)) - cap);
    }

    /** 1 inside the disc core, then a dome-shaped fade to 0 at the rim. */
    private static float discFalloff(float u) {
        if (u <= DISC_CORE) return 1.0F;
        float t = (u - DISC_CORE) / (1.0F - DISC_CORE);
        // Dividing by dome(0) makes the fade start at exactly 1 at the core edge. For example,
        // t=0.5 gives 0.271 / 0.351, about 0.77.
        return dome(t) / dome(0.0F);
    }

    /** Radial profile: a full-radius cylinder, then a convergent bell down to the apex. */
    private static float profile(float f) {
        // For example, f=0.625 gives t=0.5, so the radius is 1 - 0.5^2.4, about 0.81. At f=1 the
        // radius is 0.
        if (f <= CYLINDER_PART) return 1.0F;
        float t = (f - CYLINDER_PART) / (1.0F - CYLINDER_PART);

        return Math.max(0.0F, 1.0F - (float) Math.pow(t, CONVERGE_EXPONENT));
    }

    /** One shell: a tessellated surface along the axis, fading toward the tail. */
    private static void plume(VertexConsumer out, Matrix4f matrix, Vector3f nozzle,
                              Vector3f axis, Vector3f right, Vector3f up,
                              float heat, float[] shell) {
        float scale = shell[0];
        float alphaCap = shell[1];
        float coolness = shell[2];

        // At heat 1 the base radius is 0.62 * scale; at heat 0 it shrinks to 55% of that.
        float baseR = CORE_RADIUS * scale * (0.55F + 0.45F * heat);
        // For example, heat 0.3 gives a length of 3.2 * 0.72 = 2.304.
        float length = TAIL_LENGTH * (0.6F + 0.4F * heat);

        for (int j = 0; j < ALONG; j++) {
            float f0 = j / (float) ALONG;
            float f1 = (j + 1) / (float) ALONG;
            float r0 = baseR * profile(f0);
            float r1 = baseR * profile(f1);
            float fade0 = 1.0F - f0;
            float fade1 = 1.0F - f1;
            // The quadratic fade reaches 0 at the tail, so the last segment's far edge is always
            // transparent.
            float a0 = heat * alphaCap * fade0 * fade0;
            float a1 = heat * alphaCap * fade1 * fade1;
            // Skip nearly invisible segments. For example, the outer shell at heat 0.3 gives about
            // 0.001 at f=11/12, so its last segment is dropped.
            if (a0 <= 0.002F && a1 <= 0.002F) continue;

            for (int i = 0; i < AROUND; i++) {
                float ang0 = (float) (Math.PI * 2.0 * i / AROUND);
                float ang1 = (float) (Math.PI * 2.0 * (i + 1) / AROUND);

                ring(out, matrix, nozzle, axis, right, up, length * f0, r0, ang0, a0, coolness);
                ring(out, matrix, nozzle, axis, right, up, length * f0, r0, ang1, a0, coolness);
                ring(out, matrix, nozzle, axis, right, up, length * f1, r1, ang1, a1, coolness);
                ring(out, matrix, nozzle, axis, right, up, length * f1, r1, ang0, a1, coolness);
            }
        }
    }

    /** One vertex of the plume surface at (axial distance `along`, local radius `radius`, angle `angle`). */
    private static void ring(VertexConsumer out, Matrix4f matrix, Vector3f nozzle,
                             Vector3f axis, Vector3f right, Vector3f up,
                             float along, float radius, float angle,
                             float alpha, float coolness) {
        float c = (float) Math.cos(angle);
        float s = (float) Math.sin(angle);
        // This point is `along` units out along the axis and `radius` out in the right/up plane at
        // the given angle.
        float x = nozzle.x + axis.x * along + (right.x * c + up.x * s) * radius;
        float y = nozzle.y + axis.y * along + (right.y * c + up.y * s) * radius;
        float z = nozzle.z + axis.z * along + (right.z * c + up.z * s) * radius;

        // Coolness pulls red and green down from white, leaving blue at full.
        float red = RED_CUT * coolness;
        // Coolness 1 gives (0.04, 0.38, 1.0), deep blue; the disc's 0.16 gives about (0.85, 0.90,
        // 1.0), near white.
        float green = GREEN_CUT * coolness;

        // Alpha is clamped here too, because the plume alpha is not clamped before it reaches this
        // point.
        out.m_252986_(matrix, x, y, z)
            .m_85950_(1.0F - red, 1.0F - green, 1.0F, Math.min(1.0F, alpha))
            .m_5752_();
    }

    /** A unit axis perpendicular to the plume (ring basis). */
    private static Vector3f perpendicular(Vector3f axis) {
        // Switch the seed when the axis is near vertical, so the cross product never comes from
        // nearly parallel vectors.
        Vector3f seed = Math.abs(axis.y) > 0.9F
            ? new Vector3f(1.0F, 0.0F, 0.0F)
            : new Vector3f(0.0F, 1.0F, 0.0F);
        return new Vector3f(axis).cross(seed).normalize();
    }

    /**
     * A linear scan that returns the first match, or null when no rig has the id.
     */
    private static Rig find(long shipId) {
        for (Rig rig : RIGS) {
            if (rig.shipId == shipId) return rig;
        }
        return null;
    }
}
