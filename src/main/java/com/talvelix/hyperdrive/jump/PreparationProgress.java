/*
 * Turns preparation state into a percentage in two phases: loading covers 0 to 94 and charging
 * covers 95 to 100, so the shown value only reaches 100 when charging is finished.
 */
package com.talvelix.hyperdrive.jump;

/** 準備の進み具合（パーセント）の算出。 */
public final class PreparationProgress {

    private PreparationProgress() {}

    /** チャンクの読み込みと最低待機時間の遅い方で 0〜94% を返す。 */
    public static int loading(int loadedChunks, int requiredChunks, int elapsedTicks,
                              int minimumTicks) {
        // No required chunks counts as fully loaded; each ratio is clamped to 0 to 1, so negative
        // or excess counts cannot push progress out of range.
        double chunkRatio = requiredChunks <= 0
                ? 1.0
                : Math.max(0.0, Math.min(1.0, loadedChunks / (double) requiredChunks));
        double timeRatio = minimumTicks <= 0
                ? 1.0
                : Math.max(0.0, Math.min(1.0, elapsedTicks / (double) minimumTicks));
        // The slower of the two decides: 30 of 60 chunks (0.5) and 80 of 100 ticks (0.8) give
        // floor(94 × 0.5) = 47.
        return (int) Math.floor(94.0 * Math.min(chunkRatio, timeRatio));
    }

    /** 準備完了かつ充填時間を過ぎるまで 95〜99% に留める。 */
    public static int charging(int elapsedTicks, int chargeDurationTicks, boolean ready) {
        // 100 needs both readiness and the full charge time.
        if (ready && elapsedTicks >= chargeDurationTicks) return 100;
        double ratio = chargeDurationTicks <= 0
                ? 1.0
                : Math.max(0.0, Math.min(1.0, elapsedTicks / (double) chargeDurationTicks));
        // With 40 charge ticks, 20 elapsed gives 95 + floor(2.5) = 97; at 40 ticks but not ready
        // the sum is 100, held at 99.
        return Math.min(99, 95 + (int) Math.floor(5.0 * ratio));
    }

}
