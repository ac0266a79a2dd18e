/*
 * Works out how many ticks to wait for plot generation from jump distance, whether the jump
 * changes dimension, and a configured factor.
 */
package com.talvelix.hyperdrive.jump;

/** 区画生成の待機時間（ティック）の算出 */
final class PlotTiming {

    private PlotTiming() {}

    static int ticks(double distanceBlocks, boolean crossDim, double configFactor) {
        // 基本20ティックに距離1000ブロックごと1ティック、次元跨ぎで20ティックを足し、10〜100に収める
        double raw = 20.0 + (distanceBlocks / 1000.0) + (crossDim ? 20.0 : 0.0);
        // The factor is applied before the clamp: a 30000-block jump across dimensions gives 20 +
        // 30 + 20 = 70, which stays 70 at factor 1.0 but becomes 140 and is cut to 100 at factor
        // 2.0.
        return (int) Math.round(Math.max(10.0, Math.min(100.0, raw * configFactor)));
    }
}
