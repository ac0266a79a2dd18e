// Stand-in for Minecraft 1.20.1 net.minecraft.core.Vec3i (host): an integer x, y, z triple.
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

public class Vec3i implements Comparable<Vec3i> {
    protected int x;
    protected int y;
    protected int z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int m_123341_() {
        return x;
    }

    public int m_123342_() {
        return y;
    }

    public int m_123343_() {
        return z;
    }

    public double m_123331_(Vec3i other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double m_203193_(Vec3 pos) {
        double dx = x + 0.5 - pos.f_82479_, dy = y + 0.5 - pos.f_82480_, dz = z + 0.5 - pos.f_82481_;
        return dx * dx + dy * dy + dz * dz;
    }

    public String m_123344_() {
        return x + ", " + y + ", " + z;
    }

    @Override
    public int compareTo(Vec3i o) {
        return y != o.y ? Integer.compare(y, o.y) : z != o.z ? Integer.compare(z, o.z) : Integer.compare(x, o.x);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vec3i v && v.x == x && v.y == y && v.z == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
