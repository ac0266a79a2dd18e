// Stand-in for Minecraft 1.20.1 net.minecraft.tags.StructureTags (host): the structure tags the project names.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.Structure;

public final class StructureTags {
    private StructureTags() {}

    public static final TagKey<Structure> f_215889_ = TagKey.m_203882_(Registries.f_256944_, new ResourceLocation("village"));
}
