// Stand-in for Mojang math com.mojang.math.Axis (host): rotations about the x, y and z axes as JOML quaternions.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    Axis f_252529_ = rad -> new Quaternionf().rotationX(rad);
    Axis f_252436_ = rad -> new Quaternionf().rotationY(rad);
    Axis f_252403_ = rad -> new Quaternionf().rotationZ(rad);

    Quaternionf m_252961_(float radians);

    default Quaternionf m_252977_(float degrees) {
        return m_252961_(degrees * ((float) Math.PI / 180F));
    }
}
