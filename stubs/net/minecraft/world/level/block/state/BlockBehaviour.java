// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.state.BlockBehaviour (host): a block's overridable behaviour and its properties.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    private static final VoxelShape FULL = Shapes.box(0, 0, 0, 1, 1, 1);
    private final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    /** Stand-in helper: the properties this block was made with. */
    public Properties properties() {
        return properties;
    }

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {}

    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        if (state.hasBlockEntity() && !state.m_60713_(newState.m_60734_())) level.removeBlockEntity(pos);
    }

    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return state;
    }

    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return FULL;
    }

    public VoxelShape m_7947_(BlockState state, BlockGetter level, BlockPos pos) {
        return m_5940_(state, level, pos, null);
    }

    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}

    public static class Properties {
        private MapColor mapColor;
        private float destroyTime;
        private SoundType soundType;
        private ToIntFunction<BlockState> lightEmission = s -> 0;
        private boolean canOcclude = true;
        private boolean hasCollision = true;
        private boolean isAir;

        public static Properties m_284310_() {
            return new Properties();
        }

        public Properties m_284180_(MapColor color) {
            this.mapColor = color;
            return this;
        }

        /**
         * Stores only the destroy time; the game's strength(float) also sets explosion resistance
         * to the same value.
         */
        public Properties m_60978_(float strength) {
            this.destroyTime = strength;
            return this;
        }

        public Properties m_60918_(SoundType sound) {
            this.soundType = sound;
            return this;
        }

        public Properties m_60953_(ToIntFunction<BlockState> light) {
            this.lightEmission = light;
            return this;
        }

        public Properties m_60955_() {
            this.canOcclude = false;
            return this;
        }

        /** Stand-in helper: no collision box (plants, chains, air). */
        public Properties noCollision() {
            this.hasCollision = false;
            this.canOcclude = false;
            return this;
        }

        /** Stand-in helper: an air block (counts as empty everywhere). */
        public Properties air() {
            this.isAir = true;
            return noCollision();
        }

        /** Stand-in helpers: what the project set (light, occlusion, collision, air). */
        public int lightEmission(BlockState state) {
            return lightEmission.applyAsInt(state);
        }

        public boolean canOcclude() {
            return canOcclude;
        }

        public boolean hasCollision() {
            return hasCollision;
        }

        public boolean isAir() {
            return isAir;
        }
    }
}
