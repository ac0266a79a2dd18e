// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.components.Button (host): a widget that runs its action when clicked.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/**
 * It extends AbstractWidget directly, whereas Minecraft's Button extends AbstractButton.
 */
public class Button extends AbstractWidget {
    private final OnPress onPress;

    protected Button(Builder builder) {
        super(builder.x, builder.y, builder.width, builder.height, builder.message);
        this.onPress = builder.onPress;
        this.tooltip = builder.tooltip;
    }

    public static Builder m_253074_(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    @Override
    protected void onClick(double mouseX, double mouseY) {
        onPress.m_93750_(this);
    }

    /**
     * Minecraft's Button has no describe(); it exists only in this stub.
     */
    @Override
    public String describe() {
        return "button " + super.describe();
    }

    @FunctionalInterface
    public interface OnPress {
        void m_93750_(Button button);
    }

    /**
     * It lacks the narration setter that Minecraft's Builder has.
     */
    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;
        private Tooltip tooltip;

        Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder m_252987_(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder m_257505_(Tooltip tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        public Button m_253136_() {
            return new Button(this);
        }
    }
}
