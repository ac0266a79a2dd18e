// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.levelgen.structure.StructurePiece (host): one part of a structure; its postProcess writes blocks chunk by chunk.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public abstract class StructurePiece {
    /**
     * The box is kept as six separate int keys; the game keeps it as one "BB" int array and also
     * saves an "O" orientation, which this stub neither writes nor reads.
     */
    private static final String[] BB = {"BBMinX", "BBMinY", "BBMinZ", "BBMaxX", "BBMaxY", "BBMaxZ"};
    private final StructurePieceType type;
    private final int genDepth;
    protected BoundingBox f_73383_;

    protected StructurePiece(StructurePieceType type, int genDepth, BoundingBox box) {
        this.type = type;
        this.genDepth = genDepth;
        this.f_73383_ = box;
    }

    public StructurePiece(StructurePieceType type, CompoundTag tag) {
        this(type, tag.m_128451_("GD"), new BoundingBox(tag.m_128451_(BB[0]), tag.m_128451_(BB[1]), tag.m_128451_(BB[2]),
                tag.m_128451_(BB[3]), tag.m_128451_(BB[4]), tag.m_128451_(BB[5])));
    }

    protected abstract void m_183620_(StructurePieceSerializationContext context, CompoundTag tag);

    public abstract void m_213694_(WorldGenLevel level, StructureManager manager, ChunkGenerator generator,
            RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pos);

    /** Stand-in helper: the piece's box. */
    public BoundingBox boundingBox() {
        return f_73383_;
    }

    /** Stand-in helper: the piece as the game saves it (type id, box, depth, then its own data). */
    public CompoundTag save(StructurePieceSerializationContext context) {
        CompoundTag tag = new CompoundTag();
        ResourceLocation id = BuiltInRegistries.<StructurePieceType>registry(new ResourceLocation("worldgen/structure_piece")).getKey(type);
        tag.m_128359_("id", String.valueOf(id));
        int[] box = f_73383_.toArray();
        for (int i = 0; i < 6; i++) tag.m_128405_(BB[i], box[i]);
        tag.m_128405_("GD", genDepth);
        m_183620_(context, tag);
        return tag;
    }
}
