// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.MobSpawnType (host).
package net.minecraft.world.entity;

public enum MobSpawnType { NATURAL, CHUNK_GENERATION, EVENT, MOB_SUMMONED }
