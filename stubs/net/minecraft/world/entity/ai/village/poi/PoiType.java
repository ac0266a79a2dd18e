// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.ai.village.poi.PoiType (host): the block states that make a point of interest, and its tickets.
package net.minecraft.world.entity.ai.village.poi;

import java.util.Set;

import net.minecraft.world.level.block.state.BlockState;

public record PoiType(Set<BlockState> matchingStates, int maxTickets, int validRange) {}
