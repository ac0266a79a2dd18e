// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.ai.village.poi.PoiTypes (host): the meeting point (the bell's states) and lookup of a state's POI type.
package net.minecraft.world.entity.ai.village.poi;

import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class PoiTypes {
    public static final ResourceKey<PoiType> f_218061_ = ResourceKey.m_135785_(Registries.f_256805_, new ResourceLocation("meeting"));

    static {
        registry().register(f_218061_.m_135782_(), new PoiType(Set.copyOf(Blocks.BELL.m_49965_().m_61056_()), 32, 6));
    }

    private PoiTypes() {}

    private static Registry<PoiType> registry() { return BuiltInRegistries.registry(Registries.f_256805_.m_135782_()); }

    /** The registered POI type whose block states include {@code state}. */
    public static Optional<Holder<PoiType>> forState(BlockState state) {
        for (PoiType type : registry()) {
            if (type.matchingStates().contains(state)) return Optional.ofNullable(registry().holder(type));
        }
        return Optional.empty();
    }

    /** The holder of a registered POI type, by id (e.g. minecraft:meeting). */
    public static Optional<Holder<PoiType>> byId(ResourceLocation id) {
        return registry().m_6612_(id).map(type -> registry().holder(type));
    }
}
