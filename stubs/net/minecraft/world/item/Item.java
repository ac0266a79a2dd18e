// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.Item (host): stack size, durability, rarity, and the overridable use/tooltip/craft hooks.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

public class Item implements ItemLike {
    static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    private final int maxStackSize;
    private final int maxDamage;
    private final Rarity rarity;

    public Item(Properties properties) {
        maxStackSize = properties.maxStackSize;
        maxDamage = properties.maxDamage;
        rarity = properties.rarity;
    }

    /** The item that places {@code block}, or air when none does. */
    public static Item byBlock(Block block) { return BY_BLOCK.getOrDefault(block, Items.f_41852_); }

    @Override
    public Item m_5456_() { return this; }

    int maxStackSize() { return maxStackSize; }
    int maxDamage() { return maxDamage; }

    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.pass(player.m_21120_(hand));
    }

    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {}

    /** Glint: enchanted stacks shine (enchantments stay plain tag data here). */
    public boolean m_5812_(ItemStack stack) {
        // Any Enchantments key counts, even an empty list, unlike the game, which needs a
        // non-empty list.
        return stack.m_41783_() != null && stack.m_41783_().m_128441_("Enchantments");
    }

    public void m_7836_(ItemStack stack, Level level, Player player) {}

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.f_257033_.getKey(this);
        // Gives the full namespaced id, unlike the game, which gives only the path.
        return id == null ? super.toString() : id.toString();
    }

    public static class Properties {
        private int maxStackSize = 64;
        private int maxDamage;
        private Rarity rarity = Rarity.COMMON;

        public Properties m_41487_(int size) {
            // No check against durability, unlike the game, which throws when a damageable item is
            // given a stack size.
            maxStackSize = size;
            return this;
        }

        public Properties m_41503_(int durability) {
            maxDamage = durability;
            maxStackSize = 1;
            return this;
        }

        public Properties m_41497_(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }
    }
}
