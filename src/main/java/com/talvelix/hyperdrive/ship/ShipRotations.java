/*
 * Normalizes ship rotation quaternions and derives a level, yaw-only orientation from them.
 * levelled() projects the ship's +Z forward onto the horizontal plane, falls back to +Y when
 * forward is vertical, and rebuilds a rotation about the Y axis alone from that heading.
 */
package com.talvelix.hyperdrive.ship;

import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;

/** 船の向き（回転）を同じ手順で扱うための入口 */
public final class ShipRotations {

    private ShipRotations() {}

    /** 長さ1に正規化した向き。不正な回転なら例外 */
    public static Quaterniond normalized(Quaterniondc rotation) {
        Quaterniond normalized = new Quaterniond(rotation);
        double lengthSq = normalized.lengthSquared();
        // Normalizing divides by the length, so NaN, infinite or zero-length rotations are
        // rejected before that step.
        if (!normalized.isFinite() || !Double.isFinite(lengthSq) || lengthSq <= 0.0) {
            throw new IllegalArgumentException("Cannot normalize invalid ship rotation: " + normalized);
        }
        return normalized.normalize();
    }

    /** 船首の水平方向(yaw)だけを残し、傾きを戻した水平な向き（長さ1） */
    public static Quaterniond levelled(Quaterniondc rotation) {
        Quaterniond rot = normalized(rotation);
        // 船首は Z+ を前とみなす
        Vector3d fwd = rot.transform(new Vector3d(0, 0, 1));
        fwd.y = 0;
        if (fwd.lengthSquared() < 1e-6) {
            fwd = rot.transform(new Vector3d(0, 1, 0)); // 完全な真上向きなどの退避路
            fwd.y = 0;
        }
        if (fwd.lengthSquared() < 1e-6) return rot; // 水平な向きが取れない: 触らない
        // 水平面の現在の向きから yaw(Y軸回り)だけ読み出し、yaw単独のクォータニオンを作る。
        double yaw = Math.atan2(fwd.x, fwd.z); // +Z(南)から+X(東)側へ回るほど増える
        double half = yaw * 0.5;
        // Example: a horizontal forward of (1, 0, 0) gives yaw π/2, half π/4, and the quaternion
        // (0, 0.707, 0, 0.707).
        return normalized(new Quaterniond(0, Math.sin(half), 0, Math.cos(half)));
    }
}
