package com.talvelix.hyperdrive.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

/**
 * The damaged core paid for the errand contract. Crafted into a hyperdrive core, it comes out
 * fresh and installs its salvaged makeshift parts when placed (see {@link CoreBlockItem}).
 */
public class DamagedCoreItem extends BlockItem {

    public DamagedCoreItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        tooltip.add(Component.m_237115_("hyperdrive.tooltip.damaged_core").m_130940_(ChatFormatting.GRAY));
    }
}
