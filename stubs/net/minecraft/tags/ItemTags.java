// Stand-in for Minecraft 1.20.1 net.minecraft.tags.ItemTags (host, with Forge's create): item tag keys.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemTags {
    private static final ResourceKey<Registry<Item>> ITEM = ResourceKey.registryKey(new ResourceLocation("item"));

    private ItemTags() {}

    public static TagKey<Item> create(ResourceLocation id) {
        return TagKey.m_203882_(ITEM, id);
    }
}
