// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.entity.BlockEntity (host, with Forge's additions): data kept at a block position.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

import org.jetbrains.annotations.Nullable;

public class BlockEntity {
    private final BlockEntityType<?> type;
    @Nullable
    protected Level f_58857_;
    protected final BlockPos f_58858_;
    private BlockState blockState;
    private boolean remove;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.f_58858_ = pos.m_7949_();
        this.blockState = state;
    }

    /** Stand-in helper: the block entity's type (the launcher picks its renderer by it). */
    public BlockEntityType<?> type() {
        return type;
    }

    public BlockPos m_58899_() {
        return f_58858_;
    }

    public BlockState m_58900_() {
        return blockState;
    }

    @Nullable
    public Level m_58904_() {
        return f_58857_;
    }

    /** Stand-in helper: what the level calls when it adds this block entity (vanilla setLevel). */
    public void setLevel(Level level) {
        this.f_58857_ = level;
    }

    /** Stand-in helper: the level's call when the block at this position changes state but stays the same block. */
    public void setBlockState(BlockState state) {
        this.blockState = state;
    }

    public void m_6596_() {}

    public void m_142466_(CompoundTag tag) {}

    protected void m_183515_(CompoundTag tag) {}

    /** Stand-in helper: the block entity's own saved data (what m_183515_ writes), as the level stores it. */
    public CompoundTag saveToTag() {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    public CompoundTag m_5995_() {
        return new CompoundTag();
    }

    @Nullable
    public Packet<ClientGamePacketListener> m_58483_() {
        return null;
    }

    public void m_7651_() {
        this.remove = true;
        invalidateCaps();
    }

    public boolean m_58901_() {
        return remove;
    }

    public void onLoad() {}

    public AABB getRenderBoundingBox() {
        return new AABB(f_58858_);
    }

    public <T> LazyOptional<T> getCapability(Capability<T> capability, @Nullable Direction side) {
        return LazyOptional.empty();
    }

    public void invalidateCaps() {}
}
