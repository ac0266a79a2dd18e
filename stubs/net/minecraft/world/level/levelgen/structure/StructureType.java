// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.levelgen.structure.StructureType (host): a kind of structure, known by the codec of its data.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;

public interface StructureType<S extends Structure> {
    Codec<S> codec();
}
