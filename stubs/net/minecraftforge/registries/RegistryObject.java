// Stand-in for Forge 1.20.1 net.minecraftforge.registries.RegistryObject (host): a registry entry, filled when its registry's RegisterEvent fires.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    final ResourceLocation id;
    T value;

    RegistryObject(ResourceLocation id) {
        this.id = id;
    }

    @Override
    public T get() {
        if (value == null) throw new NullPointerException("Registry Object not present: " + id);
        return value;
    }
}
