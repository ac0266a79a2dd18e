// Stand-in for Minecraft 1.20.1 net.minecraft.world.phys.shapes.CollisionContext (host): who asks for a shape (unused detail here).
package net.minecraft.world.phys.shapes;

public interface CollisionContext {}
