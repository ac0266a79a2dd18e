// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.biome.Biome (host): a biome, known only by its registry id (one biome per dimension here).
package net.minecraft.world.level.biome;

public class Biome {}
