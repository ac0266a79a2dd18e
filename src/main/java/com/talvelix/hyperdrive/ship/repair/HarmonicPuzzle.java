/*
 * Models a waveform-matching puzzle. Each board holds a few sine components, each with a period,
 * amplitude and phase. The mask answer marks the components whose sum is the target wave, and the
 * mask live marks the components the player has switched on. Toggling through act flips bits of
 * live, and residual compares the answer sum and the live sum at every sample, so solved holds
 * once all 64 samples match. generate builds boards through lay and draw, and it prefers a target
 * that only one component set reproduces, as counted by solutions; encode and decode carry the
 * arrays and both masks.
 */
package com.talvelix.hyperdrive.ship.repair;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.util.RandomSource;

/**
 * 倍音を重ねた目標波形を、成分の点灯を切り替えて再現する修理パズル。
 */
public final class HarmonicPuzzle implements RepairPuzzle {

    /** 1周期あたりの標本点数。 */
    public static final int SAMPLES = 64;

    /**
     * Wraps sample indices into 0..63 with a bitwise AND, which equals modulo only because SAMPLES
     * is a power of two.
     */
    private static final int MASK = 63;

    /**
     * Peak magnitude of one SINE entry; span multiplies it by a component's amplitude to get that
     * component's tallest excursion.
     */
    public static final int UNIT = 64;

    @Override
    public RepairKind kind() {
        return RepairKind.HARMONICS;
    }

    @Override
    public boolean act(int index, int op) {
        // op is ignored, so every action is a toggle and an out-of-range index returns false.
        return toggle(index);
    }

    @Override
    public void encode(FriendlyByteBuf buf) {
        write(this, buf);
    }

    /** 64点サイクルの正弦波。頂点は正負の±{@link #UNIT}で揃えてある。 */
    private static final int[] SINE = {0, 6, 12, 19, 24, 30, 36, 41, 45, 49, 53, 56, 59, 61, 63, 64, 64, 64, 63, 61, 59,
            56, 53, 49, 45, 41, 36, 30, 24, 19, 12, 6, 0, -6, -12, -19, -24, -30, -36, -41, -45, -49, -53, -56, -59,
            -61, -63, -64, -64, -64, -63, -61, -59, -56, -53, -49, -45, -41, -36, -30, -24, -19, -12, -6};

    /** 成分が取りうる周期(標本点数)。 */
    private static final int[] PERIODS = {64, 32, 16, 8};

    /** 位相の刻み幅。 */
    private static final int PHASE_STEP = 4;

    /**
     * generate clamps the component count to this range and decode rejects counts outside it; at 7
     * components, solutions checks 128 masks.
     */
    public static final int MAX_HARMONICS = 7;
    public static final int MIN_HARMONICS = 2;
    public static final int MAX_AMPLITUDE = 3;

    /** 一意な解を持つ盤を引く試行回数。 */
    private static final int TRIES = 64;

    private final byte[] periods;
    private final byte[] amplitudes;
    private final byte[] phases;
    /**
     * Bit i set means component i belongs to the target; it is fixed at construction.
     */
    private final int answer;
    /**
     * Bit i set means component i is currently sounding; only toggle changes it after
     * construction.
     */
    private int live;

    private HarmonicPuzzle(byte[] periods, byte[] amplitudes, byte[] phases, int answer, int live) {
        this.periods = periods;
        this.amplitudes = amplitudes;
        this.phases = phases;
        this.answer = answer;
        this.live = live;
    }

    public int count() {
        return periods.length;
    }

    public int period(int i) {
        // Masked with 0xff so the stored byte reads as unsigned.
        return periods[i] & 0xff;
    }

    public int amplitude(int i) {
        return amplitudes[i] & 0xff;
    }

    public int phase(int i) {
        return phases[i] & 0xff;
    }

    public boolean on(int i) {
        return (live & (1 << i)) != 0;
    }

    /** 成分iの時刻tでの値。 */
    public int value(int i, int t) {
        // step is how many table entries one sample advances: period 64 gives 1 and period 8 gives
        // 8. For example, period 16, phase 4 and t=3 read SINE[(3*4+4)&63], which is SINE[16],
        // times the amplitude.
        int step = SAMPLES / period(i);
        return amplitude(i) * SINE[(t * step + phase(i)) & MASK];
    }

    /** 正解の成分を重ねた目標波形。 */
    public int wave(int t) {
        return sum(answer, t);
    }

    /** 目標波形から鳴っている音を引いたもの。受かる条件は、これが全点ゼロになること。 */
    public int residual(int t) {
        return sum(answer, t) - sum(live, t);
    }

    /** 成分iを切り替えたときの残差。 */
    public int residualIf(int i, int t) {
        // Previews a toggle without touching live: switching off a sounding component adds its
        // value back to the residual, while switching one on subtracts it.
        int one = value(i, t);
        return on(i) ? residual(t) + one : residual(t) - one;
    }

    private int sum(int mask, int t) {
        int total = 0;
        for (int i = 0; i < count(); i++)
            if ((mask & (1 << i)) != 0) total += value(i, t);
        return total;
    }

    /** 残差の絶対値の総和。解けていれば0。 */
    public int residualSum() {
        int total = 0;
        for (int t = 0; t < SAMPLES; t++) total += Math.abs(residual(t));
        return total;
    }

    /** 目標波形の絶対値の総和。 */
    public int waveSum() {
        int total = 0;
        for (int t = 0; t < SAMPLES; t++) total += Math.abs(wave(t));
        return total;
    }

    /** 目標波形の最大振幅に、最も大きい成分の振幅を足した縦の幅。 */
    public int span() {
        // Starting at 1 keeps span positive even if every target sample is zero.
        int peak = 1;
        for (int t = 0; t < SAMPLES; t++) peak = Math.max(peak, Math.abs(wave(t)));
        int tallest = 0;
        for (int i = 0; i < count(); i++) tallest = Math.max(tallest, amplitude(i) * UNIT);
        return peak + tallest;
    }

    /** {@code index}の倍音の点灯を切り替える。 */
    public boolean toggle(int index) {
        if (index < 0 || index >= count()) return false;
        live ^= 1 << index;
        return true;
    }

    @Override
    public boolean solved() {
        for (int t = 0; t < SAMPLES; t++)
            if (residual(t) != 0) return false;
        return true;
    }

    /** 目標波形をちょうど再現する成分の組の数。 */
    public int solutions() {
        int n = count();
        int[][] table = new int[n][SAMPLES];
        for (int i = 0; i < n; i++)
            for (int t = 0; t < SAMPLES; t++) table[i][t] = value(i, t);
        int[] target = new int[SAMPLES];
        for (int t = 0; t < SAMPLES; t++) target[t] = sum(answer, t);
        int found = 0;
        // All 2^n subsets are checked, including the empty one and answer itself, so the count is
        // at least 1.
        for (int mask = 0; mask < (1 << n); mask++)
            if (flat(table, target, mask, n)) found++;
        return found;
    }

    private static boolean flat(int[][] table, int[] target, int mask, int n) {
        for (int t = 0; t < SAMPLES; t++) {
            int total = 0;
            for (int i = 0; i < n; i++)
                if ((mask & (1 << i)) != 0) total += table[i][t];
            // Stops at the first sample where this subset's sum differs from the target.
            if (total != target[t]) return false;
        }
        return true;
    }

    public static HarmonicPuzzle forDifficulty(RandomSource random, int difficulty) {
        // 0 gives 5 components with 2 in the answer, 1 gives 6 with 2, and any other value,
        // negatives included, gives 6 with 3.
        return switch (difficulty) {
            case 0 -> generate(random, 5, 2);
            case 1 -> generate(random, 6, 2);
            default -> generate(random, 6, 3);
        };
    }

    public static HarmonicPuzzle generate(RandomSource random, int components, int chosen) {
        int n = Math.max(MIN_HARMONICS, Math.min(MAX_HARMONICS, components));
        // k stays below n, so the answer never uses every component; generate(random, 9, 0) lays
        // boards with n=7 and k=1.
        int k = Math.max(1, Math.min(n - 1, chosen));
        HarmonicPuzzle loose = null;
        for (int tried = 0; tried < TRIES; tried++) {
            HarmonicPuzzle board = lay(random, n, k);
            // Boards that start already solved are skipped. The first unsolved board with a unique
            // solution is returned, and otherwise the last unsolved one is kept as the fallback.
            if (!board.solved()) {
                loose = board;
                if (board.solutions() == 1) return board;
            }
        }
        // Reached only when no unique board was found; if every try started solved, a fresh board
        // is returned without any check.
        return loose != null ? loose : lay(random, n, k);
    }

    private static HarmonicPuzzle lay(RandomSource random, int n, int k) {
        byte[] periods = new byte[n];
        byte[] amplitudes = new byte[n];
        byte[] phases = new byte[n];
        draw(random, periods, amplitudes, phases);
        int[] order = new int[n];
        // Shuffles the indices 0..n-1 by swapping from the end down; the first k shuffled indices
        // then form the answer mask.
        for (int i = 0; i < n; i++) order[i] = i;
        for (int i = n - 1; i > 0; i--) {
            int j = random.m_188503_(i + 1);
            int swap = order[i];
            order[i] = order[j];
            order[j] = swap;
        }
        int answer = 0;
        for (int i = 0; i < k; i++) answer |= 1 << order[i];
        // noise is XORed into answer to form the starting live mask. The first draw with at least
        // two bits set is taken, so the start differs from the answer in at least two bits, and
        // after 32 failed draws 0b11 flips components 0 and 1.
        int noise = 0b11;
        for (int tried = 0; tried < 32; tried++) {
            int candidate = random.m_188503_(1 << n);
            if (Integer.bitCount(candidate) >= 2) {
                noise = candidate;
                break;
            }
        }
        return new HarmonicPuzzle(periods, amplitudes, phases, answer, answer ^ noise);
    }

    private static void draw(RandomSource random, byte[] periods, byte[] amplitudes, byte[] phases) {
        int n = periods.length;
        for (int i = 0; i < n; i++) {
            for (int tried = 0; tried < 64; tried++) {
                int period = PERIODS[random.m_188503_(PERIODS.length)];
                // Phases are multiples of PHASE_STEP. periods[i] stays 0, which is not a valid
                // period, when all 64 picks clash, and that is what triggers fill.
                int phase = random.m_188503_(SAMPLES / PHASE_STEP) * PHASE_STEP;
                if (!clashes(periods, phases, i, period, phase)) {
                    periods[i] = (byte) period;
                    phases[i] = (byte) phase;
                    break;
                }
            }
            if (periods[i] == 0) fill(periods, phases, i);
            // The amplitude is drawn apart from the clash check, so it plays no part in telling
            // components apart.
            amplitudes[i] = (byte) (1 + random.m_188503_(MAX_AMPLITUDE));
        }
    }

    private static boolean clashes(byte[] periods, byte[] phases, int i, int period, int phase) {
        for (int j = 0; j < i; j++) {
            if ((periods[j] & 0xff) != period) continue;
            int gap = Math.abs((phases[j] & 0xff) - phase);
            // Components with the same period clash when their phases are equal or differ by
            // exactly SAMPLES/2. For example, period 16 at phase 40 against an earlier period 16
            // at phase 8 gives a gap of 32 and clashes.
            if (gap == 0 || gap == SAMPLES / 2) return true;
        }
        return false;
    }

    private static void fill(byte[] periods, byte[] phases, int i) {
        // Deterministic fallback that takes the first non-clashing pair, scanning periods in
        // PERIODS order and phases 0, 4, ... 60.
        for (int period : PERIODS)
            for (int phase = 0; phase < SAMPLES; phase += PHASE_STEP)
                if (!clashes(periods, phases, i, period, phase)) {
                    periods[i] = (byte) period;
                    phases[i] = (byte) phase;
                    return;
                }
    }


    private static void write(HarmonicPuzzle board, FriendlyByteBuf buf) {
        // Wire layout: a count byte, then period, amplitude and phase bytes for each component,
        // then answer and live through m_130130_; decode reads the same order.
        buf.writeByte(board.count());
        for (int i = 0; i < board.count(); i++) {
            buf.writeByte(board.period(i));
            buf.writeByte(board.amplitude(i));
            buf.writeByte(board.phase(i));
        }
        buf.m_130130_(board.answer);
        buf.m_130130_(board.live);
    }

    public static HarmonicPuzzle decode(FriendlyByteBuf buf) {
        int n = buf.readByte();
        // The count byte is read signed, and this check rejects it before any array is sized.
        if (n < MIN_HARMONICS || n > MAX_HARMONICS)
            throw new IllegalArgumentException("倍音の本数が壊れている: " + n);
        byte[] periods = new byte[n];
        byte[] amplitudes = new byte[n];
        byte[] phases = new byte[n];
        for (int i = 0; i < n; i++) {
            int period = buf.readByte() & 0xff;
            int amplitude = buf.readByte() & 0xff;
            int phase = buf.readByte() & 0xff;
            if (!known(period))
                throw new IllegalArgumentException("倍音の周期が壊れている: " + period);
            if (amplitude < 1 || amplitude > MAX_AMPLITUDE)
                throw new IllegalArgumentException("倍音の振幅が壊れている: " + amplitude);
            if (phase < 0 || phase >= SAMPLES)
                throw new IllegalArgumentException("倍音の位相が壊れている: " + phase);
            periods[i] = (byte) period;
            amplitudes[i] = (byte) amplitude;
            phases[i] = (byte) phase;
        }
        int answer = buf.m_130242_();
        int live = buf.m_130242_();
        int all = (1 << n) - 1;
        // answer must be a non-empty subset of the n components, while live may be any subset,
        // including none.
        if (answer <= 0 || answer > all || live < 0 || live > all)
            throw new IllegalArgumentException("倍音の選び方が壊れている");
        return new HarmonicPuzzle(periods, amplitudes, phases, answer, live);
    }

    private static boolean known(int period) {
        for (int known : PERIODS) if (known == period) return true;
        return false;
    }

}
