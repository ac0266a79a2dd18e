// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.entity.BlockEntityType (host): makes one kind of block entity for its blocks.
package net.minecraft.world.level.block.entity;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityType<T extends BlockEntity> {
    private final BlockEntitySupplier<? extends T> factory;
    private final Set<Block> validBlocks;

    private BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
        this.factory = factory;
        this.validBlocks = validBlocks;
    }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }

    public static final class Builder<T extends BlockEntity> {
        private final BlockEntitySupplier<? extends T> factory;
        private final Set<Block> validBlocks;

        private Builder(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
            this.factory = factory;
            this.validBlocks = validBlocks;
        }

        public static <T extends BlockEntity> Builder<T> m_155273_(BlockEntitySupplier<? extends T> factory, Block... blocks) {
            return new Builder<>(factory, Set.of(blocks));
        }

        /** The argument is the data-fixer type, which the stand-in has none of (the project passes null). */
        public BlockEntityType<T> m_58966_(Object dataType) {
            return new BlockEntityType<>(factory, validBlocks);
        }
    }
}
