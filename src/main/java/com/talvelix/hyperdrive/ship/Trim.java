/*
 * Holds a ship's three trim levels (acceleration, braking, cruise) and the limits a block count
 * sets on them: each axis is capped at perAxisMax and their sum at budget. with() moves one axis
 * and keeps the old trim if the new sum would exceed the budget; fitTo() shrinks an existing trim
 * when the count drops. The factor methods turn levels into multipliers measured against NEUTRAL.
 */
package com.talvelix.hyperdrive.ship;

public record Trim(int accel, int brake, int cruise) {

    public static final int NEUTRAL = 4;
    public static final Trim DEFAULT = new Trim(NEUTRAL, NEUTRAL, NEUTRAL);

    /**
     * 予算はブロック数に連動する。素の予算は{@value #DEFAULT_BUDGET}、
     * ブロック1基ごとに{@link #PER_BLOCK}ずつ増え、{@link #BLOCKS_FOR_FULL}基で頭打ちになる。
     */
    public static final int DEFAULT_BUDGET = 12;
    private static final int PER_BLOCK = 1;
    public static final int BLOCKS_FOR_FULL = 12;

    /** 中立より上の巡航係数の1段あたりの増分 */
    private static final double ABOVE_NEUTRAL_STEP = 0.1;

    /** 数えるブロック数は0～{@link #BLOCKS_FOR_FULL}に収める */
    private static int counted(int blocks) {
        return Math.min(Math.max(0, blocks), BLOCKS_FOR_FULL);
    }

    public static int budget(int blocks) {
        // Example: 5 blocks give budget 17 and an axis cap of 9; 20 blocks are counted as 12,
        // giving budget 24 and cap 16.
        return DEFAULT_BUDGET + PER_BLOCK * counted(blocks);
    }

    /** ブロック数に応じた軸ごとの上限 */
    public static int perAxisMax(int blocks) {
        return NEUTRAL + PER_BLOCK * counted(blocks);
    }

    public int total() { return accel + brake + cruise; }

    /** 1段ずつ。総割当が予算を超える動きは受け付けない */
    public Trim with(int axis, int delta, int budget, int axisMax) {
        int a = accel, b = brake, c = cruise;
        switch (axis) {
            case 0 -> a = clamp(a + delta, axisMax);
            case 1 -> b = clamp(b + delta, axisMax);
            // Any axis number other than 0 or 1 changes cruise.
            default -> c = clamp(c + delta, axisMax);
        }
        Trim next = new Trim(a, b, c);
        return next.total() > budget ? this : next;
    }

    /**
     * ブロック数が減ったときの収め方。各軸の上限に削ってから、なお予算を超えて
     * いれば大きい軸から1段ずつ減らす。
     */
    public Trim fitTo(int blocks) {
        int max = perAxisMax(blocks);
        int budget = budget(blocks);
        int a = clamp(accel, max), b = clamp(brake, max), c = clamp(cruise, max);
        // Removes one step at a time from the largest axis, preferring accel, then brake, on ties.
        // Example with 2 blocks (cap 6, budget 14): (6,6,6) goes to (5,6,6), (5,5,6), (5,5,5) and
        // stops at (4,5,5).
        while (a + b + c > budget && a + b + c > 0) {
            if (a >= b && a >= c) a--; else if (b >= c) b--; else c--;
        }
        return new Trim(a, b, c);
    }

    private static int clamp(int value, int axisMax) {
        return Math.max(0, Math.min(axisMax, value));
    }

    /** 加速の係数 */
    public double accelFactor() { return accel / (double) NEUTRAL; }

    /** 制動の減速レート係数 */
    public double brakeFactor() { return brake / (double) NEUTRAL; }

    /**
     * 巡航速度の目標係数。中立以下は0.5～1.0、中立より上は1段ごとに
     * {@link #ABOVE_NEUTRAL_STEP}ずつ増える。
     */
    public double cruiseFactor() {
        // Example: cruise 0 gives 0.5, 2 gives 0.75, 4 gives 1.0, and 6 gives 1.2.
        if (cruise <= NEUTRAL) return 0.5 + 0.5 * (cruise / (double) NEUTRAL);
        return 1.0 + ABOVE_NEUTRAL_STEP * (cruise - NEUTRAL);
    }
}
