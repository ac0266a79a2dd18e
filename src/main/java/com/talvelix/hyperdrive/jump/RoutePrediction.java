/*
 * Projects how far a ship may drift while chunks load and lists the chunks its hull could touch on
 * the way. seconds turns a measured load delay into a look-ahead time, and displacement scales a
 * capped velocity by that time. chunks keeps each chunk whose hull-grown square overlaps the
 * parallelogram spanned by the planned travel and that drift. It then orders the chunks by
 * distance to the travel segment, using the same key packing as RouteGeometry.
 */
package com.talvelix.hyperdrive.jump;

import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.joml.primitives.AABBdc;

/** Pure kinematic projection of a ship's route. */
final class RoutePrediction {
    private RoutePrediction() {
    }

    /** Double the observed load delay plus one second, clamped to 4..12 seconds. */
    static double seconds(double observedLoadSeconds) {
        // For example, 3 s of load gives 7 s, 0 s gives 1 s raised to 4, and 10 s gives 21 s cut
        // to 12.
        return Math.max(4.0, Math.min(12.0, observedLoadSeconds * 2.0 + 1.0));
    }

    /** Bound a reported linear velocity and turn it into a displacement over {@link #seconds(double)}. */
    static Vector3d displacement(Vector3dc worldLinearVelocity, double observedLoadSeconds) {
        Vector3d velocity = new Vector3d(worldLinearVelocity);
        // A NaN or infinite component makes the squared length non-finite, and the result is then
        // a zero displacement.
        if (!Double.isFinite(velocity.lengthSquared())) {
            return velocity.zero();
        }
        if (velocity.lengthSquared() > 120.0 * 120.0) {
            // Faster velocities keep their direction but are rescaled to length 120. For example,
            // (200, 0, 0) with 1.5 s of load becomes 120 times 4 s, a shift of 480 along X.
            velocity.normalize(120.0);
        }
        return velocity.mul(seconds(observedLoadSeconds));
    }

    /** Horizontal chunk cover for the hull swept along the travel and the drift, nearest to the route first. */
    static Set<Long> chunks(AABBdc relativeBox, Vector3dc from, Vector3dc to,
                            Vector3dc displacement, double padding) {
        Set<Long> out = new LinkedHashSet<>();
        double relativeX = to.x() - from.x();
        double relativeZ = to.z() - from.z();
        double dx = displacement.x(), dz = displacement.z();
        double minX = relativeBox.minX() - padding, maxX = relativeBox.maxX() + padding;
        double minZ = relativeBox.minZ() - padding, maxZ = relativeBox.maxZ() + padding;
        // The loop range is the box around from + s*travel + u*drift for s and u in 0 to 1,
        // widened by the padded hull. Every chunk visited therefore already overlaps on the X and
        // Z axes, and only the two slanted normals need testing.
        int cx0 = chunk(from.x() + Math.min(0.0, relativeX) + Math.min(0.0, dx) + minX);
        int cx1 = chunk(from.x() + Math.max(0.0, relativeX) + Math.max(0.0, dx) + maxX);
        int cz0 = chunk(from.z() + Math.min(0.0, relativeZ) + Math.min(0.0, dz) + minZ);
        int cz1 = chunk(from.z() + Math.max(0.0, relativeZ) + Math.max(0.0, dz) + maxZ);
        for (int cx = cx0; cx <= cx1; cx++) {
            for (int cz = cz0; cz <= cz1; cz++) {
                double bx0 = cx * 16.0 - maxX, bx1 = (cx + 1.0) * 16.0 - minX;
                double bz0 = cz * 16.0 - maxZ, bz1 = (cz + 1.0) * 16.0 - minZ;
                // Separating-axis test on the normals of the travel and drift directions.
                if (!separated(-relativeZ, relativeX, from, relativeX, relativeZ, dx, dz, bx0, bx1, bz0, bz1)
                        && !separated(-dz, dx, from, relativeX, relativeZ, dx, dz, bx0, bx1, bz0, bz1)) {
                    out.add((long) cx & 0xFFFFFFFFL | (long) cz << 32);
                }
            }
        }
        Set<Long> sorted = new LinkedHashSet<>();
        // Ordering uses the travel segment only, not the drift. The sort is stable, so equal
        // distances keep the X-then-Z insertion order.
        out.stream().sorted(Comparator.comparingDouble(chunk -> distanceSquared(chunk, from, relativeX, relativeZ)))
                .forEach(sorted::add);
        return sorted;
    }

    private static double distanceSquared(long chunk, Vector3dc from, double dx, double dz) {
        double cx = (int) chunk * 16.0 + 8.0 - from.x();
        double cz = (int) (chunk >> 32) * 16.0 + 8.0 - from.z();
        double edge = dx * dx + dz * dz;
        // t is the projection onto the segment, clamped to 0 to 1. With from at the origin and to
        // at (100, 0), chunk (2, 0) has centre (40, 8), t = 0.4 and distance squared 64. A
        // zero-length travel falls back to the distance from from.
        double t = edge == 0.0 ? 0.0 : Math.max(0.0, Math.min(1.0, (cx * dx + cz * dz) / edge));
        double px = cx - t * dx, pz = cz - t * dz;
        return px * px + pz * pz;
    }

    private static boolean separated(double ax, double az, Vector3dc from, double relativeX, double relativeZ,
                                     double dx, double dz, double minX, double maxX,
                                     double minZ, double maxZ) {
        // Each edge of the parallelogram adds only its negative projection to the minimum and only
        // its positive projection to the maximum.
        double objectBase = ax * from.x() + az * from.z();
        double relativeGap = ax * relativeX + az * relativeZ;
        double displacementGap = ax * dx + az * dz;
        double objectMin = objectBase + Math.min(0.0, relativeGap) + Math.min(0.0, displacementGap);
        double objectMax = objectBase + Math.max(0.0, relativeGap) + Math.max(0.0, displacementGap);
        // The extreme corners of the rectangle are picked by the axis signs. A zero axis, from
        // zero travel or zero drift, projects everything to 0 and never separates, and touching
        // counts as overlap.
        double chunkMin = ax * (ax >= 0.0 ? minX : maxX) + az * (az >= 0.0 ? minZ : maxZ);
        double chunkMax = ax * (ax >= 0.0 ? maxX : minX) + az * (az >= 0.0 ? maxZ : minZ);
        return objectMax < chunkMin || objectMin > chunkMax;
    }

    private static int chunk(double block) {
        return (int) Math.floor(block) >> 4;
    }
}
