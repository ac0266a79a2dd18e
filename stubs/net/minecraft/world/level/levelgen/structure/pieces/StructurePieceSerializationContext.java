// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext (host): what saving a piece may consult (nothing here).
package net.minecraft.world.level.levelgen.structure.pieces;

public record StructurePieceSerializationContext() {}
