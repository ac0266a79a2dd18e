// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.Level (host): keeps the blocks (absent = air), block entities and entities of one dimension.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;
import org.valkyrienskies.core.api.ships.Ship;
import org.valkyrienskies.mod.api.ValkyrienSkies;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_nether"));
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_end"));

    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final RandomSource random = new RandomSource();
    private final WorldBorder border = new WorldBorder();
    private final RegistryAccess registryAccess = new RegistryAccess();
    protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Set<BlockPos> lightSources = new HashSet<>();
    private final List<Entity> entities = new ArrayList<>();
    protected long gameTime;
    protected long dayTime;
    private float rainLevel;
    private float thunderLevel;
    private Difficulty difficulty = Difficulty.NORMAL;

    protected Level(ResourceKey<Level> dimension, DimensionType dimensionType, boolean clientSide) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.f_46443_ = clientSide;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    @Override
    public DimensionType m_6042_() {
        return dimensionType;
    }

    @Override
    public boolean m_5776_() {
        return f_46443_;
    }

    @Override
    public int m_141937_() {
        return dimensionType.minY();
    }

    @Override
    public int m_143344_() {
        return dimensionType.height();
    }

    @Override
    public RandomSource m_213780_() {
        return random;
    }

    @Override
    @Nullable
    public MinecraftServer m_7654_() {
        return null;
    }

    public RegistryAccess m_9598_() {
        return registryAccess;
    }

    public WorldBorder m_6857_() {
        return border;
    }

    public long m_46467_() {
        return gameTime;
    }

    public long m_46468_() {
        return dayTime;
    }

    public float m_46722_(float partialTick) {
        return rainLevel;
    }

    public void m_46734_(float level) {
        this.rainLevel = level;
    }

    public float m_46661_(float partialTick) {
        return thunderLevel;
    }

    public void m_46707_(float level) {
        this.thunderLevel = level;
    }

    public Difficulty m_46791_() {
        return difficulty;
    }

    @Override
    public DifficultyInstance m_6436_(BlockPos pos) {
        return new DifficultyInstance(difficulty, dayTime, 0L, 1.0f);
    }

    public Holder<Biome> m_204166_(BlockPos pos) {
        Registry<Biome> biomes = BuiltInRegistries.registry(new ResourceLocation("worldgen/biome"));
        ResourceLocation id = new ResourceLocation(dimension == f_46429_ ? "nether_wastes" : dimension == f_46430_ ? "the_end" : "plains");
        synchronized (biomes) {
            if (!biomes.containsKey(id)) biomes.register(id, new Biome());
        }
        return biomes.holder(biomes.m_7745_(id));
    }

    // ---- blocks ----

    private boolean outside(BlockPos pos) {
        return pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_();
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state == null ? Blocks.f_50016_.m_49966_() : state;
    }

    @Override
    public FluidState m_6425_(BlockPos pos) {
        return FluidState.EMPTY;
    }

    @Override
    @Nullable
    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos);
    }

    @Override
    public boolean m_46749_(BlockPos pos) {
        return !outside(pos) && isChunkLoaded(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    /** Whether the chunk is loaded; the client holds what it is shown, the server level asks its chunk cache. */
    protected boolean isChunkLoaded(int chunkX, int chunkZ) {
        return true;
    }

    /**
     * Places {@code state} as the game does: the old block's onRemove, the new block's onPlace (both on the
     * server only), the block entity made by an EntityBlock, and, unless flag 16 is set, the shape updates of
     * the six neighbours. Returns false when nothing changed.
     */
    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (outside(pos)) return false;
        pos = pos.m_7949_();
        BlockState old = m_8055_(pos);
        if (old == state) return false;
        if (state.m_60795_()) blocks.remove(pos); else blocks.put(pos, state);
        if (state.lightEmission() > 0) lightSources.add(pos); else lightSources.remove(pos);
        onBlockStateChange(pos, old, state);
        boolean moving = (flags & 64) != 0;
        if (!f_46443_) old.m_60734_().m_6810_(old, this, pos, state, moving);
        else if (!old.m_60713_(state.m_60734_())) removeBlockEntity(pos);
        if (!f_46443_) state.m_60734_().m_6807_(state, this, pos, old, moving);
        if (m_8055_(pos) == state && state.m_60734_() instanceof EntityBlock entityBlock) {
            BlockEntity be = blockEntities.get(pos);
            if (be == null) {
                be = entityBlock.m_142194_(pos, state);
                if (be != null) {
                    be.setLevel(this);
                    blockEntities.put(pos, be);
                    be.onLoad();
                }
            } else {
                be.setBlockState(state);
            }
        }
        if ((flags & 16) == 0) {
            for (Direction dir : Direction.values()) {
                BlockPos next = pos.m_121945_(dir);
                BlockState neighbour = m_8055_(next);
                if (neighbour.m_60795_()) continue;
                BlockState updated = neighbour.m_60734_().m_7417_(neighbour, dir.m_122424_(), m_8055_(pos), this, next, pos);
                if (updated != neighbour) m_7731_(next, updated, flags & ~1);
            }
        }
        return true;
    }

    public boolean m_46597_(BlockPos pos, BlockState state) {
        return m_7731_(pos, state, 3);
    }

    public boolean m_7471_(BlockPos pos, boolean isMoving) {
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3 | (isMoving ? 64 : 0));
    }

    /** What else keeps track of block states (the server level's points of interest). */
    protected void onBlockStateChange(BlockPos pos, BlockState oldState, BlockState newState) {}

    /** Stand-in helper: every block entity of the level, by position (read only). */
    public Map<BlockPos, BlockEntity> allBlockEntities() {
        return Collections.unmodifiableMap(blockEntities);
    }

    /** Puts a block back as it was saved (no onPlace, no updates): its block entity is made and loaded from {@code saved}. */
    protected void restoreBlock(BlockPos pos, BlockState state, @Nullable CompoundTag saved) {
        onBlockStateChange(pos, m_8055_(pos), state);
        blocks.put(pos, state);
        if (state.lightEmission() > 0) lightSources.add(pos); else lightSources.remove(pos);
        if (state.m_60734_() instanceof EntityBlock entityBlock) {
            BlockEntity be = entityBlock.m_142194_(pos, state);
            if (be == null) return;
            be.setLevel(this);
            blockEntities.put(pos, be);
            if (saved != null) be.m_142466_(saved);
            be.onLoad();
        }
    }

    /** Stand-in helper (for the Valkyrien Skies stand-in): moves a block and its block entity's data to {@code dest} in {@code to}, raw: no onRemove, onPlace or updates. */
    public void moveBlockRaw(BlockPos from, Level to, BlockPos dest) {
        from = from.m_7949_();
        dest = dest.m_7949_();
        BlockState state = blocks.remove(from);
        lightSources.remove(from);
        BlockEntity be = blockEntities.remove(from);
        CompoundTag saved = be == null ? null : be.saveToTag();
        if (be != null) be.m_7651_();
        if (state == null) return;
        onBlockStateChange(from, state, Blocks.f_50016_.m_49966_());
        if (to.outside(dest)) return;
        to.removeBlockEntity(dest);
        to.restoreBlock(dest, state, saved);
    }

    /** Stand-in helper: drops the block entity at {@code pos} (BlockBehaviour's onRemove calls it when the block goes). */
    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.m_7651_();
    }

    /** The stand-in sends no block update packets to clients. */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    public BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.m_123341_(), surface(pos.m_123341_(), pos.m_123343_()), pos.m_123343_());
    }

    /** Stand-in helper: one above the highest non-air block of the column, or the bottom of the world. */
    public int surface(int x, int z) {
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int y = m_151558_() - 1; y >= m_141937_(); y--) {
            if (!m_8055_(at.m_122178_(x, y, z)).m_60795_()) return y + 1;
        }
        return m_141937_();
    }

    /** Sky light (15 by day, 4 by night, none under a roof or where the dimension has no sky) or the nearest light source's, less one per block of distance. */
    public int m_46803_(BlockPos pos) {
        int light = 0;
        if (dimensionType.f_223549_() && pos.m_123342_() >= surface(pos.m_123341_(), pos.m_123343_())) {
            long time = dayTime % 24000;
            light = time >= 13000 && time < 23000 ? 4 : 15;
        }
        for (BlockPos source : lightSources) {
            int d = Math.abs(source.m_123341_() - pos.m_123341_()) + Math.abs(source.m_123342_() - pos.m_123342_())
                    + Math.abs(source.m_123343_() - pos.m_123343_());
            light = Math.max(light, m_8055_(source).lightEmission() - d);
        }
        return light;
    }

    // ---- entities ----

    /** An entity belongs to the level it reports, until it is removed. */
    protected List<Entity> entities() {
        entities.removeIf(e -> e.m_213877_() || e.m_9236_() != this);
        return entities;
    }

    @Override
    public boolean m_7967_(Entity entity) {
        if (!entities.contains(entity)) entities.add(entity);
        return true;
    }

    /** Stand-in helper: drops {@code entity} from this level (it left the level or was removed). */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    @Nullable
    public Entity m_6815_(int id) {
        for (Entity e : entities()) if (e.m_19879_() == id) return e;
        return null;
    }

    public List<Entity> m_6249_(@Nullable Entity except, AABB area, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities()) {
            if (e != except && e.m_20191_().m_82381_(area) && filter.test(e)) out.add(e);
        }
        return out;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities()) {
            if (type.isInstance(e) && e.m_20191_().m_82381_(area) && filter.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB area) {
        return m_6443_(type, area, e -> true);
    }

    public List<? extends Player> m_6907_() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities()) if (e instanceof Player p) out.add(p);
        return out;
    }

    // ---- sounds ----

    public void m_5594_(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, source, volume, pitch);
    }

    /** On the server a sound reaches the players within 16 blocks (more when loud), who hear it: printed as "[sound] id". */
    public void m_6263_(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        if (f_46443_) return;
        // Valkyrien Skies carries a sound made among a ship's blocks to where the ship shows them in the world.
        Ship ship = ValkyrienSkies.getShipManagingBlock(this, BlockPos.m_274561_(x, y, z));
        Vector3d at = ship == null ? new Vector3d(x, y, z) : ship.getShipToWorld().transformPosition(new Vector3d(x, y, z));
        double range = 16.0 * Math.max(1.0f, volume);
        for (Player p : m_6907_()) {
            if (p != except && p.m_20275_(at.x, at.y, at.z) <= range * range) {
                System.out.println("[sound] " + sound.m_11660_());
                return;
            }
        }
    }
}
