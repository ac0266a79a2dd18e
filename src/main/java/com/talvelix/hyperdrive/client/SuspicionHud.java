/*
 * Draws a suspicion bar over the game HUD from two static values that set() overwrites and clear()
 * zeroes. Each post-GUI render event reads them, and the bar is skipped while both are at or below
 * zero.
 */
package com.talvelix.hyperdrive.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * A suspicion bar, drawn only when there is any suspicion or an inspection
 * countdown is running, and never over the ship picker screen.
 */
@Mod.EventBusSubscriber(modid = "hyperdrive", value = Dist.CLIENT)
public final class SuspicionHud {
    private static final int WIDTH = 80, HEIGHT = 5, LIFT = 96;
    private static final int FRAME = 0xFF10141E, EMPTY = 0xFF2A3044, LOW = 0xFFE0C24A, HIGH = 0xFFE05A4A;

    private static float suspicion;
    private static int grace;

    private SuspicionHud() {}

    public static void set(float value, int graceTicks) {
        suspicion = value;
        grace = graceTicks;
    }

    public static void clear() {
        suspicion = 0f;
        grace = 0;
    }

    @SubscribeEvent
    public static void onRender(RenderGuiEvent.Post event) {
        if (suspicion <= 0f && grace <= 0) return;
        Minecraft minecraft = Minecraft.m_91087_();
        // Nothing is drawn over the ship picker.
        if (minecraft.f_91080_ instanceof ShipPickerScreen) return;
        GuiGraphics graphics = event.getGuiGraphics();
        int x = (minecraft.m_91268_().m_85445_() - WIDTH) / 2;
        int y = minecraft.m_91268_().m_85446_() - LIFT;

        graphics.m_280509_(x - 1, y - 1, x + WIDTH + 1, y + HEIGHT + 1, FRAME);
        graphics.m_280509_(x, y, x + WIDTH, y + HEIGHT, EMPTY);
        // The fill is capped at the full width: suspicion 0.5 fills 40 of 80 pixels, and anything
        // from 1 up fills all 80.
        int filled = (int) (WIDTH * Math.min(1f, suspicion));
        // The fill turns to the high colour from 0.6 upward.
        graphics.m_280509_(x, y, x + filled, y + HEIGHT, suspicion >= 0.6f ? HIGH : LOW);

        // The countdown shows grace divided by 20 in integer steps, so 45 ticks shows 2.
        Component line = grace > 0
                ? Component.m_237110_("hyperdrive.hud.inspection", grace / 20)
                : Component.m_237115_("hyperdrive.hud.suspicion");
        // The caption is centred by its measured width and sits 11 pixels above the bar.
        graphics.m_280614_(minecraft.f_91062_, line,
                (minecraft.m_91268_().m_85445_() - minecraft.f_91062_.m_92852_(line)) / 2,
                y - 11, grace > 0 ? HIGH : LOW, true);
    }
}
