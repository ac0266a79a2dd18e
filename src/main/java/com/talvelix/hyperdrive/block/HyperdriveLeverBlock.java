/*
 * Implements a five-pose jump lever whose handle moves through scheduled block ticks. A
 * server-side click with the handle at OFF or ON finds the managing ship and asks JumpSequencer to
 * pull to acceleration from OFF or to request warp-out from ON. A refusal leaves the handle where
 * it is and plays a quiet click. An acceptance calls begin, which stores RISING, moves one pose
 * and schedules a tick, and each tick then moves one more pose until an end pose is reached.
 * Shapes are baked once per pose and facing, and placing or removing a lever clears the ship's
 * ShipLevers record.
 */
package com.talvelix.hyperdrive.block;

import com.talvelix.hyperdrive.jump.JumpSequencer;
import com.talvelix.hyperdrive.ship.ShipLevers;
import com.talvelix.hyperdrive.ship.Ships;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;
import org.valkyrienskies.core.api.ships.LoadedServerShip;

/**
 * The ship's jump lever. Pulling it from OFF requests acceleration,
 * pushing it from ON requests warp-out; once accepted, the handle steps
 * through its poses on scheduled ticks until it reaches the other end.
 */
public class HyperdriveLeverBlock extends HorizontalDirectionalBlock {
    /**
     * The handle positions, in order from OFF to ON.
     */
    public enum Pose implements StringRepresentable {
        /**
         * Declaration order is the handle order. step, terminal and the HANDLE table all depend on
         * it, so reordering or adding poses also means updating HANDLE.
         */
        OFF("off"),
        HALF_OFF("halfoff"),
        CENTER("center"),
        HALF_ON("halfon"),
        ON("on");

        private final String key;

        Pose(final String key) {
            this.key = key;
        }

        @Override
        public String m_7912_() {
            return this.key;
        }

        /**
         * Only the two ends are resting poses. Clicks on any other pose are consumed without
         * effect, and the tick chain stops once it reaches one.
         */
        public boolean terminal() {
            return this == OFF || this == ON;
        }

        /** The adjacent station: one click up when rising, down otherwise. */
        public Pose step(final boolean rising) {
            final Pose[] all = values();
            // The ordinal moves by one and is clamped into range, so ON rising stays ON and OFF
            // falling stays OFF. For example, CENTER (ordinal 2) rising gives HALF_ON (3).
            return all[Math.max(0, Math.min(all.length - 1, this.ordinal() + (rising ? 1 : -1)))];
        }
    }

    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    public static final EnumProperty<Pose> POSE = EnumProperty.m_61587_("pose", Pose.class);

    /**
     * Stores the direction picked by the click, so each scheduled tick keeps moving the handle the
     * same way.
     */
    public static final BooleanProperty RISING = BooleanProperty.m_61465_("rising");

    /**
     * Number of steps between OFF and ON.
     */
    private static final int FRAMES = Pose.values().length - 1;

    /**
     * With five poses, FRAMES is 4, so each rising frame holds 8 / 4 = 2 ticks. The max keeps the
     * hold at least 1 tick if more poses would make the quotient 0.
     */
    private static final int RISE_FRAME_TICKS = Math.max(1, 8 / FRAMES);

    /**
     * Upper bound for a falling frame; the actual hold spreads the
     * warp-out delay over the frames, never below one tick.
     */
    private static final int FALL_FRAME_TICKS = 2;

    private static int fallFrameTicks() {
        // The result is clamped to 1..FALL_FRAME_TICKS. A delay of 6 gives 6 / 4 = 1 tick, a delay
        // of 20 gives 5, capped to 2, and a delay of 0 gives 0, raised to 1.
        return Math.max(1, Math.min(FALL_FRAME_TICKS, JumpSequencer.warpOutDelayTicks() / FRAMES));
    }

    public HyperdriveLeverBlock(final BlockBehaviour.Properties properties) {
        super(properties);
        // The default is OFF, not rising, facing NORTH. All three properties are registered in
        // m_7926_, which these with-calls need.
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(POSE, Pose.OFF)
                .m_61124_(RISING, false));
    }

    @Override
    protected void m_7926_(final StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, POSE, RISING);
    }

    /**
     * Boxes are [minX, minY, minZ, maxX, maxY, maxZ] in pixels for a
     * north-facing lever, baked per facing and pose.
     */
    private static final double[][] BASE = {
            {5, 0, 3, 11, 1, 13},
            {6, 0, 4, 10, 4.25, 12},
    };

    /**
     * There is one handle box per Pose, picked by ordinal, so the number of rows must equal the
     * number of poses.
     */
    private static final double[][] HANDLE = {
            {5.75, 1, 3.75, 10.5, 5.5, 8.25},     // OFF
            {5.75, 1, 5.4, 10.5, 6.4, 8.4},       // HALF_OFF
            {5.75, 1.25, 7.5, 10.5, 6.5, 8.75},   // CENTER
            {5.75, 1, 7.85, 10.5, 6.3, 10.85},    // HALF_ON
            {5.75, 0.75, 8, 10.5, 5.25, 12.45},   // ON
    };

    /**
     * This is baked once during static initialisation. It is declared after BASE and HANDLE, so
     * those arrays are already filled when bakeShapes reads them.
     */
    private static final VoxelShape[][] SHAPES = bakeShapes();

    private static VoxelShape[][] bakeShapes() {
        // The second dimension is 4 because shapes are stored by m_122416_, which must lie in 0..3
        // for every horizontal facing.
        final VoxelShape[][] baked = new VoxelShape[Pose.values().length][4];
        for (final Pose pose : Pose.values()) {
            for (final Direction facing : Direction.Plane.HORIZONTAL) {
                // Each shape starts from Shapes.m_83040_ and is joined box by box with m_83110_:
                // both base boxes first, then this pose's handle.
                VoxelShape shape = Shapes.m_83040_();
                for (final double[] box : BASE) {
                    shape = Shapes.m_83110_(shape, turn(box, facing));
                }
                shape = Shapes.m_83110_(shape, turn(HANDLE[pose.ordinal()], facing));
                baked[pose.ordinal()][facing.m_122416_()] = shape;
            }
        }
        return baked;
    }

    // Authored for north-facing placement; each quarter turn maps
    // (x, z) to (16 - z, x).
    private static VoxelShape turn(final double[] box, final Direction facing) {
        double x0 = box[0], y0 = box[1], z0 = box[2], x1 = box[3], y1 = box[4], z1 = box[5];
        // The number of turns is the facing's m_122416_ minus NORTH's. Adding 4 before taking the
        // remainder keeps it between 0 and 3.
        for (int turns = (facing.m_122416_() - Direction.NORTH.m_122416_() + 4) % 4; turns > 0; turns--) {
            // Taking 16 - z1 as the new minimum and 16 - z0 as the new maximum keeps each minimum
            // below its maximum. For example, the base box {5,0,3,11,1,13} turned once becomes
            // {3,0,5,13,1,11}.
            final double nx0 = 16 - z1;
            final double nz0 = x0;
            final double nx1 = 16 - z0;
            final double nz1 = x1;
            x0 = nx0;
            z0 = nz0;
            x1 = nx1;
            z1 = nz1;
        }
        // The Y bounds are never changed by turning, and the pixel values go to m_49796_
        // unchanged.
        return Block.m_49796_(x0, y0, z0, x1, y1, z1);
    }

    /**
     * Base plus the handle in its current pose, for the current facing.
     */
    @Override
    public VoxelShape m_5940_(final BlockState state, final BlockGetter level, final BlockPos pos, final CollisionContext context) {
        return SHAPES[state.m_61143_(POSE).ordinal()][state.m_61143_(FACING).m_122416_()];
    }

    @Override
    public VoxelShape m_7947_(final BlockState state, final BlockGetter level, final BlockPos pos) {
        // Returns the same starting shape that bakeShapes builds its unions from, so this hook
        // includes none of the lever's boxes.
        return Shapes.m_83040_();
    }

    @Override
    public BlockState m_5573_(final BlockPlaceContext context) {
        return this.m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public InteractionResult m_6227_(final BlockState state, final Level level, final BlockPos pos, final Player player, final InteractionHand hand, final BlockHitResult hit) {
        // This check comes before the side test, so both sides consume clicks on a moving handle.
        // Motion can only start from OFF or ON.
        if (!state.m_61143_(POSE).terminal()) {
            // The handle is still moving: consume the click.
            return InteractionResult.CONSUME;
        }
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }
        final ServerLevel serverLevel = (ServerLevel) level;
        final LoadedServerShip ship = Ships.managing(serverLevel, pos);
        // A lever with no managing loaded ship refuses with the not_on_ship key and consumes the
        // click.
        if (ship == null) {
            refuse(player, "hyperdrive.lever.not_on_ship");
            return InteractionResult.CONSUME;
        }
        // At an end pose, OFF means the click pulls and rises, and ON means it pushes and falls.
        final boolean rising = state.m_61143_(POSE) == Pose.OFF;
        // sender is null for any player that is not a ServerPlayer. It is passed to JumpSequencer
        // as it is, and the refusal text is shown only when it is set.
        final ServerPlayer sender = player instanceof ServerPlayer sp ? sp : null;
        // Pushing while the warp-out state is 0 makes no request; the
        // lever just returns to OFF.
        if (!rising && JumpSequencer.warpOutState(ship) == JumpSequencer.WARP_OUT_NONE) {
            this.reset(serverLevel, pos, state);
            return InteractionResult.CONSUME;
        }
        // A non-null Component is the refusal reason, and null means the request was accepted.
        final Component refusal = rising
                ? JumpSequencer.pullToAccel(ship.getId(), sender)
                : JumpSequencer.requestWarpOut(ship.getId(), sender);
        if (refusal != null) {
            // Refused: tell the player and click without moving the handle.
            if (sender != null) {
                sender.m_5661_(refusal, true);
            }
            // The refusal click plays at volume 0.4, below the 0.8 used when the handle actually
            // moves.
            level.m_5594_(null, pos, SoundEvents.f_12088_, SoundSource.BLOCKS, 0.4F, 0.6F);
            return InteractionResult.CONSUME;
        }
        // Once accepted, begin moves the handle one pose now and the scheduled ticks do the rest.
        this.begin(serverLevel, pos, state, rising);
        return InteractionResult.CONSUME;
    }

    // Moves the handle one pose in the given direction and schedules the next step.
    private void begin(final ServerLevel level, final BlockPos pos, final BlockState state, final boolean rising) {
        // RISING is written in the same state change as the first step, so m_213897_ reads the
        // direction the click chose.
        level.m_7731_(pos, state.m_61124_(RISING, rising).m_61124_(POSE, state.m_61143_(POSE).step(rising)), 3);
        // The pitch is 0.9 when rising and 0.6 when falling.
        level.m_5594_(null, pos, SoundEvents.f_12088_, SoundSource.BLOCKS, 0.8F, rising ? 0.9F : 0.6F);
        level.m_186460_(pos, this, frameTicks(rising));
    }

    /** Puts the handle back to OFF. */
    private void reset(final ServerLevel level, final BlockPos pos, final BlockState state) {
        // RISING is cleared along with the pose. No tick is scheduled, because OFF is an end pose
        // and the handle stays put.
        level.m_7731_(pos, state.m_61124_(RISING, false).m_61124_(POSE, Pose.OFF), 3);
        level.m_5594_(null, pos, SoundEvents.f_12088_, SoundSource.BLOCKS, 0.5F, 0.5F);
    }

    private static int frameTicks(final boolean rising) {
        return rising ? RISE_FRAME_TICKS : fallFrameTicks();
    }

    @Override
    public void m_213897_(final BlockState state, final ServerLevel level, final BlockPos pos, final RandomSource random) {
        // Rising from OFF, begin sets HALF_OFF, then ticks give CENTER, HALF_ON and ON. At 2 ticks
        // per frame, ON arrives 6 ticks after the click.
        final boolean rising = state.m_61143_(RISING);
        final Pose next = state.m_61143_(POSE).step(rising);
        level.m_7731_(pos, state.m_61124_(POSE, next), 3);
        // Rescheduling stops at OFF or ON, which ends the chain. The frame length is recomputed on
        // every step, so falling frames follow the current warpOutDelayTicks.
        if (!next.terminal()) {
            level.m_186460_(pos, this, frameTicks(rising));
        }
    }

    @Override
    public void m_6807_(final BlockState state, final Level level, final BlockPos pos, final BlockState oldState, final boolean isMoving) {
        super.m_6807_(state, level, pos, oldState, isMoving);
        // forget runs after super in both the place and remove hooks.
        forget(level, pos);
    }

    @Override
    public void m_6810_(final BlockState state, final Level level, final BlockPos pos, final BlockState newState, final boolean isMoving) {
        super.m_6810_(state, level, pos, newState, isMoving);
        forget(level, pos);
    }

    // Drops the managing ship's lever record whenever a lever is placed or removed.
    private static void forget(final Level level, final BlockPos pos) {
        // Nothing happens on a level that is not a ServerLevel, or where no ship manages pos.
        // Otherwise the record is cleared by ship id, for that whole ship.
        if (level instanceof ServerLevel serverLevel) {
            final LoadedServerShip ship = Ships.managing(serverLevel, pos);
            if (ship != null) {
                ShipLevers.forget(ship.getId());
            }
        }
    }

    /**
     * Sends the keyed message only to a ServerPlayer. A null player or any other player gets
     * nothing.
     */
    private static void refuse(final @Nullable Player player, final String key) {
        if (player instanceof ServerPlayer sender) {
            sender.m_5661_(Component.m_237115_(key), true);
        }
    }
}
