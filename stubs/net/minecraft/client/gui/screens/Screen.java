// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.screens.Screen (host): a GUI screen with its widgets, focus and input dispatch.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public abstract class Screen implements Renderable, GuiEventListener {
    protected final Component f_96539_;
    @Nullable
    protected Minecraft f_96541_;
    protected Font f_96547_;
    public int f_96543_;
    public int f_96544_;
    private final List<Renderable> renderables = new ArrayList<>();
    private final List<GuiEventListener> children = new ArrayList<>();
    @Nullable
    private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** Opens the screen at a size (what Minecraft.setScreen does): lays the widgets out again through init. */
    public void setup(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_169413_();
        m_7856_();
    }

    /** Called every client tick while open. */
    public void tick() {
    }

    protected void m_7856_() {
    }

    protected <T extends GuiEventListener & Renderable> T m_142416_(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected void m_169411_(GuiEventListener widget) {
        if (widget instanceof Renderable r) renderables.remove(r);
        children.remove(widget);
        if (focused == widget) setFocused(null);
    }

    protected void m_169413_() {
        renderables.clear();
        children.clear();
        setFocused(null);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable r : List.copyOf(renderables)) r.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    public void m_280273_(GuiGraphics graphics) {
        // A single flat fill is drawn in every case, unlike Minecraft, which draws a vertical
        // gradient over a loaded level and a dirt texture when no level is loaded.
        graphics.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010);
    }

    public boolean m_7043_() {
        return true;
    }

    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    public void m_7861_() {
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.m_6375_(mouseX, mouseY, button)) {
                setFocused(child);
                if (button == 0) dragging = true;
                return true;
            }
        }
        setFocused(null);
        return false;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // The release goes to the focused widget, whereas Minecraft sends it to the widget under
        // the mouse.
        dragging = false;
        return focused != null && focused.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return focused != null && dragging && button == 0 && focused.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        // Escape closes the screen without checking m_7043_, which Minecraft checks first. Tab and
        // arrow-key focus moves are not handled.
        if (key == 256) {
            m_7379_();
            return true;
        }
        return focused != null && focused.m_7933_(key, scanCode, modifiers);
    }

    @Override
    public boolean m_7920_(int key, int scanCode, int modifiers) {
        return focused != null && focused.m_7920_(key, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        return focused != null && focused.m_5534_(c, modifiers);
    }

    private void setFocused(@Nullable GuiEventListener next) {
        if (focused != null && focused != next) focused.focus(false);
        focused = next;
        if (next != null) next.focus(true);
    }

    /** The title, for the launcher's screen listing. */
    public Component title() {
        return f_96539_;
    }

    /** The widgets in the order they were added, for the launcher. */
    public List<GuiEventListener> widgets() {
        return List.copyOf(children);
    }
}
