// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.material.FluidState (host): the fluid in a block; the stand-in has no fluid blocks, so every block holds the empty one.
package net.minecraft.world.level.material;

public final class FluidState {
    /** Stand-in constant: no fluid. */
    public static final FluidState EMPTY = new FluidState();

    private FluidState() {}

    public boolean m_76178_() {
        return this == EMPTY;
    }
}
