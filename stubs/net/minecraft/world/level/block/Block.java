// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.Block (host): a block type, its state definition and default state.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class Block extends BlockBehaviour implements ItemLike {
    /** Stand-in helper: the block registry (BuiltInRegistries' "minecraft:block"), which Forge's BLOCKS register into too. */
    public static final Registry<Block> REGISTRY = BuiltInRegistries.registry(new ResourceLocation("block"));

    protected final StateDefinition<Block, BlockState> f_49792_;
    private BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        m_7926_(builder);
        this.f_49792_ = builder.create(BlockState::new);
        this.defaultState = f_49792_.m_61090_();
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {}

    protected final void m_49959_(BlockState state) {
        this.defaultState = state;
    }

    public final BlockState m_49966_() {
        return defaultState;
    }

    public StateDefinition<Block, BlockState> m_49965_() {
        return f_49792_;
    }

    public static VoxelShape m_49796_(double x0, double y0, double z0, double x1, double y1, double z1) {
        return Shapes.box(x0 / 16, y0 / 16, z0 / 16, x1 / 16, y1 / 16, z1 / 16);
    }

    @Nullable
    public BlockState m_5573_(BlockPlaceContext context) {
        return m_49966_();
    }

    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {}

    public MutableComponent m_49954_() {
        // A block missing from the registry gets the key block.unregistered here; in the game the
        // block registry falls back to air's key instead, and the description id is worked out
        // once and cached rather than on every call.
        ResourceLocation id = REGISTRY.getKey(this);
        return Component.m_237115_(id == null ? "block.unregistered" : "block." + id.m_135827_() + "." + id.m_135815_());
    }

    @Override
    public Item m_5456_() {
        return Item.byBlock(this);
    }

    @Override
    public String toString() {
        return "Block{" + REGISTRY.getKey(this) + "}";
    }
}
