/*
 * Shared helpers for column-by-column ship scans: a result paired with a flag set when any column
 * was unreadable, and a loaded-chunk check.
 */
package com.talvelix.hyperdrive.ship;

import net.minecraft.server.level.ServerLevel;

/**
 * 船の範囲を柱ごとに走査する処理の共通部分。
 * {@link Partial}の{@code partial}は1つでも読めない柱があったときにtrue。
 */
public final class ShipScan {

    private ShipScan() {}

    public record Partial<T>(T value, boolean partial) {}

    /** その柱のチャンクが読み込まれていて読めるか */
    public static boolean readable(ServerLevel level, int x, int z) {
        // The shift maps block to chunk coordinates, flooring negatives: x = -1 gives chunk -1.
        return level.m_7726_().m_7131_(x >> 4, z >> 4) != null;
    }
}
