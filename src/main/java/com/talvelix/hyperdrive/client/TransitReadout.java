package com.talvelix.hyperdrive.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The transit countdown, drawn centered near the bottom of the screen while
 * {@link JumpEffects} reports a transit in progress. Hidden while the ship picker
 * screen is open. At zero it shows the transit-over line instead.
 */
@Mod.EventBusSubscriber(modid = "hyperdrive", value = Dist.CLIENT)
public final class TransitReadout {

    private TransitReadout() {}

    // Pastel blue text over a dark shadow, lifted above the bottom edge.
    private static final int TEXT = 0xFFB9D4FF;
    private static final int SHADOW = 0xFF10141E;
    private static final int LIFT = 86;

    @SubscribeEvent
    public static void onRender(RenderGuiEvent.Post event) {
        int remaining = JumpEffects.transitRemaining();
        // Negative means there is no transit; 0 still draws, showing the transit-over line.
        if (remaining < 0) return;

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91080_ instanceof ShipPickerScreen) return;

        Component line = remaining > 0
            ? Component.m_237110_("hyperdrive.gui.transit", new Object[]{String.format("%.1f", remaining / 20.0)})
            : Component.m_237115_("hyperdrive.hud.transit_over");

        // The text is centered using the width of the final translated line.
        int x = (minecraft.m_91268_().m_85445_() - minecraft.f_91062_.m_92852_(line)) / 2;
        int y = minecraft.m_91268_().m_85446_() - LIFT;
        GuiGraphics graphics = event.getGuiGraphics();
        // A one-pixel dark offset as a shadow under the text.
        graphics.m_280614_(minecraft.f_91062_, line, x + 1, y + 1, SHADOW, false);
        graphics.m_280614_(minecraft.f_91062_, line, x, y, TEXT, false);
    }
}
