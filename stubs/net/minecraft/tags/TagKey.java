// Stand-in for Minecraft 1.20.1 net.minecraft.tags.TagKey (host): a named tag whose members come from data/<ns>/tags/<folder>/<path>.json on the classpath.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class TagKey<T> {
    private static final Map<List<Object>, TagKey<?>> INTERNED = new ConcurrentHashMap<>();
    private static final Map<String, String> PLURAL_FOLDERS = Map.of("block", "blocks", "entity_type", "entity_types",
            "fluid", "fluids", "game_event", "game_events", "item", "items");

    private final ResourceKey<? extends Registry<T>> registry;
    private final ResourceLocation location;
    private volatile Set<ResourceLocation> members;

    private TagKey(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    @SuppressWarnings("unchecked")
    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return (TagKey<T>) INTERNED.computeIfAbsent(List.of(registry, location), k -> new TagKey<>(registry, location));
    }

    public ResourceLocation f_203868_() {
        return location;
    }

    /** Stand-in helper: whether the entry {@code id} is in this tag (nested "#tags" resolved; read once from the classpath). */
    public boolean contains(ResourceLocation id) {
        Set<ResourceLocation> m = members;
        if (m == null) members = m = Collections.unmodifiableSet(resolve(location, new HashSet<>()));
        return m.contains(id);
    }

    private Set<ResourceLocation> resolve(ResourceLocation tag, Set<ResourceLocation> visiting) {
        Set<ResourceLocation> out = new LinkedHashSet<>();
        if (!visiting.add(tag)) return out;
        ResourceLocation reg = registry.m_135782_();
        String folder = "minecraft".equals(reg.m_135827_()) ? PLURAL_FOLDERS.getOrDefault(reg.m_135815_(), reg.m_135815_())
                : reg.m_135827_() + "/" + reg.m_135815_();
        String path = "data/" + tag.m_135827_() + "/tags/" + folder + "/" + tag.m_135815_() + ".json";
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            // Only tag files on the classpath are read here, and only once; the game builds tags
            // from all loaded datapacks, including world ones, and rebuilds them on reload.
            Enumeration<URL> files = (loader != null ? loader : TagKey.class.getClassLoader()).getResources(path);
            while (files.hasMoreElements()) {
                JsonObject json;
                try (Reader r = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    json = JsonParser.parseReader(r).getAsJsonObject();
                }
                if (json.has("replace") && json.get("replace").getAsBoolean()) out.clear();
                for (JsonElement e : json.getAsJsonArray("values")) {
                    // Ids are added whether or not they exist, and an object entry's required flag
                    // is ignored; the game drops a missing optional id and fails the whole tag on
                    // a missing required one.
                    String entry = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
                    if (entry.startsWith("#")) out.addAll(resolve(new ResourceLocation(entry.substring(1)), visiting));
                    else out.add(new ResourceLocation(entry));
                }
            }
        } catch (java.io.IOException e) {
            throw new UncheckedIOException(e);
        }
        return out;
    }

    @Override
    public String toString() {
        return "TagKey[" + registry.m_135782_() + " / " + location + "]";
    }
}
