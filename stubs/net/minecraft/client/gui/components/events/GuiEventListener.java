// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.components.events.GuiEventListener (host): takes mouse and key input.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    default boolean m_6375_(double mouseX, double mouseY, int button) {
        return false;
    }

    default boolean m_6348_(double mouseX, double mouseY, int button) {
        return false;
    }

    default boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return false;
    }

    default boolean m_7933_(int key, int scanCode, int modifiers) {
        return false;
    }

    default boolean m_7920_(int key, int scanCode, int modifiers) {
        return false;
    }

    default boolean m_5534_(char c, int modifiers) {
        return false;
    }

    default boolean m_93696_() {
        return false;
    }

    /** Gains or loses the keyboard focus (the screen calls this when a click moves the focus). */
    default void focus(boolean focused) {
    }
}
