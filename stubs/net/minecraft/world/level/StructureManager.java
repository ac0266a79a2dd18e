// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.StructureManager (host): the structure starts of one level, by structure id.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

import org.jetbrains.annotations.Nullable;

public class StructureManager {
    /** Stand-in record: a start of the structure with this data id (e.g. hyperdrive:relay, minecraft:village_plains). */
    public record Placed(ResourceLocation structure, StructureStart start) {}

    private final List<Placed> starts = new ArrayList<>();

    /** Stand-in helper: records a start (the launcher places structures; there is no world generator). */
    public void addStart(ResourceLocation structure, StructureStart start) {
        if (start.m_73603_()) starts.add(new Placed(structure, start));
    }

    /** Stand-in helper: every recorded start. */
    public List<Placed> starts() {
        return starts;
    }

    public StructureStart m_220491_(BlockPos pos, TagKey<Structure> tag) {
        for (Placed p : starts) {
            if (!tag.contains(p.structure()) || !p.start().m_73601_().m_71051_(pos)) continue;
            for (StructurePiece piece : p.start().pieces()) {
                if (piece.boundingBox().m_71051_(pos)) return p.start();
            }
        }
        return StructureStart.INVALID;
    }

    /** Stand-in helper (findNearestMapStructure): the nearest start in the tag within {@code radius} chunks, as the corner of its start chunk (y 0), or null. */
    @Nullable
    public BlockPos nearest(TagKey<Structure> tag, BlockPos from, int radius) {
        BlockPos best = null;
        long bestDist = Long.MAX_VALUE;
        for (Placed p : starts) {
            if (!tag.contains(p.structure())) continue;
            ChunkPos c = p.start().m_163625_();
            if (Math.max(Math.abs(c.f_45578_ - (from.m_123341_() >> 4)), Math.abs(c.f_45579_ - (from.m_123343_() >> 4))) > radius) continue;
            long dx = c.m_45604_() - from.m_123341_(), dz = c.m_45605_() - from.m_123343_();
            if (dx * dx + dz * dz < bestDist) {
                bestDist = dx * dx + dz * dz;
                best = new BlockPos(c.m_45604_(), 0, c.m_45605_());
            }
        }
        return best;
    }
}
