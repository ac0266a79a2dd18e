// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.BlockItem (host): the item of a block; places it as a player would.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public Block getBlock() { return block; }

    @Nullable
    public static CompoundTag m_186336_(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128441_("BlockEntityTag") ? tag.m_128469_("BlockEntityTag") : null;
    }

    /** The game's BlockItem.place: placement state, set the block, BlockEntityTag into the block entity, setPlacedBy, one item used. */
    public InteractionResult place(BlockPlaceContext context) {
        BlockState state = block.m_5573_(context);
        if (state == null) return InteractionResult.FAIL;
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        ItemStack stack = context.stack();
        if (!level.m_7731_(pos, state, 11)) return InteractionResult.FAIL;
        CompoundTag data = m_186336_(stack);
        BlockEntity entity = level.m_7702_(pos);
        // The tag is copied without the game's operator check for block entities that demand one.
        if (data != null && entity != null) entity.m_142466_(data);
        block.m_6402_(level, pos, state, context.player(), stack);
        // Always uses one item, unlike the game, which leaves the stack whole for a player in
        // creative mode.
        stack.m_41774_(1);
        return InteractionResult.SUCCESS;
    }
}
