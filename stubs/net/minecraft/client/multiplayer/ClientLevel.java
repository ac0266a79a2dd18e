// Stand-in for Minecraft 1.20.1 net.minecraft.client.multiplayer.ClientLevel (host): the client's copy of the level the player is in.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

public class ClientLevel extends Level {
    private static final AABB EVERYWHERE = new AABB(-3.0E7, -1.0E4, -3.0E7, 3.0E7, 1.0E4, 3.0E7);
    @Nullable
    private Level shown;

    public ClientLevel(ResourceKey<Level> dimension, DimensionType dimensionType) {
        super(dimension, dimensionType, true);
    }

    /** Takes the server's clock, as the game does from its time packets. */
    public void syncTime(long gameTime, long dayTime) {
        this.gameTime = gameTime;
        this.dayTime = dayTime;
    }

    /**
     * Stand-in helper: the integrated server's level of this dimension, whose blocks, block entities and
     * entities (players aside) this copy shows as they are, in place of the game's chunk and entity packets.
     */
    public void show(Level serverLevel) {
        this.shown = serverLevel;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        return shown != null ? shown.m_8055_(pos) : super.m_8055_(pos);
    }

    @Override
    @Nullable
    public BlockEntity m_7702_(BlockPos pos) {
        return shown != null ? shown.m_7702_(pos) : super.m_7702_(pos);
    }

    @Override
    public Map<BlockPos, BlockEntity> allBlockEntities() {
        return shown != null ? shown.allBlockEntities() : super.allBlockEntities();
    }

    /** The client's own entities (its player), then those of the server level but its players. */
    @Override
    protected List<Entity> entities() {
        List<Entity> out = new ArrayList<>(super.entities());
        if (shown != null) out.addAll(shown.m_6249_(null, EVERYWHERE, e -> !(e instanceof Player)));
        return out;
    }
}
