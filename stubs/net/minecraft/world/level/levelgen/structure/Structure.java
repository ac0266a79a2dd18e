// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.levelgen.structure.Structure (host): a structure that finds where it starts and lays out its pieces.
package net.minecraft.world.level.levelgen.structure;

import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

public abstract class Structure {
    private static final MapCodec<StructureSettings> SETTINGS = Codec.<StructureSettings>of(
            json -> new StructureSettings(json.getAsString()), s -> new JsonPrimitive(s.step()))
            .optionalFieldOf("step", new StructureSettings("surface_structures"));

    private final StructureSettings settings;

    protected Structure(StructureSettings settings) {
        this.settings = settings;
    }

    public static <S extends Structure> RecordCodecBuilder<S, StructureSettings> m_226567_(RecordCodecBuilder.Instance<S> instance) {
        return SETTINGS.forGetter(s -> ((Structure) s).settings);
    }

    public abstract Optional<GenerationStub> m_214086_(GenerationContext context);

    public abstract StructureType<?> m_213658_();

    /** Stand-in helper: the start this structure makes in the context's chunk, or StructureStart.INVALID (what world generation does per chunk). */
    public StructureStart generate(GenerationContext context) {
        Optional<GenerationStub> stub = m_214086_(context);
        if (stub.isEmpty()) return StructureStart.INVALID;
        StructurePiecesBuilder builder = new StructurePiecesBuilder();
        stub.get().generator().accept(builder);
        return builder.pieces().isEmpty() ? StructureStart.INVALID : new StructureStart(context.f_226628_(), builder.pieces());
    }

    /** The settings shared by all structures; the stand-in keeps only the generation step ("step" in the data). */
    public record StructureSettings(String step) {}

    /** What a structure is asked to start in: generator, its random state, the chunk, and the height range. */
    public record GenerationContext(ChunkGenerator f_226622_, RandomState f_226624_, ChunkPos f_226628_, LevelHeightAccessor f_226629_) {}

    /** Where a start was found, and how its pieces are laid out. */
    public record GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {}
}
