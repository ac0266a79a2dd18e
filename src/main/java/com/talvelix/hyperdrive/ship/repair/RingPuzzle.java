/*
 * Holds a chain of phase rings as offsets 0–47 from straight up, turns them through handles that
 * also drag the neighbouring rings, and counts the puzzle solved when every ring is within
 * TOLERANCE of zero. drag defines the coupling; turn applies it, and matrix turns it into a
 * coefficient matrix per ring count. That matrix's inverse modulo STEPS, cached per count, lets
 * moves compute the least number of handle turns. generate draws random boards until moves matches
 * the requested count, falling back to the closest board, or to scramble when no inverse exists.
 * write and decode carry the ring count and marks as one byte each.
 */
package com.talvelix.hyperdrive.ship.repair;

import com.talvelix.hyperdrive.HyperdriveMod;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.util.RandomSource;

import org.jetbrains.annotations.Nullable;

/**
 * 位相環。{@link #rings()} 枚のリングが並び、ハンドルを回すと隣のリングも連動して回る。
 * 全リングが真上を向いたら成功。
 *
 * <p>モデル（各リングの角度は真上からのずれ・ステップ単位）:
 * ハンドル k を dir 方向に 1 回回すと、隣接するリングだけ連動して
 * <ul>
 *   <li>リング k   → +dir × 1</li>
 *   <li>リング k+1 → +dir × {@link #DRAG_OUT}</li>
 *   <li>リング k−1 → +dir × {@link #DRAG_IN}</li>
 * </ul>
 * 隣接しないリングは動かないので、全体は閉じた環ではなくチェーンになる。
 *
 * <p>難しさは与えたい手数（{@link #generate(RandomSource, int, int)}）で決まる。
 * 初期角度を乱数で引き、そこから真上へ戻す最短の回転数を逆行列 (mod {@link #STEPS}) と
 * 許容誤差内の目標の全列挙（5^n 通り）で数える。
 * {@link #TOLERANCE} ステップ以内なら真上とみなす。
 */
public final class RingPuzzle implements RepairPuzzle {
    /** 1 周のステップ数。 */
    public static final int STEPS = 48;
    /** 真上とみなす許容誤差（ステップ）。 */
    public static final int TOLERANCE = 2;
    /** リング枚数の下限・上限。 */
    public static final int MIN_RINGS = 2;
    public static final int MAX_RINGS = 4;

    /** ハンドルの次（+1）のリングが動く量の係数。 */
    private static final int DRAG_OUT = 2;
    /** ハンドルの前（−1）のリングが動く量の係数。dir と逆向きに 1。 */
    private static final int DRAG_IN = -1;

    /** 各リングの向き。0 … 47。真上のとき 0。 */
    private final int[] marks;

    /** 手数どおりの盤を引くための試行回数。 */
    private static final int TRIES = 2000;
    /** 逆行列が無く最短手数を数えられないとき。 */
    private static final int UNREACHABLE = -1;

    private RingPuzzle(int[] marks) {
        this.marks = marks;
    }

    /**
     * ハンドル {@code handle} を回したとき、リング {@code ring} が動く量の係数。
     * dir 方向（+1/−1）を掛けた値を {@link #turn} は使う。0 は「連動しない」。
     */
    private static int drag(int handle, int ring, int rings) {
        // Out-of-range handles or rings yield 0, so callers may pass any index; the value is the
        // coupling for one turn in the +1 direction.
        if (handle < 0 || handle >= rings || ring < 0 || ring >= rings) return 0;
        if (ring == handle) return 1;
        if (ring == handle + 1) return DRAG_OUT;
        if (ring == handle - 1) return DRAG_IN;
        return 0;
    }

    @Override
    public RepairKind kind() {
        return RepairKind.RINGS;
    }

    /** 自分のリング枚数。 */
    public int rings() {
        return marks.length;
    }

    /** リング {@code ring} の現在の向き（0 … 47、真上のとき 0）。 */
    public int mark(int ring) {
        return marks[ring];
    }

    /** リング {@code ring} が真上（許容誤差以内）を向いているか。 */
    public boolean aligned(int ring) {
        return offset(marks[ring]) <= TOLERANCE;
    }

    /** 向きから真上までの最短の距離（0 … {@link #STEPS}/2）。 */
    public static int offset(int mark) {
        // The mark is folded into 0..47 first, then the shorter way round is taken: mark 46 gives
        // min(46, 2) = 2, which aligned still accepts.
        int m = Math.floorMod(mark, STEPS);
        return Math.min(m, STEPS - m);
    }

    /** 真上を向いているリングの数。 */
    public int alignedCount() {
        int n = 0;
        for (int i = 0; i < marks.length; i++) {
            if (aligned(i)) n++;
        }
        return n;
    }

    /**
     * ハンドル {@code moved} を回したときのリング {@code ring} の連動量。
     * 正は回した方向、負は逆向きへ動く。0 は動かない。
     */
    public int drag(int moved, int ring) {
        return drag(moved, ring, marks.length);
    }

    /**
     * ハンドルを 1 回回す。{@code dir} が 0 以外なら +1 方向、0 なら −1 方向。
     */
    @Override
    public boolean act(int handle, int dir) {
        return turn(handle, dir != 0);
    }

    /**
     * ハンドルを 1 回回す。ハンドルのリングと隣接 2 枚が連動して回る。
     *
     * @param clockwise true なら +1 方向、false なら −1 方向
     * @return 成功（handle が範囲外なら false）
     */
    public boolean turn(int handle, boolean clockwise) {
        if (handle < 0 || handle >= marks.length) return false;
        int dir = clockwise ? 1 : -1;
        // Each ring moves by its coupling times dir, wrapped into 0..47. On three rings at
        // [0,0,0], turn(1, true) moves ring 0 by −1 to 47, ring 1 by +1 and ring 2 by +2, giving
        // [47,1,2].
        for (int ring = 0; ring < marks.length; ring++) {
            int w = drag(handle, ring, marks.length);
            if (w != 0) marks[ring] = Math.floorMod(marks[ring] + w * dir, STEPS);
        }
        return true;
    }

    @Override public void encode(FriendlyByteBuf buf) { RingPuzzle.write(this, buf); }

    /** 状態が正解か（全リングが真上）。 */
    @Override public boolean solved() {
        for (int i = 0; i < marks.length; i++) if (!aligned(i)) return false;
        return true;
    }

    // ===== 生成 =====

    /**
     * 難易度プリセットから生成する。0 は 3 枚 8 手、1 は 4 枚 10 手、それ以外は 4 枚 12 手。
     */
    public static RingPuzzle forDifficulty(RandomSource random,
                                            int difficulty) {
        return switch (difficulty) {
            case 0 -> generate(random, 3, 8);
            case 1 -> generate(random, 4, 10);
            default -> generate(random, 4, 12);
        };
    }

    /**
     * 与えたい手数で生成する。
     *
     * <p>初期角度を乱数で引き、ちょうど {@code requestedSteps} 手で戻せる盤を探す。
     * {@link #TRIES} 回で引けなければ、手数が最も近い盤で代用する。
     */
    public static RingPuzzle generate(RandomSource random, int rings, int requestedSteps) {
        // Clamping to MIN_RINGS..MAX_RINGS also keeps n a valid index into the INVERSE cache; want
        // is at least 1 because a solved board costs 0.
        int n = Math.max(MIN_RINGS, Math.min(MAX_RINGS, rings));
        int want = Math.max(1, requestedSteps);
        // Two rings give determinant 1·1 − (−1)·2 = 3, which shares the factor 3 with 48, so
        // inverse(2) is null and the board is built by random turns. Three and four rings give 5
        // and 11, which do invert.
        if (inverse(n) == null) return scramble(random, n, want);

        int[] best = null;
        int bestGap = Integer.MAX_VALUE;
        // The same marks array is refilled on every try, so a match or a new best is cloned before
        // it is overwritten.
        int[] marks = new int[n];
        for (int t = 0; t < TRIES; t++) {
            for (int i = 0; i < n; i++) marks[i] = random.m_188503_(STEPS);
            int m = moves(marks);
            // An exact match returns at once. Otherwise only boards needing at least one turn
            // compete, which excludes solved boards, and on an equal gap the earlier draw is kept
            // because the comparison is strict.
            if (m == want) {
                return new RingPuzzle(marks.clone());
            } else if (m >= 1 && Math.abs(m - want) < bestGap) {
                bestGap = Math.abs(m - want);
                best = marks.clone();
            }
        }
        HyperdriveMod.LOGGER.warn("位相環: {} 重 {} 手ちょうどの盤を {} 回で引けなかった（{} 手で代用）",
                n, want, TRIES, best == null ? "?" : moves(best));
        // If no draw needed at least one turn, best stays null and the all-zero board is used. The
        // loop below then turns handle 0 clockwise until a ring leaves tolerance: from zeros the
        // first turn gives rings 0 and 1 the values 1 and 2, still aligned, and the second gives
        // ring 1 = 4.
        RingPuzzle puzzle = new RingPuzzle(best != null ? best : new int[n]);
        // 解けたままの盤は渡さない
        while (puzzle.solved()) puzzle.turn(0, true);
        return puzzle;
    }

    /** 逆行列が無い枚数のとき、真上の盤を乱数で回して崩す。 */
    private static RingPuzzle scramble(RandomSource random, int rings, int requestedSteps) {
        RingPuzzle puzzle = new RingPuzzle(new int[rings]);
        // Each of requestedSteps turns picks a random handle and direction, and turns may cancel
        // one another. The loop below unsolves the result the same way as in generate.
        for (int k = 0; k < requestedSteps; k++) puzzle.turn(random.m_188503_(rings), random.m_188503_(2) == 0);
        while (puzzle.solved()) puzzle.turn(0, true);
        return puzzle;
    }

    // ===== 逆行列による最短回数 =====

    /**
     * この盤を真上まで戻すのに要るハンドル回転の最小回数。
     * 各ハンドルの回転数は両方向の短い方で数える。解けている盤は 0、数えられなければ -1。
     */
    public int moves() {
        return moves(marks);
    }

    /**
     * For each of the 5^n targets (625 for four rings), the offset from the target is multiplied
     * by the inverse to get each handle's net turn count mod 48. Each handle is charged the
     * shorter direction, min(c, 48 − c), and the cheapest target wins.
     */
    private static int moves(int[] marks) {
        int n = marks.length;
        int[][] inverse = inverse(n);
        if (inverse == null) return UNREACHABLE;
        // 許容誤差内の目標（各リング −TOLERANCE … +TOLERANCE の 5 通り）を全列挙する
        int span = 5;
        int total = 1;
        for (int i = 0; i < n; i++) total *= span;
        int[] need = new int[n];
        long best = Long.MAX_VALUE;
        for (int code = 0; code < total; code++) {
            // 目標までのずれに逆行列を掛けて各ハンドルの回転数を求める
            long cost = 0;
            int rest = code;
            for (int i = 0; i < n; i++) {
                // The base-5 digit rest % span selects 0..4 for ring i, and subtracting TOLERANCE
                // shifts it to a target offset of −2..+2.
                need[i] = marks[i] - (rest % span - TOLERANCE);
                rest /= span;
            }
            // A target stops being summed once its partial cost reaches the best so far, since
            // adding handles only raises it.
            for (int j = 0; j < n && cost < best; j++) {
                long s = 0;
                for (int i = 0; i < n; i++) s += (long) inverse[j][i] * need[i];
                int c = (int) Math.floorMod(s, (long) STEPS);
                cost += Math.min(c, STEPS - c);
            }
            best = Math.min(best, cost);
        }
        // A board already within tolerance has a target equal to its own marks modulo 48, so best
        // becomes 0.
        return (int) best;
    }

    // ===== 行列と逆行列 =====

    private static final int[][][] INVERSE = new int[MAX_RINGS + 1][][];
    /**
     * INVERSE holds each ring count's inverse, and INVERSE_TRIED marks counts already attempted so
     * a count whose inverse is null is not recomputed on each call. Both are indexed directly by
     * ring count.
     */
    private static final boolean[] INVERSE_TRIED = new boolean[MAX_RINGS + 1];

    @Nullable
    private static int[][] inverse(int rings) {
        if (INVERSE[rings] == null && !INVERSE_TRIED[rings]) {
            INVERSE_TRIED[rings] = true;
            INVERSE[rings] = invert(matrix(rings));
        }
        return INVERSE[rings];
    }

    /** {@code m[ring][handle]} ＝ ハンドルを回したときのリングの連動量。 */
    private static int[][] matrix(int rings) {
        // The result is tridiagonal, with 1 on the diagonal, 2 below it and −1 above it, so
        // determinants follow D(n) = D(n−1) + 2·D(n−2): 1, 3, 5 and 11 for one to four rings.
        int[][] m = new int[rings][rings];
        for (int handle = 0; handle < rings; handle++) {
            for (int ring = 0; ring < rings; ring++) m[ring][handle] = drag(handle, ring, rings);
        }
        return m;
    }

    /** mod {@link #STEPS} の逆行列。行列式が {@link #STEPS} と互いに素でなければ null。 */
    @Nullable
    private static int[][] invert(int[][] m) {
        int n = m.length;
        int det = determinant(m);
        int inv = modInverse(det);
        // A determinant sharing a factor 2 or 3 with 48 has no modular inverse, and then the
        // matrix has none either.
        if (inv < 0) return null;
        int[][] out = new int[n][n];
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                // Entry (i, j) uses the cofactor at (j, i), which transposes the cofactor matrix;
                // scaling by inv and reducing mod 48 yields the inverse.
                int sign = (i + j) % 2 == 0 ? 1 : -1;
                // 余因子行列の転置 = 逆行列 × det
                out[i][j] = Math.floorMod(sign * determinant(minor(m, j, i)) * inv, STEPS);
            }
        }
        return out;
    }

    private static int determinant(int[][] m) {
        if (m.length == 1) return m[0][0];
        int sum = 0;
        for (int j = 0; j < m.length; j++) {
            // Laplace expansion along row 0 with alternating signs; zero entries skip their minor,
            // whose term would be zero anyway.
            if (m[0][j] == 0) continue;
            sum += (j % 2 == 0 ? 1 : -1) * m[0][j] * determinant(minor(m, 0, j));
        }
        return sum;
    }

    /**
     * Copies m without the given row and column; oi and oj advance only for kept cells.
     */
    private static int[][] minor(int[][] m, int row, int col) {
        int n = m.length - 1;
        int[][] out = new int[n][n];
        for (int i = 0, oi = 0; i < m.length; i++) {
            if (i == row) continue;
            for (int j = 0, oj = 0; j < m.length; j++) {
                if (j == col) continue;
                out[oi][oj++] = m[i][j];
            }
            oi++;
        }
        return out;
    }

    /** value·k ≡ 1 (mod {@link #STEPS}) となる k。無ければ -1。 */
    private static int modInverse(int value) {
        int a = Math.floorMod(value, STEPS);
        // Brute-force search over 1..47: for 5 it finds 29 (145 = 3·48 + 1) and for 11 it finds 35
        // (385 = 8·48 + 1).
        for (int k = 1; k < STEPS; k++) {
            if (a * k % STEPS == 1) return k;
        }
        return -1;
    }

    // ===== 同期用 =====

    private static void write(RingPuzzle puzzle, FriendlyByteBuf buf) {
        // Marks stay in 0..47, so each fits in one byte, and decode reads the count and marks back
        // in this order.
        buf.writeByte(puzzle.marks.length);
        for (int mark : puzzle.marks) buf.writeByte(mark);
    }

    public static RingPuzzle decode(FriendlyByteBuf buf) {
        int n = buf.readByte();
        // Rejecting counts outside 2..4 before allocating also keeps the count a valid index for
        // the INVERSE cache used by moves.
        if (n < MIN_RINGS || n > MAX_RINGS) throw new IllegalArgumentException("位相環の重数が壊れている: " + n);
        int[] marks = new int[n];
        for (int i = 0; i < n; i++) {
            int mark = buf.readByte();
            // Only 0..47 is accepted, matching the range that turn's floorMod produces.
            if (mark < 0 || mark >= STEPS) throw new IllegalArgumentException("位相環の位置が壊れている: " + mark);
            marks[i] = mark;
        }
        return new RingPuzzle(marks);
    }
}
