// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.levelgen.structure.BoundingBox (host): an inclusive box of block positions.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;

public class BoundingBox {
    private final int minX, minY, minZ, maxX, maxY, maxZ;

    public BoundingBox(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        this.minX = Math.min(minX, maxX);
        this.minY = Math.min(minY, maxY);
        this.minZ = Math.min(minZ, maxZ);
        this.maxX = Math.max(minX, maxX);
        this.maxY = Math.max(minY, maxY);
        this.maxZ = Math.max(minZ, maxZ);
    }

    public int m_162395_() {
        return minX;
    }

    public int m_162396_() {
        return minY;
    }

    public int m_162398_() {
        return minZ;
    }

    public int m_162399_() {
        return maxX;
    }

    public int m_162400_() {
        return maxY;
    }

    public int m_162401_() {
        return maxZ;
    }

    public int m_71056_() {
        return maxX - minX + 1;
    }

    public int m_71058_() {
        return maxZ - minZ + 1;
    }

    public boolean m_71051_(Vec3i p) {
        return p.m_123341_() >= minX && p.m_123341_() <= maxX && p.m_123342_() >= minY && p.m_123342_() <= maxY
                && p.m_123343_() >= minZ && p.m_123343_() <= maxZ;
    }

    public BlockPos m_162394_() {
        return new BlockPos(minX + (maxX - minX + 1) / 2, minY + (maxY - minY + 1) / 2, minZ + (maxZ - minZ + 1) / 2);
    }

    /** Stand-in helper: whether the boxes share a block. */
    public boolean intersects(BoundingBox o) {
        return maxX >= o.minX && minX <= o.maxX && maxZ >= o.minZ && minZ <= o.maxZ && maxY >= o.minY && minY <= o.maxY;
    }

    /** Stand-in helper: the smallest box holding both. */
    public BoundingBox encapsulate(BoundingBox o) {
        // Returns a new box and changes neither box, unlike the game's encapsulate, which widens
        // this box in place and returns it.
        return new BoundingBox(Math.min(minX, o.minX), Math.min(minY, o.minY), Math.min(minZ, o.minZ),
                Math.max(maxX, o.maxX), Math.max(maxY, o.maxY), Math.max(maxZ, o.maxZ));
    }

    /** Stand-in helper: the six corners as the game stores them in a piece's "BB" tag. */
    public int[] toArray() {
        return new int[] {minX, minY, minZ, maxX, maxY, maxZ};
    }

    @Override
    public String toString() {
        return "BoundingBox[" + minX + ", " + minY + ", " + minZ + " -> " + maxX + ", " + maxY + ", " + maxZ + "]";
    }
}
