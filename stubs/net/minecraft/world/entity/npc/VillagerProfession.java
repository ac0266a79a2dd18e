// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.npc.VillagerProfession (host): none plus the vanilla professions the project names by id.
package net.minecraft.world.entity.npc;

import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

public record VillagerProfession(String name, Predicate<Holder<PoiType>> heldJobSite, Predicate<Holder<PoiType>> acquirableJobSite,
                                 ImmutableSet<Item> requestedItems, ImmutableSet<Block> secondaryPoi, @Nullable SoundEvent workSound) {
    public static final VillagerProfession f_35585_ = register("none");

    static {
        // Only none and these seven professions are registered, unlike the game, which also
        // registers butcher, fisherman, fletcher, leatherworker, mason, nitwit and shepherd.
        for (String id : List.of("armorer", "cartographer", "cleric", "farmer", "librarian", "toolsmith", "weaponsmith")) register(id);
    }

    private static VillagerProfession register(String id) {
        // Every profession here rejects all job sites and has no requested items, no secondary
        // points of interest and no work sound, unlike the game's working professions.
        return BuiltInRegistries.f_256735_.register(new ResourceLocation(id),
                new VillagerProfession(id, h -> false, h -> false, ImmutableSet.of(), ImmutableSet.of(), null));
    }

    @Override
    public String toString() { return name; }
}
