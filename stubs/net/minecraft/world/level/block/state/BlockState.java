// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.state.BlockState (host): one block with fixed property values; one shared instance per combination.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final StateDefinition<Block, BlockState> definition;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(StateDefinition<Block, BlockState> definition, Map<Property<?>, Comparable<?>> values) {
        this.definition = definition;
        this.values = values;
    }

    public Block m_60734_() {
        return definition.owner();
    }

    public boolean m_60713_(Block block) {
        return definition.owner() == block;
    }

    public boolean m_60795_() {
        return m_60734_().properties().isAir();
    }

    /**
     * Decides only from the air flag and canOcclude; the game's isSolidRender also needs the
     * occlusion shape to be a full cube.
     */
    public boolean m_60804_(BlockGetter level, BlockPos pos) {
        return !m_60795_() && m_60734_().properties().canOcclude();
    }

    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        return m_60795_() || !m_60734_().properties().hasCollision() ? Shapes.m_83040_() : m_60734_().m_5940_(this, level, pos, null);
    }

    public boolean m_61138_(Property<?> property) {
        return values.containsKey(property);
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + m_60734_());
        return (T) v;
    }

    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + m_60734_());
        if (values.get(property).equals(value)) return this;
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        BlockState state = definition.withValues(next);
        if (state == null) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + m_60734_());
        return state;
    }

    /** Stand-in helper: whether the block keeps a block entity. */
    public boolean hasBlockEntity() {
        return m_60734_() instanceof EntityBlock;
    }

    /** Stand-in helper: the block light this state gives off (0..15). */
    public int lightEmission() {
        return m_60734_().properties().lightEmission(this);
    }

    /** Stand-in helper: the state written as "namespace:id[name=value,...]" (as /setblock takes it). */
    public static BlockState parse(String text) {
        int open = text.indexOf('[');
        ResourceLocation id = new ResourceLocation(open < 0 ? text : text.substring(0, open));
        if (!Block.REGISTRY.containsKey(id)) throw new IllegalArgumentException("Unknown block " + id);
        BlockState state = Block.REGISTRY.m_7745_(id).m_49966_();
        if (open < 0) return state;
        String props = text.substring(open + 1, text.lastIndexOf(']'));
        for (String pair : props.split(",")) {
            if (pair.isBlank()) continue;
            String[] kv = pair.split("=", 2);
            Property<?> p = state.definition.property(kv[0].trim());
            if (p == null || kv.length < 2) throw new IllegalArgumentException("Bad property " + pair + " for " + id);
            state = with(state, p, kv[1].trim());
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> p, String text) {
        return state.m_61124_(p, p.parse(text).orElseThrow(() -> new IllegalArgumentException("Bad value " + text + " for " + p)));
    }

    /**
     * Prints the bare id, as in minecraft:stone[half=top], where the game prints
     * Block{minecraft:stone}[half=top].
     */
    @Override
    public String toString() {
        ResourceLocation id = Block.REGISTRY.getKey(m_60734_());
        String name = id == null ? m_60734_().getClass().getSimpleName() : id.toString();
        if (values.isEmpty()) return name;
        return name + values.entrySet().stream().map(e -> e.getKey().name() + "=" + nameOf(e.getKey(), e.getValue()))
                .collect(Collectors.joining(",", "[", "]"));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String nameOf(Property<T> p, Comparable<?> v) {
        return p.nameOf((T) v);
    }
}
