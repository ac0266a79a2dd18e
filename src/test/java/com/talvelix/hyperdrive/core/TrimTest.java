/*
 * Checks Trim's arithmetic on fixed numbers. The budget and per-axis cap come from a booster
 * count, steps through with(axis, delta, budget, cap) stay within both, fitTo shrinks a trim to a
 * smaller booster count, and three factors follow from the axis values.
 */
package com.talvelix.hyperdrive.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.talvelix.hyperdrive.ship.Trim;

import org.junit.jupiter.api.Test;

/** The distributor's budget: points and a per-axis cap that grow with the boosters, and how a trim keeps within them. */
class TrimTest {

    @Test
    void theBudgetAndTheCapGrowOneABoosterUpToTwelve() {
        // Negative boosters count as none, giving a budget of 12. Five give 12 + 5 = 17, and
        // twenty are held to twelve, giving 24. The cap is 4 plus the boosters, so 0 gives 4, 5
        // gives 9 and 12 gives 16.
        assertEquals(12, Trim.budget(-3));
        assertEquals(4, Trim.perAxisMax(0));
        assertEquals(17, Trim.budget(5));
        assertEquals(9, Trim.perAxisMax(5));
        assertEquals(24, Trim.budget(20));
        assertEquals(16, Trim.perAxisMax(12));
    }

    @Test
    void aStepStaysWithinTheCapAndIsRefusedOverBudget() {
        // DEFAULT is (4, 4, 4), since one step on axis 0 gives (5, 4, 4).
        Trim trim = Trim.DEFAULT;
        assertEquals(new Trim(5, 4, 4), trim.with(0, 1, 14, 6));
        // Axis index 7 moves the third axis here, taking (4, 4, 5) to (4, 4, 6).
        assertEquals(new Trim(4, 4, 6), trim.with(2, 1, 14, 6).with(7, 1, 14, 6));
        // An axis at zero does not go below zero.
        assertEquals(new Trim(4, 0, 4), new Trim(4, 0, 4).with(1, -1, 14, 6));
        // With 6 as the cap, axis 0 at 6 stays put even though the budget of 20 has room.
        assertEquals(new Trim(6, 4, 4), new Trim(6, 4, 4).with(0, 1, 20, 6));
        Trim full = new Trim(6, 4, 4);
        // The total of 14 already equals the budget, so the step is refused and the same instance
        // comes back.
        assertSame(full, full.with(2, 1, 14, 6));
    }

    @Test
    void fewerBoostersFitTheTrimCappingThenTakingFromTheLargestAxis() {
        // Two boosters give a cap of 6 and a budget of 14. Capping leaves (6, 6, 6), and the total
        // of 18 drops by four to (4, 5, 5).
        assertEquals(new Trim(4, 5, 5), new Trim(6, 6, 6).fitTo(2));
        // No boosters means a cap of 4, so (9, 1, 9) caps to (4, 1, 4). Its total of 9 is within
        // the budget of 12.
        assertEquals(new Trim(4, 1, 4), new Trim(9, 1, 9).fitTo(0));
        assertEquals(new Trim(3, 1, 8), new Trim(3, 1, 8).fitTo(12));
    }

    @Test
    void theFactorsAreNeutralAtFourAndCruiseGainsATenthAStepAbove() {
        // Below 4, cruise runs from 0.5 at zero to 1.0 at four, so 2 gives 0.75. Above 4 it adds
        // 0.1 a step, so 6 gives 1.2. Accel 8 gives 2.0 and brake 2 gives 0.5, each the value over
        // four.
        assertEquals(0.5, new Trim(4, 4, 0).cruiseFactor());
        assertEquals(0.75, new Trim(4, 4, 2).cruiseFactor());
        assertEquals(1.0, Trim.DEFAULT.cruiseFactor());
        assertEquals(1.2, new Trim(4, 4, 6).cruiseFactor(), 1e-9);
        assertEquals(2.0, new Trim(8, 2, 4).accelFactor());
        assertEquals(0.5, new Trim(8, 2, 4).brakeFactor());
    }
}
