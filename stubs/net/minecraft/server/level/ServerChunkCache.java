// Stand-in for Minecraft 1.20.1 net.minecraft.server.level.ServerChunkCache (host): which chunks are loaded: those with a ticket, forced ones and those near a player.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraftforge.common.world.ForgeChunkManager;

import org.jetbrains.annotations.Nullable;
import org.valkyrienskies.mod.api.ValkyrienSkies;

public class ServerChunkCache {
    /** Chunks within this many chunks of a player are loaded (the default view distance). */
    private static final int VIEW_DISTANCE = 10;

    private record Ticket(TicketType<?> type, ChunkPos pos, int distance, Object value) {}

    private final ServerLevel level;
    private final ChunkGenerator generator = new ChunkGenerator();
    private final RandomState randomState = new RandomState();
    private final List<Ticket> tickets = new ArrayList<>();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    @Nullable
    public LevelChunk m_7131_(int x, int z) {
        return loaded(x, z) ? new LevelChunk(level, new ChunkPos(x, z)) : null;
    }

    private boolean loaded(int x, int z) {
        for (Ticket t : tickets) {
            if (Math.max(Math.abs(t.pos().f_45578_ - x), Math.abs(t.pos().f_45579_ - z)) <= t.distance()) return true;
        }
        if (ForgeChunkManager.forced(level).contains(ChunkPos.m_45589_(x, z))) return true;
        // Valkyrien Skies keeps the shipyard chunks of its loaded ships (every ship, in the stand-in) loaded.
        if (ValkyrienSkies.getShipManagingBlock(level, new BlockPos(x << 4, 0, z << 4)) != null) return true;
        for (ServerPlayer p : level.m_6907_()) {
            if (Math.max(Math.abs(((int) Math.floor(p.m_20185_()) >> 4) - x), Math.abs(((int) Math.floor(p.m_20189_()) >> 4) - z)) <= VIEW_DISTANCE) return true;
        }
        return false;
    }

    public <T> void m_8387_(TicketType<T> type, ChunkPos pos, int distance, T value) {
        tickets.add(new Ticket(type, pos, distance, value));
    }

    public <T> void m_8438_(TicketType<T> type, ChunkPos pos, int distance, T value) {
        tickets.remove(new Ticket(type, pos, distance, value));
    }

    public ChunkGenerator m_8481_() {
        return generator;
    }

    public RandomState m_214994_() {
        return randomState;
    }
}
