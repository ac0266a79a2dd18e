// Stand-in for Forge 1.20.1 net.minecraftforge.registries.IForgeRegistry (host): Forge's view of one game registry, the same instance BuiltInRegistries holds.
package net.minecraftforge.registries;

import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class IForgeRegistry<V> {
    final ResourceKey<Registry<V>> key;
    private final Registry<V> registry;

    IForgeRegistry(String name) {
        ResourceLocation id = new ResourceLocation(name);
        this.key = ResourceKey.registryKey(id);
        this.registry = BuiltInRegistries.registry(id);
    }

    public ResourceLocation getKey(V value) {
        return registry.getKey(value);
    }

    /** Reads and writes an entry as its id. */
    public Codec<V> getCodec() {
        return Codec.of(json -> {
            ResourceLocation id = new ResourceLocation(json.getAsString());
            return registry.m_6612_(id).orElseThrow(() -> new IllegalArgumentException("unknown " + key.m_135782_() + " " + id));
        }, value -> new JsonPrimitive(String.valueOf(registry.getKey(value))));
    }
}
