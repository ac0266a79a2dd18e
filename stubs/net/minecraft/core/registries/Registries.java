// Stand-in for Minecraft 1.20.1 net.minecraft.core.registries.Registries (host): the keys of the registries the project names.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

/**
 * Only seven registry keys are defined here, whereas the game's class declares a key for every
 * built-in and data-driven registry.
 */
public final class Registries {
    private Registries() {}

    public static final ResourceKey<Registry<Level>> f_256858_ = key("dimension");
    public static final ResourceKey<Registry<CreativeModeTab>> f_279569_ = key("creative_mode_tab");
    public static final ResourceKey<Registry<VillagerType>> f_257019_ = key("villager_type");
    public static final ResourceKey<Registry<PoiType>> f_256805_ = key("point_of_interest_type");
    public static final ResourceKey<Registry<Structure>> f_256944_ = key("worldgen/structure");
    public static final ResourceKey<Registry<StructureType<?>>> f_256938_ = key("worldgen/structure_type");
    public static final ResourceKey<Registry<StructurePieceType>> f_256786_ = key("worldgen/structure_piece");

    private static <T> ResourceKey<Registry<T>> key(String name) {
        return ResourceKey.registryKey(new ResourceLocation(name));
    }
}
