/*
 * Holds one process-wide switch. setEnabled logs only when the value really changes, so repeated
 * calls with the same value leave no log line.
 */
package com.talvelix.hyperdrive.config;

import com.talvelix.hyperdrive.HyperdriveMod;

/**
 * デバッグモード。ONにすると冷却と燃料消費を無効化する。
 */
public final class DebugMode {
    private DebugMode() {
    }

    private static boolean enabled;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        if (enabled != value) {
            HyperdriveMod.LOGGER.info("デバッグモードを{}にしました (冷却と燃料消費を無効化)",
                    value ? "ON" : "OFF");
        }
        enabled = value;
    }
}
