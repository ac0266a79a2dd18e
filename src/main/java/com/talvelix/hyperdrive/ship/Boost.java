package com.talvelix.hyperdrive.ship;

/**
 * 加速器の巡航アシストの式。サーバーの {@link BoostTicker} とクライアントの噴射炎が同じ式を使う。
 *
 * <p>The assist pushes a ship that already moves forward, hardest at low speed, and fades to
 * nothing at the cruise speed; above it the result turns negative. Speeds are in blocks per
 * second, the assist in blocks per second squared.
 */
public final class Boost {

    private Boost() {}

    /**
     * The mass a full set of boosters (Trim.BLOCKS_FOR_FULL) carries at thrust-to-weight 1: the
     * figure the manual's booster page quotes with that count.
     */
    private static final double RATED_MASS = 130_000.0;
    /** The assist at a standstill with thrust-to-weight 1 or more. */
    private static final double PEAK_ASSIST = 5.0;
    /** Where the assist fades out: the speed a ship leaves a jump with (JumpSequencer's exit speed). */
    private static final double CRUISE_SPEED = 25.0;

    /** ブロック数は0～Trim.BLOCKS_FOR_FULLに収める（予算と同じ頭打ち） */
    private static int counted(int blocks) {
        return Math.min(Math.max(0, blocks), Trim.BLOCKS_FOR_FULL);
    }

    /** Example: 6 boosters on a 65 000 ship give 1.0, on a 130 000 ship 0.5. */
    public static double thrustToWeight(int boostBlocks, double mass) {
        if (mass <= 0.0) return 0.0;
        return RATED_MASS * counted(boostBlocks) / Trim.BLOCKS_FOR_FULL / mass;
    }

    /** The assist at a standstill; thrust-to-weight above 1 adds nothing. */
    public static double maxAssist(int boostBlocks, double mass) {
        return PEAK_ASSIST * Math.min(1.0, thrustToWeight(boostBlocks, mass));
    }

    /**
     * The assist at this forward speed: none when standing or moving backward, maxAssist just
     * above 0, half of it at half the cruise speed, 0 at the cruise speed and negative above.
     */
    public static double assist(double alongVelocity, int boostBlocks, double mass) {
        if (alongVelocity <= 0.0) return 0.0;
        return maxAssist(boostBlocks, mass) * (1.0 - alongVelocity / CRUISE_SPEED);
    }
}
