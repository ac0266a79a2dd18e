/*
 * Models straight-line movement at constant speed from a start point for a fixed number of ticks,
 * giving the position and velocity at any tick. Positions stop at the end point once the tick
 * count is reached.
 */
package com.talvelix.hyperdrive.jump;

import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * 一定速度で直線に進む軌道。速度は1秒で {@code speed} ブロック、
 * 1ティックは1/20秒として積分する。
 */
final class PreparedGlide {
    private final Vector3d start;
    private final Vector3d direction;
    private final double speed;
    private final int ticks;

    /**
     * Inputs are copied so later changes to the caller's vectors do not move the path; negative
     * speed or ticks become 0.
     */
    PreparedGlide(Vector3dc start, Vector3dc direction, double speed, int ticks) {
        this.start = new Vector3d(start);
        this.direction = new Vector3d(direction);
        this.speed = Math.max(0.0, speed);
        this.ticks = Math.max(0, ticks);
    }

    /** 開始から {@code elapsedTicks} ティック後の位置。 */
    Vector3d position(int elapsedTicks) {
        int clamped = Math.max(0, Math.min(elapsedTicks, ticks));
        // 0.05 is seconds per tick; speed 40 over 10 ticks gives 40 × 0.05 × 10 = 20 units along
        // direction. direction is not normalised, so distance also scales with its length.
        return new Vector3d(start).fma(speed * 0.05 * clamped, direction);
    }

    /** 終わるまでは一定の速度、以後はゼロ。 */
    Vector3d velocity(int elapsedTicks) {
        // Velocity is in blocks per second, not per tick, and drops to zero from tick ticks
        // onward.
        return elapsedTicks < ticks ? new Vector3d(direction).mul(speed) : new Vector3d();
    }

    Vector3d end() {
        return position(ticks);
    }
}
