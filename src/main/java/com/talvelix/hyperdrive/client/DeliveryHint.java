/*
 * Draws a one- or two-line delivery prompt near the bottom of the HUD after each GUI render,
 * centred across the screen width. It reads the hint and marker state from RecipientMarker. It
 * draws nothing while JumpEffects reports the void or while ShipPickerScreen is open. APPROACH
 * gets its own line; a marker gets a find line plus a dimmer marked line; otherwise an unload line
 * is shown.
 */
package com.talvelix.hyperdrive.client;

import com.talvelix.hyperdrive.network.RecipientsPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 配達のナビゲーション文を画面下寄りの中央に出す. ヒントが APPROACH なら「接近中」,
 * マーカーがあれば「探す」とマーカー状態の2行, それ以外は「荷下ろし」を出す.
 */
@Mod.EventBusSubscriber(modid = "hyperdrive", value = Dist.CLIENT)
public final class DeliveryHint {
    private static final int TEXT = 0xFFF0D890;
    private static final int TEXT_DIM = 0xFFB0A480;
    private static final int SHADOW = 0xFF10141E;

    /** 画面下端から1行目までの高さ. */
    private static final int LIFT = 113;
    /**
     * Vertical step in GUI pixels between the first line and the second, dimmer one.
     */
    private static final int LINE = 10;

    private DeliveryHint() {}

    @SubscribeEvent
    public static void onRender(RenderGuiEvent.Post event) {
        RecipientsPacket.Hint hint = RecipientMarker.hint();
        boolean say = hint != RecipientsPacket.Hint.NONE;
        // Returns early only when there is no hint and no marker, so a marker alone still reaches
        // the find/marked branch below.
        if (!say && !RecipientMarker.marked()) {
            return;
        }
        if (JumpEffects.inVoid()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof com.talvelix.hyperdrive.client.ShipPickerScreen) {
            return;
        }
        GuiGraphics g = event.getGuiGraphics();
        // Screen height from the window, so the first line sits LIFT pixels above the bottom edge
        // whatever the window size.
        int bottom = mc.m_91268_().m_85446_();
        // APPROACH takes priority over a marker because it returns before the marker check.
        if (hint == RecipientsPacket.Hint.APPROACH) {
            line(g, Component.m_237115_("hyperdrive.hud.deliver_approach"), bottom - LIFT, TEXT);
            return;
        }
        if (RecipientMarker.marked()) {
            line(g, Component.m_237115_("hyperdrive.hud.deliver_find"), bottom - LIFT, TEXT);
            line(g, Component.m_237115_("hyperdrive.hud.deliver_marked"), bottom - LIFT + LINE, TEXT_DIM);
        } else {
            line(g, Component.m_237115_("hyperdrive.hud.deliver_unload"), bottom - LIFT, TEXT);
        }
    }

    private static void line(GuiGraphics g, Component text, int y, int colour) {
        Minecraft mc = Minecraft.m_91087_();
        // Centres by halving the leftover width; e.g. a 320-wide screen with 100-wide text gives x
        // = 110.
        int x = (mc.m_91268_().m_85445_() - mc.f_91062_.m_92852_(text)) / 2;
        // The dark pass at +1,+1 is drawn first so the coloured pass lands on top and reads as a
        // drop shadow.
        g.m_280614_(mc.f_91062_, text, x + 1, y + 1, SHADOW, false);
        g.m_280614_(mc.f_91062_, text, x, y, colour, false);
    }
}
