package com.talvelix.hyperdrive.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * HUD line showing the plotting progress, or that the plot is ready. Hidden
 * while the ship picker screen is open.
 */
@Mod.EventBusSubscriber(modid = "hyperdrive", value = Dist.CLIENT)
public final class PlotReadout {

    private static final int TEXT = 0xFFB9D4FF;
    private static final int SHADOW = 0xFF10141E;

    /** Distance of the line from the bottom of the screen. */
    private static final int LIFT = 86;

    private PlotReadout() {
    }

    @SubscribeEvent
    public static void onRender(RenderGuiEvent.Post event) {
        float charge = JumpEffects.plotProgress();
        // A negative progress value means no plot is in progress.
        if (charge < 0.0f) return; // nothing being plotted

        Minecraft mc = Minecraft.m_91087_();
        // The picker screen shows its own progress, so the HUD line would duplicate it.
        if (mc.f_91080_ instanceof ShipPickerScreen) return;

        GuiGraphics g = event.getGuiGraphics();
        // Below 1 the line shows a rounded percentage, e.g. 0.456 gives 46. At 1 or above it shows
        // the ready message.
        Component line = charge < 1.0f
                ? Component.m_237110_("hyperdrive.hud.plotting",
                        Math.round(charge * 100.0f))
                : Component.m_237115_("hyperdrive.hud.plot_ready");
        // This centres the line horizontally.
        int x = (mc.m_91268_().m_85445_() - mc.f_91062_.m_92852_(line)) / 2;
        int y = mc.m_91268_().m_85446_() - LIFT;
        // The shadow is drawn by hand, offset by 1 px, before the text so the text lands on top.
        // The built-in shadow is therefore switched off.
        g.m_280614_(mc.f_91062_, line, x + 1, y + 1, SHADOW, false);
        g.m_280614_(mc.f_91062_, line, x, y, TEXT, false);
    }
}
