// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.components.AbstractWidget (host): a labelled box on a screen that can be clicked.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractWidget implements Renderable, GuiEventListener {
    private static final SoundEvent CLICK = SoundEvent.m_262824_(new ResourceLocation("ui.button.click"));
    public boolean f_93623_ = true;
    public boolean f_93624_ = true;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private Component message;
    @Nullable
    Tooltip tooltip;
    private boolean focused;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void m_93666_(Component message) {
        this.message = message;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) return;
        // Only a flat grey box and the centred label are recorded here, unlike Minecraft, which
        // draws the button texture, tracks the hover state and shows the tooltip while the mouse
        // is over the widget.
        graphics.m_280509_(x, y, x + width, y + height, f_93623_ ? 0xFF6F6F6F : 0xFF2F2F2F);
        graphics.m_280137_(Minecraft.m_91087_().f_91062_, label(), x + width / 2, y + (height - 8) / 2, 0xFFFFFFFF);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!f_93623_ || !f_93624_ || button != 0 || !contains(mouseX, mouseY)) return false;
        m_7435_(Minecraft.m_91087_().m_91106_());
        onClick(mouseX, mouseY);
        return true;
    }

    /** What a click inside the widget does. */
    protected void onClick(double mouseX, double mouseY) {
    }

    public void m_7435_(SoundManager manager) {
        manager.m_120367_(SimpleSoundInstance.m_119752_(CLICK, 1.0F));
    }

    @Override
    public boolean m_93696_() {
        return focused;
    }

    @Override
    public void focus(boolean focused) {
        this.focused = focused;
    }

    /** Whether a screen point lies on the widget. */
    public boolean contains(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    /** The label as plain text. */
    public String label() {
        return message.getString();
    }

    /** x, y, width and height on the screen. */
    public int[] bounds() {
        return new int[] {x, y, width, height};
    }

    /** One line for the launcher's screen listing: label, box and state. */
    public String describe() {
        return "\"" + label() + "\" at " + x + "," + y + " " + width + "x" + height
                + (f_93623_ ? "" : " inactive") + (f_93624_ ? "" : " hidden") + (focused ? " focused" : "")
                + (tooltip == null ? "" : " tooltip \"" + tooltip + "\"");
    }
}
