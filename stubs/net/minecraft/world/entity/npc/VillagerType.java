// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.npc.VillagerType (host): plains; a biome gives the type registered under its own id.
package net.minecraft.world.entity.npc;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

public final class VillagerType {
    private static final ResourceKey<Registry<Biome>> BIOMES = ResourceKey.registryKey(new ResourceLocation("worldgen/biome"));
    /**
     * Only plains is registered, unlike the game's seven types.
     */
    public static final VillagerType f_35821_ = register("plains");

    private final String name;

    private VillagerType(String name) { this.name = name; }

    private static VillagerType register(String id) {
        return registry().register(new ResourceLocation(id), new VillagerType(id));
    }

    private static Registry<VillagerType> registry() { return BuiltInRegistries.registry(Registries.f_257019_.m_135782_()); }

    /**
     * A biome gets a type only when one is registered under the biome's own id, unlike the game,
     * which maps many biomes to each type.
     */
    public static VillagerType m_204073_(Holder<Biome> biome) {
        for (ResourceLocation id : registry().keySet()) {
            if (biome.m_203565_(ResourceKey.m_135785_(BIOMES, id))) return registry().m_7745_(id);
        }
        return f_35821_;
    }

    @Override
    public String toString() { return name; }
}
