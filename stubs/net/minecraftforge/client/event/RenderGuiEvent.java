// Stand-in for Forge 1.20.1 net.minecraftforge.client.event.RenderGuiEvent (host): the in-game HUD being drawn.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.eventbus.api.Event;

public abstract class RenderGuiEvent extends Event {
    private final GuiGraphics guiGraphics;

    /**
     * Only graphics here; Forge's also carries window and partial tick.
     */
    protected RenderGuiEvent(GuiGraphics guiGraphics) {
        this.guiGraphics = guiGraphics;
    }

    public GuiGraphics getGuiGraphics() {
        return guiGraphics;
    }

    public static class Post extends RenderGuiEvent {
        public Post(GuiGraphics guiGraphics) {
            super(guiGraphics);
        }
    }
}
