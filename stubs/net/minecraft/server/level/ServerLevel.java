// Stand-in for Minecraft 1.20.1 net.minecraft.server.level.ServerLevel (host): a dimension on the server: blocks, entities, scheduled block ticks, chunks, structures, saved data.
package net.minecraft.server.level;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.storage.DimensionDataStorage;

import org.jetbrains.annotations.Nullable;

public class ServerLevel extends Level implements WorldGenLevel {
    private record ScheduledTick(BlockPos pos, Block block) {}

    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final StructureManager structureManager = new StructureManager();
    private final PoiManager poiManager = new PoiManager();
    private final Map<ScheduledTick, Long> scheduledTicks = new LinkedHashMap<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType type) {
        super(dimension, type, false);
        this.server = server;
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    @Override
    public ServerLevel m_6018_() {
        return this;
    }

    @Override
    public long m_7328_() {
        return server.seed();
    }

    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    @Override
    protected boolean isChunkLoaded(int chunkX, int chunkZ) {
        return chunkSource.m_7131_(chunkX, chunkZ) != null;
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    public StructureManager m_215010_() {
        return structureManager;
    }

    @Nullable
    public BlockPos m_215011_(TagKey<Structure> tag, BlockPos from, int radius, boolean skipKnown) {
        // Ignores skipKnown and only searches starts already recorded in this level's structure
        // manager, whereas the game asks the chunk generator, which can also find structures not
        // yet generated.
        return structureManager.nearest(tag, from, radius);
    }

    @Override
    protected void onBlockStateChange(BlockPos pos, BlockState oldState, BlockState newState) {
        // Hands the change to the POI manager at once, whereas the game queues the POI removal and
        // addition as server tasks.
        poiManager.updateBlock(pos, oldState, newState);
    }

    public PoiManager m_8904_() {
        return poiManager;
    }

    @Nullable
    public Entity m_8791_(UUID uuid) {
        for (Entity e : entities()) if (e.m_20148_().equals(uuid)) return e;
        return null;
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        // Builds a new list on each call, whereas the game returns the level's own live player
        // list.
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    public void m_186460_(BlockPos pos, Block block, int delay) {
        scheduledTicks.putIfAbsent(new ScheduledTick(pos.m_7949_(), block), gameTime + delay);
    }

    /** Stand-in helper: one game tick of the level: the clock, the block ticks that are due, then the item entities. */
    public void tick() {
        gameTime++;
        // The day clock always advances here, while the game stops it when the doDaylightCycle
        // rule is off.
        dayTime++;
        List<ScheduledTick> due = new ArrayList<>();
        scheduledTicks.forEach((t, at) -> {
            if (at <= gameTime) due.add(t);
        });
        // Due ticks run in the order they were scheduled, whether or not their chunk is loaded;
        // the game sorts them by due time and priority and only runs those in ticking chunks.
        for (ScheduledTick t : due) {
            scheduledTicks.remove(t);
            BlockState state = m_8055_(t.pos());
            if (state.m_60713_(t.block())) t.block().m_213897_(state, this, t.pos(), m_213780_());
        }
        // Only item entities tick in this stub, whereas the game ticks every entity in ticking
        // chunks.
        for (Entity e : entities()) if (e instanceof ItemEntity item) item.tick();
    }

    // ---- saving ----

    /** Stand-in helper: writes the saved data to {@code folder}/data and the level (clock, blocks with their block entities, structure starts, entities but players) to {@code folder}/level.dat. */
    public void save(Path folder) {
        dataStorage.save(folder.resolve("data"));
        CompoundTag root = new CompoundTag();
        root.m_128356_("GameTime", gameTime);
        root.m_128356_("DayTime", dayTime);
        ListTag blockList = new ListTag();
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            CompoundTag b = new CompoundTag();
            b.m_128405_("X", e.getKey().m_123341_());
            b.m_128405_("Y", e.getKey().m_123342_());
            b.m_128405_("Z", e.getKey().m_123343_());
            b.m_128359_("State", e.getValue().toString());
            BlockEntity be = blockEntities.get(e.getKey());
            if (be != null) b.m_128365_("BlockEntity", be.saveToTag());
            blockList.add(b);
        }
        root.m_128365_("Blocks", blockList);
        ListTag starts = new ListTag();
        StructurePieceSerializationContext context = new StructurePieceSerializationContext();
        for (StructureManager.Placed p : structureManager.starts()) {
            CompoundTag s = new CompoundTag();
            s.m_128359_("Id", p.structure().toString());
            s.m_128405_("ChunkX", p.start().m_163625_().f_45578_);
            s.m_128405_("ChunkZ", p.start().m_163625_().f_45579_);
            ListTag pieces = new ListTag();
            for (StructurePiece piece : p.start().pieces()) pieces.add(piece.save(context));
            s.m_128365_("Children", pieces);
            starts.add(s);
        }
        root.m_128365_("Structures", starts);
        ListTag entityList = new ListTag();
        for (Entity e : entities()) {
            if (e instanceof Player) continue;
            CompoundTag t = e.saveData();
            t.m_128359_("Type", e.m_6095_().toString());
            entityList.add(t);
        }
        root.m_128365_("Entities", entityList);
        try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(folder.resolve("level.dat")))) {
            root.write(out);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /** Stand-in helper: reads into this fresh level what {@link #save} wrote to {@code folder} (block entities load through their own m_142466_). */
    public void load(Path folder) {
        dataStorage.load(folder.resolve("data"));
        Path file = folder.resolve("level.dat");
        if (!Files.exists(file)) return;
        CompoundTag root;
        try (DataInputStream in = new DataInputStream(Files.newInputStream(file))) {
            root = CompoundTag.read(in);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        gameTime = root.m_128454_("GameTime");
        dayTime = root.m_128454_("DayTime");
        ListTag blockList = root.m_128437_("Blocks", 10);
        for (int i = 0; i < blockList.size(); i++) {
            CompoundTag b = blockList.m_128728_(i);
            BlockPos pos = new BlockPos(b.m_128451_("X"), b.m_128451_("Y"), b.m_128451_("Z"));
            restoreBlock(pos, BlockState.parse(b.m_128461_("State")), b.m_128441_("BlockEntity") ? b.m_128469_("BlockEntity") : null);
        }
        ListTag starts = root.m_128437_("Structures", 10);
        StructurePieceSerializationContext context = new StructurePieceSerializationContext();
        var pieceTypes = BuiltInRegistries.<StructurePieceType>registry(new ResourceLocation("worldgen/structure_piece"));
        for (int i = 0; i < starts.size(); i++) {
            CompoundTag s = starts.m_128728_(i);
            ListTag pieceList = s.m_128437_("Children", 10);
            List<StructurePiece> pieces = new ArrayList<>();
            for (int j = 0; j < pieceList.size(); j++) {
                CompoundTag p = pieceList.m_128728_(j);
                StructurePieceType type = pieceTypes.m_7745_(ResourceLocation.m_135820_(p.m_128461_("id")));
                if (type != null) pieces.add(type.load(context, p));
            }
            structureManager.addStart(new ResourceLocation(s.m_128461_("Id")),
                    new StructureStart(new ChunkPos(s.m_128451_("ChunkX"), s.m_128451_("ChunkZ")), pieces));
        }
        ListTag entityList = root.m_128437_("Entities", 10);
        for (int i = 0; i < entityList.size(); i++) {
            CompoundTag t = entityList.m_128728_(i);
            EntityType<?> type = EntityType.byId(t.m_128461_("Type"));
            Entity e = type == null ? null : type.m_20615_(this);
            if (e == null) continue;
            e.loadData(t);
            m_7967_(e);
        }
    }
}
