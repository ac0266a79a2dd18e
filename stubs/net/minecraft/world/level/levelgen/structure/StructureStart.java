// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.levelgen.structure.StructureStart (host): a placed structure: its start chunk and pieces.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class StructureStart {
    /** Stand-in constant: the start with no pieces, which lookups answer when nothing is there. */
    public static final StructureStart INVALID = new StructureStart(new ChunkPos(0, 0), List.of());

    private final ChunkPos chunkPos;
    private final List<StructurePiece> pieces;

    public StructureStart(ChunkPos chunkPos, List<StructurePiece> pieces) {
        this.chunkPos = chunkPos;
        this.pieces = List.copyOf(pieces);
    }

    public boolean m_73603_() {
        return !pieces.isEmpty();
    }

    public BoundingBox m_73601_() {
        BoundingBox box = pieces.get(0).boundingBox();
        for (StructurePiece p : pieces) box = box.encapsulate(p.boundingBox());
        return box;
    }

    public ChunkPos m_163625_() {
        return chunkPos;
    }

    /** Stand-in helper: the pieces. */
    public List<StructurePiece> pieces() {
        return pieces;
    }

    /** Stand-in helper: runs every piece's postProcess for each chunk the start covers, as chunk generation would. */
    public void place(WorldGenLevel level, StructureManager manager, ChunkGenerator generator, RandomSource random) {
        if (!m_73603_()) return;
        BoundingBox all = m_73601_();
        for (int cx = all.m_162395_() >> 4; cx <= all.m_162399_() >> 4; cx++) {
            for (int cz = all.m_162398_() >> 4; cz <= all.m_162401_() >> 4; cz++) {
                ChunkPos chunk = new ChunkPos(cx, cz);
                BoundingBox chunkBox = new BoundingBox(chunk.m_45604_(), level.m_141937_(), chunk.m_45605_(),
                        chunk.m_45604_() + 15, level.m_151558_() - 1, chunk.m_45605_() + 15);
                for (StructurePiece piece : pieces) {
                    if (piece.boundingBox().intersects(chunkBox)) {
                        piece.m_213694_(level, manager, generator, random, chunkBox, chunk, new BlockPos(chunk.m_45604_(), 0, chunk.m_45605_()));
                    }
                }
            }
        }
    }
}
