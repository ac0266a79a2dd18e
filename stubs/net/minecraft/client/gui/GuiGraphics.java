// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.GuiGraphics (host): no drawing; records the text, items and filled rectangles drawn in a frame and counts blits.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

public class GuiGraphics {
    /** Something drawn at a screen position (after the pose transform). */
    public record Drawn(String text, int x, int y) {}
    /** A filled rectangle at a screen position (after the pose transform), its size and colour (ARGB). */
    public record Fill(int x, int y, int width, int height, int colour) {}

    private final PoseStack pose = new PoseStack();
    /** What the frame showed, read by tests and the launcher's {@code screen} action. */
    public final List<Drawn> texts = new ArrayList<>();
    public final List<Drawn> items = new ArrayList<>();
    public final List<Fill> fills = new ArrayList<>();
    public int blits;

    public PoseStack m_280168_() {
        return pose;
    }

    public void m_280262_() {
        // Nothing is batched, so there is nothing to flush.
    }

    public void m_280509_(int x0, int y0, int x1, int y1, int colour) {
        Drawn a = at("", Math.min(x0, x1), Math.min(y0, y1)), b = at("", Math.max(x0, x1), Math.max(y0, y1));
        fills.add(new Fill(a.x(), a.y(), b.x() - a.x(), b.y() - a.y(), colour));
    }

    public int m_280614_(Font font, Component text, int x, int y, int colour, boolean shadow) {
        return text(font, text.getString(), x, y, shadow);
    }

    public int m_280056_(Font font, String text, int x, int y, int colour, boolean shadow) {
        return text(font, text, x, y, shadow);
    }

    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int colour, boolean shadow) {
        return text(font, text.text(), x, y, shadow);
    }

    public void m_280137_(Font font, String text, int x, int y, int colour) {
        text(font, text, x - font.m_92895_(text) / 2, y, true);
    }

    public void m_280480_(ItemStack stack, int x, int y) {
        if (!stack.m_41619_()) items.add(at(String.valueOf(stack), x, y));
    }

    public void m_280370_(Font font, ItemStack stack, int x, int y) {
        if (stack.m_41619_() || stack.m_41613_() == 1) return;
        String count = String.valueOf(stack.m_41613_());
        text(font, count, x + 17 - font.m_92895_(count), y + 9, true);
    }

    /** An item's tooltip: its lines (name, hover text, Forge's tooltip event), one under the other. */
    public void m_280153_(Font font, ItemStack stack, int mouseX, int mouseY) {
        List<Component> lines = stack.tooltipLines(Minecraft.m_91087_().f_91073_);
        for (int i = 0; i < lines.size(); i++) text(font, lines.get(i).getString(), mouseX + 12, mouseY - 12 + i * 10, true);
    }

    public void m_280159_(int x, int y, int z, int width, int height, TextureAtlasSprite sprite) {
        blits++;
    }

    private int text(Font font, String text, int x, int y, boolean shadow) {
        if (!text.isEmpty()) texts.add(at(text, x, y));
        return x + font.m_92895_(text) + (shadow ? 1 : 0);
    }

    private Drawn at(String text, int x, int y) {
        Vector3f p = pose.m_85850_().m_252922_().transformPosition(new Vector3f(x, y, 0));
        return new Drawn(text, Math.round(p.x), Math.round(p.y));
    }
}
