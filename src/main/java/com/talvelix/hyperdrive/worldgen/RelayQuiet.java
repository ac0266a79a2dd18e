/*
 * Listens on the Forge event bus for mob spawn position checks. It denies monster spawns of the
 * natural or chunk-generation kinds when the position lies inside a relay structure. Other spawn
 * kinds, other mob categories and checks that are already denied pass through unchanged.
 */
package com.talvelix.hyperdrive.worldgen;

import com.talvelix.hyperdrive.init.StructureInit;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "hyperdrive")
public final class RelayQuiet {

    private RelayQuiet() {}

    // Blocks natural monster spawns inside a relay structure.
    @SubscribeEvent
    public static void onPositionCheck(MobSpawnEvent.PositionCheck event) {
        // A denial that another listener already set is kept as it is.
        if (event.getResult() == Event.Result.DENY) return;
        MobSpawnType type = event.getSpawnType();
        if (type != MobSpawnType.NATURAL && type != MobSpawnType.CHUNK_GENERATION) return;
        if (event.getEntity().m_6095_().m_20674_() != MobCategory.MONSTER) return;
        ServerLevel level = event.getLevel().m_6018_();
        if (level.m_6042_().f_223549_()) return;
        BlockPos at = BlockPos.m_274561_(event.getX(), event.getY(), event.getZ());
        // The lookup checks the relay's pieces at this block, so a valid result means the spot is
        // inside a relay piece's padded bounding box.
        if (level.m_215010_().m_220491_(at, StructureInit.RELAY).m_73603_()) {
            event.setResult(Event.Result.DENY);
        }
    }
}
