package com.talvelix.hyperdrive.jump;

final class TransitTiming {
    private static final int BASE_TICKS = 600;
    private static final int TICKS_PER_1000_BLOCKS = 40;
    private static final int CROSS_DIMENSION_TICKS = 500;
    private static final double DURATION_SCALE = 2.0 / 3.0;

    private TransitTiming() {}

    /**
     * For example, 5000 blocks across dimensions with factor 1 gives 600 + 200 + 500 = 1300, which
     * scales to 867. The cap applies before scaling, so the result never exceeds two thirds of
     * maxTicks.
     */
    static int ticks(double distance, boolean crossDimension, double gradeTimeFactor, int maxTicks) {
        double base = BASE_TICKS + distance / 1000.0 * TICKS_PER_1000_BLOCKS
                + (crossDimension ? CROSS_DIMENSION_TICKS : 0);
        double graded = base * gradeTimeFactor;
        return (int) Math.round(Math.min(maxTicks, graded) * DURATION_SCALE);
    }
}
