/*
 * Turns a coordinate offset into a translatable message giving a compass direction with horizontal
 * distance, a vertical distance, or both. Whole-number formatting is applied before the text goes
 * to the translation keys.
 */
package com.talvelix.hyperdrive.jump;

import net.minecraft.network.chat.Component;

import org.joml.Vector3dc;

/**
 * 座標のずれ（dx, dy, dz）を方位と距離の案内文にする。
 */
public final class RouteAdvisor {

    private RouteAdvisor() {}

    /** 提案する座標と、その説明文。 */
    public record Offer(double x, double y, double z, Component note) {}

    /** ずれを案内文に整形する。 */
    public static Component describe(Vector3dc offset) {
        // Horizontal distance ignores y; it decides whether a compass direction is given at all.
        double horizontal = Math.hypot(offset.x(), offset.z());
        String dy = String.format("%.0f", Math.abs(offset.y()));
        // An offset of (0.5, -30, 0.3) has horizontal length about 0.58, so only "down 30" is
        // given.
        if (horizontal < 1.0) {
            // ほぼ真上・真下——方位が無意味なので上下だけを話す
            return Component.m_237110_(offset.y() >= 0 ? "hyperdrive.offer.up" : "hyperdrive.offer.down", dy);
        }
        // 四方位は東西と南北のうち大きい方の軸で決める
        Component dir;
        // On a tie the north-south axis wins: (5, 0, -5) gives north.
        if (Math.abs(offset.x()) > Math.abs(offset.z())) {
            dir = offset.x() > 0 ? Component.m_237115_("hyperdrive.offer.east") : Component.m_237115_("hyperdrive.offer.west");
        } else {
            dir = offset.z() > 0 ? Component.m_237115_("hyperdrive.offer.south") : Component.m_237115_("hyperdrive.offer.north");
        }
        String far = String.format("%.0f", horizontal);
        // Height is added only above 1 block: (100, 20, -40) gives east, 108 (from hypot 107.7)
        // and rise 20.
        if (Math.abs(offset.y()) > 1.0) {
            Component vert = offset.y() >= 0
                    ? Component.m_237115_("hyperdrive.offer.rise") : Component.m_237115_("hyperdrive.offer.fall");
            return Component.m_237110_("hyperdrive.offer.both", dir, far, vert, dy);
        }
        return Component.m_237110_("hyperdrive.offer.toward", dir, far);
    }
}
