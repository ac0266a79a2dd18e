// Stand-in for Minecraft 1.20.1 net.minecraft.server.ServerAdvancementManager (host): knows an advancement when data/<ns>/advancements/<path>.json is on the classpath.
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, Optional<Advancement>> loaded = new HashMap<>();

    @Nullable
    public Advancement m_136041_(ResourceLocation id) {
        // Reads the JSON lazily on the first lookup and keeps only the criterion names, whereas
        // the game builds every advancement from data packs at reload, with parent, display,
        // rewards and requirements.
        return loaded.computeIfAbsent(id, ServerAdvancementManager::read).orElse(null);
    }

    private static Optional<Advancement> read(ResourceLocation id) {
        String path = "data/" + id.m_135827_() + "/advancements/" + id.m_135815_() + ".json";
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try (InputStream in = (loader != null ? loader : ServerAdvancementManager.class.getClassLoader()).getResourceAsStream(path)) {
            if (in == null) return Optional.empty();
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            return Optional.of(new Advancement(id, json.getAsJsonObject("criteria").keySet()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
