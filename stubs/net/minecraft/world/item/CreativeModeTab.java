// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.CreativeModeTab (host): title, icon and the listed items.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final Component title;
    private final Supplier<ItemStack> icon;
    private final DisplayItemsGenerator generator;

    private CreativeModeTab(Builder builder) {
        title = builder.title;
        icon = builder.icon;
        // Nothing here reads the title or icon or runs the generator, unlike the game, where the
        // tab shows them and lists the generator's items.
        generator = builder.generator;
    }

    public static Builder builder() { return new Builder(); }

    public static class ItemDisplayParameters {}

    public interface Output { void m_246326_(ItemLike item); }

    public interface DisplayItemsGenerator { void accept(ItemDisplayParameters params, Output output); }

    public static class Builder {
        private Component title = Component.m_237119_();
        private Supplier<ItemStack> icon = () -> ItemStack.f_41583_;
        private DisplayItemsGenerator generator = (params, output) -> {};

        public Builder m_257941_(Component title) {
            this.title = title;
            return this;
        }

        public Builder m_257737_(Supplier<ItemStack> icon) {
            this.icon = icon;
            return this;
        }

        public Builder m_257501_(DisplayItemsGenerator generator) {
            this.generator = generator;
            return this;
        }

        public CreativeModeTab m_257652_() { return new CreativeModeTab(this); }
    }
}
