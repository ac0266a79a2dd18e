// Stand-in for Minecraft 1.20.1 net.minecraft.core.RegistryAccess (host): looks registries up by key among the built-in ones.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public class RegistryAccess {
    @SuppressWarnings("unchecked")
    public <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
        return (Registry<E>) BuiltInRegistries.registry(key.m_135782_());
    }
}
