// Stand-in for Forge 1.20.1 net.minecraftforge.common.loot.LootModifierManager (host): reads the global loot modifiers from data and runs them over each rolled loot table.
package net.minecraftforge.common.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraftforge.registries.ForgeRegistries;

public final class LootModifierManager {
    private static List<IGlobalLootModifier> modifiers;

    private LootModifierManager() {}

    /** Stand-in helper (ForgeHooks.modifyLoot): runs every global loot modifier, in listed order, over a roll's items. */
    public static synchronized ObjectArrayList<ItemStack> modifyLoot(ObjectArrayList<ItemStack> loot, LootContext context) {
        // Loaded once, on first use, and never reloaded, unlike Forge, which rereads the modifiers
        // on each data reload.
        if (modifiers == null) modifiers = load();
        for (IGlobalLootModifier m : modifiers) loot = m.apply(loot, context);
        return loot;
    }

    /** The entries of every data/forge/loot_modifiers/global_loot_modifiers.json ("replace" drops earlier ones), each decoded from the last data/<ns>/loot_modifiers/<path>.json by the codec its "type" names. */
    private static List<IGlobalLootModifier> load() {
        Set<ResourceLocation> ids = new LinkedHashSet<>();
        for (JsonElement list : read("data/forge/loot_modifiers/global_loot_modifiers.json")) {
            if (list.getAsJsonObject().has("replace") && list.getAsJsonObject().get("replace").getAsBoolean()) ids.clear();
            for (JsonElement e : list.getAsJsonObject().getAsJsonArray("entries")) ids.add(new ResourceLocation(e.getAsString()));
        }
        Registry<Codec<? extends IGlobalLootModifier>> codecs =
                BuiltInRegistries.registry(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS.m_135782_());
        List<IGlobalLootModifier> out = new ArrayList<>();
        for (ResourceLocation id : ids) {
            List<JsonElement> files = read("data/" + id.m_135827_() + "/loot_modifiers/" + id.m_135815_() + ".json");
            if (files.isEmpty()) throw new IllegalArgumentException("no data for loot modifier " + id);
            JsonObject json = files.get(files.size() - 1).getAsJsonObject();
            ResourceLocation type = new ResourceLocation(json.get("type").getAsString());
            out.add(codecs.m_6612_(type)
                    .orElseThrow(() -> new IllegalArgumentException("unknown loot modifier type " + type + " in " + id)).decode(json));
        }
        return out;
    }

    /**
     * Reads every copy of the path found on the classpath, rather than the server's data packs as
     * Forge does.
     */
    private static List<JsonElement> read(String path) {
        List<JsonElement> out = new ArrayList<>();
        try {
            Enumeration<URL> files = LootModifierManager.class.getClassLoader().getResources(path);
            while (files.hasMoreElements()) {
                try (Reader r = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    out.add(JsonParser.parseReader(r));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out;
    }
}
