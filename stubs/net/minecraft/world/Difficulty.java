// Stand-in for Minecraft 1.20.1 net.minecraft.world.Difficulty (host).
package net.minecraft.world;

public enum Difficulty { PEACEFUL, EASY, NORMAL, HARD }
