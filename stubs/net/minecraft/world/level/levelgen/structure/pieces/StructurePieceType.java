// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType (host): rebuilds a saved structure piece from its tag.
package net.minecraft.world.level.levelgen.structure.pieces;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

public interface StructurePieceType {
    /** Stand-in name of the game's load: the piece saved in {@code tag}. */
    StructurePiece load(StructurePieceSerializationContext context, CompoundTag tag);

    interface ContextlessType extends StructurePieceType {
        StructurePiece load(CompoundTag tag);

        @Override
        default StructurePiece load(StructurePieceSerializationContext context, CompoundTag tag) {
            return load(tag);
        }
    }
}
