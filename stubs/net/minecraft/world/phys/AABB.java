// Stand-in for Minecraft 1.20.1 net.minecraft.world.phys.AABB (host): an axis-aligned box of doubles.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Declares no equals or hashCode, so two boxes with the same six bounds are not equal in this
 * stub, unlike Minecraft's AABB, which compares the bounds.
 */
public class AABB {
    public final double f_82288_;
    public final double f_82289_;
    public final double f_82290_;
    public final double f_82291_;
    public final double f_82292_;
    public final double f_82293_;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.f_82288_ = Math.min(x1, x2);
        this.f_82289_ = Math.min(y1, y2);
        this.f_82290_ = Math.min(z1, z2);
        this.f_82291_ = Math.max(x1, x2);
        this.f_82292_ = Math.max(y1, y2);
        this.f_82293_ = Math.max(z1, z2);
    }

    public AABB(BlockPos pos) {
        this(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), pos.m_123341_() + 1, pos.m_123342_() + 1, pos.m_123343_() + 1);
    }

    public AABB(Vec3 a, Vec3 b) {
        this(a.f_82479_, a.f_82480_, a.f_82481_, b.f_82479_, b.f_82480_, b.f_82481_);
    }

    public static AABB m_82321_(BoundingBox box) {
        return new AABB(box.m_162395_(), box.m_162396_(), box.m_162398_(), box.m_162399_() + 1, box.m_162400_() + 1, box.m_162401_() + 1);
    }

    public double m_82362_() {
        return f_82291_ - f_82288_;
    }

    public double m_82376_() {
        return f_82292_ - f_82289_;
    }

    public double m_82385_() {
        return f_82293_ - f_82290_;
    }

    public AABB m_82400_(double d) {
        return new AABB(f_82288_ - d, f_82289_ - d, f_82290_ - d, f_82291_ + d, f_82292_ + d, f_82293_ + d);
    }

    public AABB m_82386_(double x, double y, double z) {
        return new AABB(f_82288_ + x, f_82289_ + y, f_82290_ + z, f_82291_ + x, f_82292_ + y, f_82293_ + z);
    }

    public AABB m_82367_(AABB o) {
        return new AABB(Math.min(f_82288_, o.f_82288_), Math.min(f_82289_, o.f_82289_), Math.min(f_82290_, o.f_82290_),
                Math.max(f_82291_, o.f_82291_), Math.max(f_82292_, o.f_82292_), Math.max(f_82293_, o.f_82293_));
    }

    public boolean m_82381_(AABB o) {
        return f_82288_ < o.f_82291_ && f_82291_ > o.f_82288_ && f_82289_ < o.f_82292_ && f_82292_ > o.f_82289_
                && f_82290_ < o.f_82293_ && f_82293_ > o.f_82290_;
    }

    public boolean m_82393_(double x, double y, double z) {
        return x >= f_82288_ && x < f_82291_ && y >= f_82289_ && y < f_82292_ && z >= f_82290_ && z < f_82293_;
    }

    public Vec3 m_82399_() {
        return new Vec3((f_82288_ + f_82291_) / 2, (f_82289_ + f_82292_) / 2, (f_82290_ + f_82293_) / 2);
    }

    @Override
    public String toString() {
        return "AABB[" + f_82288_ + ", " + f_82289_ + ", " + f_82290_ + "] -> [" + f_82291_ + ", " + f_82292_ + ", " + f_82293_ + "]";
    }
}
