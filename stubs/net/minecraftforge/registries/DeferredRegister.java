// Stand-in for Forge 1.20.1 net.minecraftforge.registries.DeferredRegister (host): entries made and registered when their registry's RegisterEvent fires.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
    /** Every registry that some DeferredRegister fills, in first-use order. */
    static final Set<ResourceKey<?>> KEYS = new LinkedHashSet<>();

    private final ResourceKey<? extends Registry<T>> key;
    private final String modid;
    private final Map<RegistryObject<T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean registered;

    private DeferredRegister(ResourceKey<? extends Registry<T>> key, String modid) {
        this.key = key;
        this.modid = modid;
        KEYS.add(key);
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) {
        return new DeferredRegister<>(registry.key, modid);
    }

    public static <B> DeferredRegister<B> create(ResourceKey<? extends Registry<B>> key, String modid) {
        return new DeferredRegister<>(key, modid);
    }

    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> sup) {
        if (registered) throw new IllegalStateException("cannot add " + name + " after " + key.m_135782_() + " was registered");
        RegistryObject<I> entry = new RegistryObject<>(new ResourceLocation(modid, name));
        entries.put((RegistryObject<T>) entry, sup);
        return entry;
    }

    /**
     * Hooking to a second bus is not refused here, unlike Forge, which throws
     * IllegalStateException.
     */
    public void register(IEventBus bus) {
        bus.addListener(this::addEntries);
    }

    private void addEntries(RegisterEvent event) {
        if (event.getRegistryKey() != key) return;
        registered = true;
        Registry<T> registry = BuiltInRegistries.registry(key.m_135782_());
        entries.forEach((entry, sup) -> entry.value = registry.register(entry.id, sup.get()));
    }
}
