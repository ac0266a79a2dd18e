/*
 * Runs a find-the-hidden-value minigame on a dial from 0 to 999. The player sets the dial with
 * aim, and test then records the try and either narrows the low..high bounds around the hidden
 * target or marks a hit when within tolerance. verdict, lastBeat and narrowed read the bounded try
 * history and the bounds to give feedback. generate picks the target and starting dial, and encode
 * and decode carry the full state, with decode rejecting out-of-range values.
 */
package com.talvelix.hyperdrive.ship.repair;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.util.RandomSource;

public final class ResonancePuzzle implements RepairPuzzle {

    public static final int RANGE = 1000;
    /**
     * Only the most recent ten tries are kept; test drops the oldest.
     */
    public static final int HISTORY_MAX = 10;
    public static final int MAX_TOLERANCE = 250;

    public static final int TOO_HIGH = 1;
    public static final int TOO_LOW = -1;
    public static final int MATCH = 0;

    private static final int OP_AIM = 0;
    private static final int OP_TEST = 1;

    private final int target;
    private final int tolerance;
    private int dial;
    /**
     * Inclusive bounds that contain the target; test only ever shrinks them.
     */
    private int low;
    private int high;
    private boolean hit;
    private final List<Integer> tries;

    private ResonancePuzzle(int target, int tolerance, int dial, int low, int high,
                            boolean hit, List<Integer> tries) {
        this.target = target;
        this.tolerance = tolerance;
        this.dial = dial;
        this.low = low;
        this.high = high;
        this.hit = hit;
        this.tries = tries;
    }

    public int dial() { return dial; }
    public int low() { return low; }
    public int high() { return high; }
    public int span() { return high - low + 1; }
    public int tolerance() { return tolerance; }
    public int historySize() { return tries.size(); }
    public int tryAt(int n) { return tries.get(n); }

    /**
     * Classifies the n-th stored try as MATCH within tolerance, otherwise TOO_HIGH or TOO_LOW
     * relative to the target; n indexes the trimmed history, oldest first.
     */
    public int verdict(int n) {
        int d = tries.get(n);
        if (Math.abs(d - target) <= tolerance) return MATCH;
        return d > target ? TOO_HIGH : TOO_LOW;
    }

    public static final int BEAT_NONE = -1;
    public static final int BEAT_MAX = 4;

    /**
     * Gap thresholds for lastBeat: with tolerance 30, a last try 200 away gives 2, one 400 away
     * gives 3, and one over 500 away gives BEAT_MAX.
     */
    private static final int[] BEAT_EDGES = {125, 250, 500};
    public int lastBeat() {
        if (tries.isEmpty()) return BEAT_NONE;
        int gap = Math.abs(tries.get(tries.size() - 1) - target);
        if (gap <= tolerance) return MATCH;
        for (int i = 0; i < BEAT_EDGES.length; i++) {
            if (gap <= BEAT_EDGES[i]) return i + 1;
        }
        return BEAT_MAX;
    }

    private static final float NEAR = 0.9F;

    // Progress on a log scale of how far the range has shrunk toward the tolerance window.
    public float narrowed() {
        if (hit) return 1F;
        int goal = 2 * tolerance + 1;
        double done = Math.log((double) RANGE / span());
        double all = Math.log((double) RANGE / goal);
        return (float) (NEAR * Math.max(0.0, Math.min(1.0, done / all)));
    }

    @Override
    public boolean act(int index, int op) {
        return switch (op) {
            case OP_AIM -> aim(index);
            case OP_TEST -> test();
            default -> false;
        };
    }

    public boolean aim(int value) {
        // Rejects values off the dial and re-aiming at the current value, so a false return means
        // nothing changed.
        if (value < 0 || value >= RANGE || value == dial) return false;
        dial = value;
        return true;
    }

    public boolean test() {
        // After a hit the puzzle is finished and further tests are refused.
        if (hit) return false;
        tries.add(dial);
        if (tries.size() > HISTORY_MAX) tries.remove(0);
        int gap = dial - target;
        if (Math.abs(gap) <= tolerance) {
            hit = true;
        } else if (gap > 0) {
            // Cutting just below or above the dial keeps the target inside low..high, because the
            // dial is more than tolerance away from it; decode checks the same bound.
            high = Math.min(high, dial - 1);
        } else {
            low = Math.max(low, dial + 1);
        }
        return true;
    }

    @Override
    public boolean solved() { return hit; }

    @Override
    public RepairKind kind() { return RepairKind.RESONANCE; }

    @Override
    public void encode(FriendlyByteBuf buf) { write(this, buf); }

    /**
     * Higher difficulty narrows the tolerance window: 60, 45, then 30 for any other value.
     */
    public static ResonancePuzzle forDifficulty(RandomSource random, int difficulty) {
        return switch (difficulty) {
            case 0 -> generate(random, 60);
            case 1 -> generate(random, 45);
            default -> generate(random, 30);
        };
    }

    public static ResonancePuzzle generate(RandomSource random, int tolerance) {
        tolerance = Math.max(1, Math.min(MAX_TOLERANCE, tolerance));
        int target = random.m_188503_(RANGE);
        int dial = random.m_188503_(RANGE);
        // A starting dial already within tolerance is moved half the range away: target 400, dial
        // 420 and tolerance 60 give dial 920.
        if (Math.abs(dial - target) <= tolerance) {
            dial = (dial + RANGE / 2) % RANGE;
        }
        return new ResonancePuzzle(target, tolerance, dial, 0, RANGE - 1, false, new ArrayList<>());
    }

    private static void write(ResonancePuzzle puzzle, FriendlyByteBuf buf) {
        // Field order must match decode: five ints, the hit flag, the history count, then each
        // try.
        buf.m_130130_(puzzle.target);
        buf.m_130130_(puzzle.tolerance);
        buf.m_130130_(puzzle.dial);
        buf.m_130130_(puzzle.low);
        buf.m_130130_(puzzle.high);
        buf.writeBoolean(puzzle.hit);
        buf.m_130130_(puzzle.tries.size());
        for (int d : puzzle.tries) buf.m_130130_(d);
    }

    public static ResonancePuzzle decode(FriendlyByteBuf buf) {
        int target = buf.m_130242_();
        int tolerance = buf.m_130242_();
        int dial = buf.m_130242_();
        int low = buf.m_130242_();
        int high = buf.m_130242_();
        boolean hit = buf.readBoolean();
        // These checks mirror the ranges generate and test maintain; a history count above
        // HISTORY_MAX is refused before the list is allocated.
        if (target < 0 || target >= RANGE || dial < 0 || dial >= RANGE) {
            throw new IllegalArgumentException("共振の盤の目盛が壊れている: " + dial + "/" + target);
        }
        if (tolerance < 1 || tolerance > MAX_TOLERANCE) {
            throw new IllegalArgumentException("共振の盤の許容差が壊れている: " + tolerance);
        }
        if (low < 0 || high >= RANGE || low > high || target < low || target > high) {
            throw new IllegalArgumentException("共振の盤の上下限が壊れている: " + low + "〜" + high);
        }
        int count = buf.m_130242_();
        if (count < 0 || count > HISTORY_MAX) {
            throw new IllegalArgumentException("共振の盤の履歴が壊れている: " + count);
        }
        List<Integer> tries = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            int d = buf.m_130242_();
            if (d < 0 || d >= RANGE) {
                throw new IllegalArgumentException("共振の盤の履歴が壊れている: " + d);
            }
            tries.add(d);
        }
        return new ResonancePuzzle(target, tolerance, dial, low, high, hit, tries);
    }
}
