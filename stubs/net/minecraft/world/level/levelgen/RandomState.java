// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.levelgen.RandomState (host): the noise state of a generator; the stand-in generates no terrain, so it holds nothing.
package net.minecraft.world.level.levelgen;

public final class RandomState {}
