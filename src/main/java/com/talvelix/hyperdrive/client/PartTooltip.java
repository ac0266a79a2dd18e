/*
 * Client-side event handler that appends one dark-aqua line naming a part's grade to item
 * tooltips.
 */
package com.talvelix.hyperdrive.client;

import com.talvelix.hyperdrive.ship.PartSpec;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Appends the grade line to the tooltip of gradable parts.
 */
@Mod.EventBusSubscriber(modid = "hyperdrive", value = Dist.CLIENT)
public final class PartTooltip {

    private PartTooltip() {
    }

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        // Non-parts return early, so gradeOf is only asked about stacks isPart accepts.
        if (!PartSpec.isPart(event.getItemStack())) return;
        PartSpec.Grade grade = PartSpec.gradeOf(event.getItemStack());
        // The grade's own translation key is nested as an argument, so each grade name localizes
        // separately inside the shared line.
        event.getToolTip().add(Component.m_237110_(
                        "hyperdrive.tooltip.grade",
                        Component.m_237115_(grade.translationKey()))
                .m_130940_(ChatFormatting.DARK_AQUA));
    }
}
