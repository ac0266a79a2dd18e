// Stand-in for Minecraft 1.20.1 net.minecraft.core.registries.BuiltInRegistries (host): the one shared instance of each registry.
package net.minecraft.core.registries;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    private static final Map<ResourceLocation, Registry<?>> ALL = new HashMap<>();
    /** Registries whose lookup of a missing id gives this entry instead of null, as in the game. */
    private static final Map<String, String> DEFAULTS = Map.of("item", "air", "block", "air", "villager_profession", "none");

    public static final Registry<Item> f_257033_ = registry(new ResourceLocation("item"));
    public static final Registry<VillagerProfession> f_256735_ = registry(new ResourceLocation("villager_profession"));

    /** Stand-in helper: the registry named {@code name} ("minecraft:block", "minecraft:sound_event", ...), created empty on first use. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> Registry<T> registry(ResourceLocation name) {
        return (Registry<T>) ALL.computeIfAbsent(name, n -> {
            String def = "minecraft".equals(n.m_135827_()) ? DEFAULTS.get(n.m_135815_()) : null;
            return new Registry<>(ResourceKey.registryKey(n), def == null ? null : new ResourceLocation(def));
        });
    }
}
