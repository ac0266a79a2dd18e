/*
 * Decides where a relay structure starts and places a single RelayPiece there. The codec reads the
 * shared structure settings plus an optional "on_surface" flag. When the flag is false the piece
 * goes at the fixed RelayPiece.NETHER_FLOOR_Y height. When it is true, the height comes from the
 * terrain and the start is dropped if RelayPiece.buildable rejects it.
 */
package com.talvelix.hyperdrive.worldgen;

import com.talvelix.hyperdrive.init.StructureInit;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

public class RelayStructure extends Structure {
    /**
     * When the "on_surface" key is absent this defaults to false.
     */
    private final boolean onSurface;
    public static final Codec<RelayStructure> CODEC = RecordCodecBuilder.<RelayStructure>create(instance ->
            instance.group(
                    RelayStructure.m_226567_(instance),
                    Codec.BOOL.optionalFieldOf("on_surface", false).forGetter(structure -> structure.onSurface)
            ).apply(instance, RelayStructure::new)
    );

    public RelayStructure(StructureSettings settings, boolean onSurface) {
        super(settings);
        this.onSurface = onSurface;
    }

    @Override
    public Optional<GenerationStub> m_214086_(GenerationContext context) {
        int x = context.f_226628_().m_45604_();
        int z = context.f_226628_().m_45605_();
        // This is the fixed default height, and on this path it is never checked with
        // RelayPiece.buildable.
        int y = RelayPiece.NETHER_FLOOR_Y;

        if (onSurface) {
            // Replaces the fixed height with the WORLD_SURFACE_WG heightmap value sampled at this
            // x/z column.
            y = context.f_226622_().m_214096_(x, z, Heightmap.Types.WORLD_SURFACE_WG,
                    context.f_226629_(), context.f_226624_());
            // An empty Optional means no structure starts here, so an unusable surface height
            // cancels the start instead of moving it.
            if (!RelayPiece.buildable(y)) {
                return Optional.empty();
            }
        }

        BlockPos topLeft = new BlockPos(x, y, z);
        // The piece is anchored at the same position the stub reports.
        return Optional.of(new GenerationStub(topLeft, structurePiecesBuilder -> {
            structurePiecesBuilder.m_142679_(new RelayPiece(topLeft));
        }));
    }

    @Override
    public StructureType<?> m_213658_() {
        return StructureInit.NETHER_RELAY.get();
    }
}
