/*
 * Phases of a jump; isMidJump groups ACCEL, TUNNEL and DECEL, isCruising groups IDLE and PLOT, and
 * SPOOL and DONE fall in neither.
 */
package com.talvelix.hyperdrive.jump;

/**
 * 跳躍の段階。
 */
public enum JumpPhase {
    /** 待機。 */
    IDLE,
    /** ワープドライブ展開中。 */
    SPOOL,
    /** 加速中。 */
    ACCEL,
    /** トンネル中。跳躍の本体。 */
    TUNNEL,
    /** 減速中。 */
    DECEL,
    /** 跳躍完了。 */
    DONE,
    /** 航路を選んでいる状態。 */
    PLOT;

    public boolean isMidJump() {
        return this == ACCEL || this == TUNNEL || this == DECEL;
    }

    /** 跳躍中でも準備中でもない状態。 */
    public boolean isCruising() {
        return this == IDLE || this == PLOT;
    }
}
