// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.ai.village.poi.PoiRecord (host): one point of interest and its free tickets.
package net.minecraft.world.entity.ai.village.poi;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;

public class PoiRecord {
    private final BlockPos pos;
    private final Holder<PoiType> type;
    private int freeTickets;

    PoiRecord(BlockPos pos, Holder<PoiType> type) {
        this.pos = pos;
        this.type = type;
        this.freeTickets = type.m_203334_().maxTickets();
    }

    public BlockPos m_27257_() { return pos; }
    Holder<PoiType> type() { return type; }

    boolean hasSpace() { return freeTickets > 0; }
    boolean isOccupied() { return freeTickets < type.m_203334_().maxTickets(); }

    boolean acquireTicket() {
        // Tickets are never given back in this stub, while the game's PoiRecord also has
        // releaseTicket.
        if (freeTickets <= 0) return false;
        freeTickets--;
        return true;
    }
}
