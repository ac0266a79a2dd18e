// Stand-in for Minecraft 1.20.1 net.minecraft.resources.ResourceKey (host): an interned (registry, id) pair, so keys compare with ==.
package net.minecraft.resources;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;

public final class ResourceKey<T> {
    private static final Map<List<ResourceLocation>, ResourceKey<?>> INTERNED = new ConcurrentHashMap<>();
    private static final ResourceLocation ROOT = new ResourceLocation("root");

    private final ResourceLocation registry;
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    public static <T> ResourceKey<T> m_135785_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return intern(registry.location, location);
    }

    /** Stand-in helper: the key of the registry named {@code name} (e.g. "minecraft:item"). */
    public static <T> ResourceKey<Registry<T>> registryKey(ResourceLocation name) {
        return intern(ROOT, name);
    }

    @SuppressWarnings("unchecked")
    private static <T> ResourceKey<T> intern(ResourceLocation registry, ResourceLocation location) {
        return (ResourceKey<T>) INTERNED.computeIfAbsent(List.of(registry, location), k -> new ResourceKey<>(registry, location));
    }

    public ResourceLocation m_135782_() {
        return location;
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + location + "]";
    }
}
