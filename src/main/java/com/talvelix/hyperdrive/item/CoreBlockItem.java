/*
 * The core block as an item: it puts a boolean flag on the stack when crafted, and counts the
 * occupied slots of the parts inventory saved in the stack's block entity data. That count drives
 * both the glint and an extra tooltip line. Each check rebuilds an ItemStackHandler from the saved
 * "Parts" tag, so the glint and tooltip each decode the whole inventory.
 */
package com.talvelix.hyperdrive.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Hyperdrive Core as an item. Crafted cores are flagged as fresh, and the tooltip
 * shows how many parts are stored in the block entity data.
 */
public class CoreBlockItem extends BlockItem {

    /**
     * Tag key written by the crafting override below and read by isFresh.
     */
    public static final String FRESH = "HyperdriveFresh";

    public CoreBlockItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public void m_7836_(@NotNull ItemStack stack, @NotNull Level level, @NotNull Player player) {
        super.m_7836_(stack, level, player);
        // Written after the super call so the flag is added to whatever the parent hook leaves on
        // the stack.
        stack.m_41784_().m_128379_(FRESH, true);
    }

    public static boolean isFresh(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // False for stacks with no tag or no flag.
        return tag != null && tag.m_128471_(FRESH);
    }

    /** Glints while any parts are stored inside. */
    @Override
    public boolean m_5812_(@NotNull ItemStack stack) {
        // Falls back to the parent so other glint sources still apply when no parts are stored.
        return partsInside(stack) > 0 || super.m_5812_(stack);
    }

    private static int partsInside(ItemStack stack) {
        CompoundTag tag = m_186336_(stack);
        // A missing tag or "Parts" entry returns 0 before any handler is built.
        if (tag == null || !tag.m_128441_("Parts")) {
            return 0;
        }
        // Forge's deserializeNBT resizes the handler to the saved size, so the loop covers every
        // slot that was stored.
        ItemStackHandler parts = new ItemStackHandler();
        parts.deserializeNBT(tag.m_128469_("Parts"));
        int count = 0;
        // Counts occupied slots, not items: two slots holding 16 each give 2.
        for (int i = 0; i < parts.getSlots(); i++) {
            if (!parts.getStackInSlot(i).m_41619_()) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void m_7373_(@NotNull ItemStack stack, @Nullable Level level, @NotNull List<Component> tooltip,
                        @NotNull TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        int parts = partsInside(stack);
        // The line appears only when at least one slot holds something, below the parent's lines.
        if (parts > 0) {
            tooltip.add(Component.m_237110_("hyperdrive.tooltip.core_parts", parts).m_130940_(ChatFormatting.GRAY));
        }
    }
}
