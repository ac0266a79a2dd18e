// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder (host): collects the pieces of a structure start.
package net.minecraft.world.level.levelgen.structure.pieces;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.levelgen.structure.StructurePiece;

public class StructurePiecesBuilder {
    private final List<StructurePiece> pieces = new ArrayList<>();

    public void m_142679_(StructurePiece piece) {
        pieces.add(piece);
    }

    /** Stand-in helper: the pieces added so far. */
    public List<StructurePiece> pieces() {
        return pieces;
    }
}
