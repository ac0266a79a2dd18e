// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.ai.village.poi.PoiManager (host): a level's points of interest by position, found by type within a radius.
package net.minecraft.world.entity.ai.village.poi;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiPredicate;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.block.state.BlockState;

public class PoiManager {
    public enum Occupancy { HAS_SPACE, IS_OCCUPIED, ANY }

    private final Map<BlockPos, PoiRecord> records = new LinkedHashMap<>();

    /** Adds a point of interest (world generation and block placement do this in the game). */
    public void add(BlockPos pos, Holder<PoiType> type) { records.put(pos.m_7949_(), new PoiRecord(pos.m_7949_(), type)); }

    public void remove(BlockPos pos) { records.remove(pos); }

    /** What the level does when a block changes: the old state's POI goes, the new state's POI comes. */
    public void updateBlock(BlockPos pos, BlockState oldState, BlockState newState) {
        Optional<Holder<PoiType>> before = PoiTypes.forState(oldState), after = PoiTypes.forState(newState);
        if (before.equals(after)) return;
        before.ifPresent(t -> remove(pos));
        after.ifPresent(t -> add(pos, t));
    }

    /** The POIs of matching type within {@code radius} blocks (spherical), nearest first. */
    public Stream<PoiRecord> m_27181_(Predicate<Holder<PoiType>> type, BlockPos pos, int radius, Occupancy occupancy) {
        double max = (double) radius * radius;
        return records.values().stream()
                .filter(r -> type.test(r.type()) && r.m_27257_().m_123331_(pos) <= max)
                .filter(r -> occupancy == Occupancy.ANY || (occupancy == Occupancy.HAS_SPACE ? r.hasSpace() : r.isOccupied()))
                .sorted(Comparator.comparingDouble(r -> r.m_27257_().m_123331_(pos)));
    }

    /** Takes a ticket on the nearest free matching POI, as a villager claiming a job site does. */
    public Optional<BlockPos> m_217946_(Predicate<Holder<PoiType>> type, BiPredicate<Holder<PoiType>, BlockPos> where,
                                         BlockPos pos, int radius) {
        return m_27181_(type, pos, radius, Occupancy.HAS_SPACE)
                .filter(r -> where.test(r.type(), r.m_27257_()))
                .findFirst()
                .filter(PoiRecord::acquireTicket)
                .map(PoiRecord::m_27257_);
    }
}
