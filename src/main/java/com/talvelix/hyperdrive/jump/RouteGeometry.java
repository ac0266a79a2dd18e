/*
 * Computes the horizontal chunks that a padded hull box can touch while its reference point moves
 * in a straight line from one position to another. Each chunk is grown by the hull into a
 * rectangle of reference positions that would overlap it. The segment is then clipped against that
 * rectangle, slab by slab on X and Z. Keys pack the chunk X index into the low 32 bits and Z into
 * the high 32 bits.
 */
package com.talvelix.hyperdrive.jump;

import java.util.LinkedHashSet;
import java.util.Set;

import org.joml.Vector3dc;
import org.joml.primitives.AABBdc;

/** Small shared chunk geometry for swept hulls. */
final class RouteGeometry {
    private RouteGeometry() {
    }

    /** Conservative XZ chunk cover of the expanded hull swept along {@code from -> to}. */
    static Set<Long> chunks(AABBdc relative, Vector3dc from, Vector3dc to, double padding) {
        Set<Long> out = new LinkedHashSet<>();
        double minX = relative.minX() - padding;
        double maxX = relative.maxX() + padding;
        double minZ = relative.minZ() - padding;
        double maxZ = relative.maxZ() + padding;
        int cx0 = chunk(Math.min(from.x(), to.x()) + minX);
        int cx1 = chunk(Math.max(from.x(), to.x()) + maxX);
        int cz0 = chunk(Math.min(from.z(), to.z()) + minZ);
        int cz1 = chunk(Math.max(from.z(), to.z()) + maxZ);
        double dx = to.x() - from.x();
        double dz = to.z() - from.z();
        for (int cx = cx0; cx <= cx1; cx++) {
            for (int cz = cz0; cz <= cz1; cz++) {
                // For padded minX -4 and maxX 4, chunk 0 gives bx0 -4 and bx1 20, so any reference
                // X in that range puts the hull over blocks 0 to 16.
                double bx0 = cx * 16.0 - maxX, bx1 = (cx + 1.0) * 16.0 - minX;
                double bz0 = cz * 16.0 - maxZ, bz1 = (cz + 1.0) * 16.0 - minZ;
                double near = 0, far = 1;
                // With no X motion the whole segment is either inside the slab or outside it, so
                // only the start is compared.
                if (dx == 0) {
                    if (from.x() < bx0 || from.x() > bx1) {
                        continue;
                    }
                } else {
                    double a = (bx0 - from.x()) / dx, b = (bx1 - from.x()) / dx;
                    near = Math.max(near, Math.min(a, b));
                    far = Math.min(far, Math.max(a, b));
                }
                if (dz == 0) {
                    if (from.z() < bz0 || from.z() > bz1) {
                        continue;
                    }
                } else {
                    double a = (bz0 - from.z()) / dz, b = (bz1 - from.z()) / dz;
                    near = Math.max(near, Math.min(a, b));
                    far = Math.min(far, Math.max(a, b));
                }
                // Touching boundaries count, since near equal to far is accepted.
                if (near <= far) {
                    out.add((long) cx & 0xFFFFFFFFL | (long) cz << 32);
                }
            }
        }
        return out;
    }

    private static int chunk(double block) {
        // Floor followed by an arithmetic shift divides by 16 rounding down, so block -0.5 lands
        // in chunk -1 and block 17.5 in chunk 1.
        return (int) Math.floor(block) >> 4;
    }
}
