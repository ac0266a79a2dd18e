// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.SpawnGroupData (host): the group data handed between spawns of one group.
package net.minecraft.world.entity;

public interface SpawnGroupData {}
