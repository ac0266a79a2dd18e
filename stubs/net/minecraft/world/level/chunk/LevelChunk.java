// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.chunk.LevelChunk (host): a view of one loaded chunk of a level.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    /**
     * Builds a new copy each call; the game returns the chunk's live map.
     */
    public Map<BlockPos, BlockEntity> m_62954_() {
        Map<BlockPos, BlockEntity> out = new LinkedHashMap<>();
        for (Map.Entry<BlockPos, BlockEntity> e : level.allBlockEntities().entrySet()) {
            if (e.getKey().m_123341_() >> 4 == pos.f_45578_ && e.getKey().m_123343_() >> 4 == pos.f_45579_) out.put(e.getKey(), e.getValue());
        }
        return out;
    }
}
