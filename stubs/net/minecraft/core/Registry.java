// Stand-in for Minecraft 1.20.1 net.minecraft.core.Registry (host): an id <-> value store; Forge's registries write into the same instances.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

import org.jetbrains.annotations.Nullable;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    @Nullable
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, Ref<T>> byId = new LinkedHashMap<>();
    private final Map<T, Ref<T>> byValue = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key, @Nullable ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    private record Ref<T>(ResourceKey<T> key, T value) implements Holder<T> {
        @Override
        public T m_203334_() {
            return value;
        }

        @Override
        public boolean m_203565_(ResourceKey<T> other) {
            return key == other;
        }
    }

    /** Stand-in helper: adds {@code value} under {@code id} (Forge's DeferredRegister and the vanilla constants call this). */
    public synchronized <V extends T> V register(ResourceLocation id, V value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key.m_135782_());
        Ref<T> ref = new Ref<>(ResourceKey.m_135785_(key, id), value);
        byId.put(id, ref);
        byValue.put(value, ref);
        return value;
    }

    public T m_7745_(@Nullable ResourceLocation id) {
        Ref<T> ref = id == null ? null : byId.get(id);
        if (ref == null && defaultId != null) ref = byId.get(defaultId);
        return ref == null ? null : ref.value;
    }

    public Optional<T> m_6612_(@Nullable ResourceLocation id) {
        Ref<T> ref = id == null ? null : byId.get(id);
        return ref == null ? Optional.empty() : Optional.of(ref.value);
    }

    /** Stand-in helper: the id of {@code value}, or null when it is not registered. */
    @Nullable
    public ResourceLocation getKey(T value) {
        Ref<T> ref = byValue.get(value);
        return ref == null ? null : ref.key.m_135782_();
    }

    /** Stand-in helper: whether {@code id} is registered. */
    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    /** Stand-in helper: the registered ids, in registration order. */
    public Set<ResourceLocation> keySet() {
        return byId.keySet();
    }

    /** Stand-in helper: the holder of a registered value (its key and value), or null. */
    @Nullable
    public Holder<T> holder(T value) {
        return byValue.get(value);
    }

    public Iterable<Holder<T>> m_206058_(TagKey<T> tag) {
        List<Holder<T>> out = new ArrayList<>();
        for (Ref<T> ref : byId.values()) {
            if (tag.contains(ref.key.m_135782_())) out.add(ref);
        }
        return out;
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().stream().map(Ref::value).iterator();
    }
}
