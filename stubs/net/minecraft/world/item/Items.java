// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.Items (host): the vanilla items the project names, registered under their vanilla ids.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Items {
    public static final Item f_41852_ = register("air", new Item.Properties());
    public static final Item f_42584_ = register("ender_pearl", new Item.Properties().m_41487_(16));
    public static final Item f_42616_ = register("emerald", new Item.Properties());

    private static Item register(String id, Item.Properties properties) {
        return BuiltInRegistries.f_257033_.register(new ResourceLocation(id), new Item(properties));
    }
}
