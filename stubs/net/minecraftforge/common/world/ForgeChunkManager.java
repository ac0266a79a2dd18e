// Stand-in for Forge 1.20.1 net.minecraftforge.common.world.ForgeChunkManager (host): chunks that mods keep forced, per level.
package net.minecraftforge.common.world;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class ForgeChunkManager {
    /** One forced chunk: the mod and block that hold it, the chunk as a long, and whether it ticks. */
    public record Ticket(String modId, BlockPos owner, long chunk, boolean ticking) {}

    public interface LoadingValidationCallback {
        void validateTickets(ServerLevel level, TicketHelper ticketHelper);
    }

    /** Kept by level for the whole process, so tickets outlive a server restart as Forge's saved ones do. */
    private static final Map<ResourceKey<Level>, Set<Ticket>> TICKETS = new HashMap<>();
    private static final Map<String, LoadingValidationCallback> CALLBACKS = new LinkedHashMap<>();

    public static boolean forceChunk(ServerLevel level, String modId, BlockPos owner, int chunkX, int chunkZ,
                                     boolean add, boolean ticking) {
        Set<Ticket> tickets = TICKETS.computeIfAbsent(level.m_46472_(), k -> new LinkedHashSet<>());
        Ticket ticket = new Ticket(modId, owner, ChunkPos.m_45589_(chunkX, chunkZ), ticking);
        return add ? tickets.add(ticket) : tickets.remove(ticket);
    }

    public static void setForcedChunkLoadingCallback(String modId, LoadingValidationCallback callback) {
        CALLBACKS.put(modId, callback);
    }

    /** The chunks of the level that some mod keeps forced. */
    public static LongSet forced(ServerLevel level) {
        LongSet out = new LongOpenHashSet();
        for (Ticket t : TICKETS.getOrDefault(level.m_46472_(), Set.of())) out.add(t.chunk());
        return out;
    }

    /** Forgets every ticket (the launcher's new world; a restart keeps them). */
    public static void clearTickets() {
        TICKETS.clear();
    }

    /** Hands each mod the tickets the level kept from before, as Forge does when a level loads; the launcher calls it. */
    public static void reinstatePersistentChunks(ServerLevel level) {
        Set<Ticket> tickets = TICKETS.computeIfAbsent(level.m_46472_(), k -> new LinkedHashSet<>());
        CALLBACKS.forEach((modId, callback) -> callback.validateTickets(level, new TicketHelper(tickets, modId)));
    }

    public static class TicketHelper {
        private final Set<Ticket> tickets;
        private final String modId;

        private TicketHelper(Set<Ticket> tickets, String modId) {
            this.tickets = tickets;
            this.modId = modId;
        }

        /** The mod's block-owned tickets, by owner. */
        public Map<BlockPos, List<Ticket>> getBlockTickets() {
            Map<BlockPos, List<Ticket>> out = new LinkedHashMap<>();
            for (Ticket t : tickets) {
                if (t.modId().equals(modId)) out.computeIfAbsent(t.owner(), k -> new ArrayList<>()).add(t);
            }
            return out;
        }

        public void removeAllTickets(BlockPos owner) {
            tickets.removeIf(t -> t.modId().equals(modId) && t.owner().equals(owner));
        }
    }
}
