/*
 * Models a wiring board where each left terminal joins one right hole, and checks a finished
 * wiring against a hidden permutation, keeping only how many wires matched. connect keeps the
 * wiring one-to-one by unplugging whichever terminal held the chosen hole. test snapshots a full,
 * untried wiring with its match count into a bounded history, and solved is decided solely from
 * that history. generate shuffles the answer and starts with every terminal unplugged; encode and
 * decode write and re-check answer, wiring and history byte by byte in one fixed order.
 */
package com.talvelix.hyperdrive.ship.repair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.util.RandomSource;

/**
 * 配線の盤。左に端子、右に穴が並び、端子と穴を選ぶと線が引かれる。1 対 1（穴も端子も 1 本）。
 * 線を全部引いたら通電テストをする。正解の配線を全部の端子でなぞっているなら通電する。
 *
 * <p>状態は「今の配線」と「テストの履歴」の両方を持つ。履歴は:
 * <ul>
 *   <li><b>正解している本数だけ</b>を記録する。どこが違うかは一切残さない</li>
 *   <li>直近の {@link #MAX_TRIALS} 件だけ保持し、それを超えると一番古いものから消える</li>
 * </ul>
 */
public final class WirePuzzle implements RepairPuzzle {

    public static final int MIN_TERMINALS = 3;
    public static final int MAX_TERMINALS = 6;
    /** 履歴の保持件数。これ以上昔の結果は消える。 */
    public static final int MAX_TRIALS = 16;

    /** 正解: {@code [左の端子] = 右の穴}。 */
    private final int[] answer;
    /** 今の配線: {@code [端子] = 引いた先の穴、未接続 -1}。 */
    private final int[] wired;
    /** 直近 {@link #MAX_TRIALS} 回のテスト。新しいものが末尾。 */
    private final List<Trial> trials;

    /** 通電テスト 1 回分。 */
    private static final class Trial {
        /** テストした配線のスナップショット。 */
        private final int[] wires;
        /** 正解した端子の数。 */
        private final int matched;

        private Trial(int[] wires, int matched) {
            this.wires = wires;
            this.matched = matched;
        }
    }

    private WirePuzzle(int[] answer, int[] wired, List<Trial> trials) {
        this.answer = answer;
        this.wired = wired;
        this.trials = trials;
    }

    @Override
    public RepairKind kind() {
        return RepairKind.WIRES;
    }

    /** 端子（穴）の数。 */
    public int terminals() {
        return answer.length;
    }

    /** 端子 {@code left} の先（なければ -1）。 */
    public int wired(int left) {
        return wired[left];
    }

    /** 穴 {@code right} につながっている端子（なければ -1）。 */
    public int userOf(int right) {
        // Linear scan; connect keeps at most one terminal per hole, so the first hit is the only
        // one.
        for (int l = 0; l < wired.length; l++) {
            if (wired[l] == right) return l;
        }
        return -1;
    }

    /** 全端子につながっているか。通電テストの前提。 */
    public boolean full() {
        for (int r : wired) {
            if (r < 0) return false;
        }
        return true;
    }

    /** 未接続の端子の数。 */
    public int remaining() {
        int n = 0;
        for (int r : wired) {
            if (r < 0) n++;
        }
        return n;
    }

    /** 履歴の件数（最大 {@link #MAX_TRIALS}）。 */
    public int trials() {
        return trials.size();
    }

    /** 履歴 {@code trial} の端子 {@code left} の配線。 */
    public int trialWire(int trial, int left) {
        return trials.get(trial).wires[left];
    }

    /** 履歴 {@code trial} の正解本数。 */
    public int trialMatched(int trial) {
        return trials.get(trial).matched;
    }

    /** 履歴のベスト。履歴が無いか全部不正解なら 0。 */
    public int best() {
        int b = 0;
        for (Trial t : trials) b = Math.max(b, t.matched);
        return b;
    }

    /** いま引いた配線が、すでに履歴にある形かどうか。 */
    public boolean alreadyTried() {
        // Only a full wiring can equal a history entry, since test takes every snapshot while the
        // wiring is full.
        return full() && indexOfTrial(wired) >= 0;
    }

    private int indexOfTrial(int[] candidate) {
        for (int i = 0; i < trials.size(); i++) {
            // Arrays.equals compares contents, so a wiring rebuilt into the same shape is found
            // even though each snapshot is a separate array.
            if (Arrays.equals(trials.get(i).wires, candidate)) return i;
        }
        return -1;
    }

    @Override
    public boolean solved() {
        // Only the history counts: a fully correct wiring is not solved until test records it, and
        // solved stays true only while that trial remains among the kept entries.
        for (Trial t : trials) {
            if (t.matched == answer.length) return true;
        }
        return false;
    }

    /** 1 手: {@code right} が -1 なら {@link #test}、それ以外は {@link #connect}。 */
    @Override
    public boolean act(int left, int right) {
        // A right of −1 triggers a test whatever left is.
        if (right == -1) return test();
        return connect(left, right);
    }

    /**
     * 端子 {@code left} から穴 {@code right} へ線を引く。もう別の端子につながっていた穴なら、
     * その端子の線は外れる（1 対 1 を守る）。
     *
     * @return 線が変わったか（範囲外や、すでに同じ穴につながっていれば false）
     */
    public boolean connect(int left, int right) {
        if (left < 0 || left >= wired.length) return false;
        if (right < 0 || right >= wired.length) return false;
        // Reconnecting a terminal to the hole it already holds changes nothing and reports false.
        if (wired[left] == right) return false;
        int othersLeft = userOf(right);
        // The hole's previous terminal is set to −1 first; the terminal being moved then
        // overwrites its old hole, which frees that hole.
        if (othersLeft >= 0) wired[othersLeft] = -1;
        wired[left] = right;
        return true;
    }

    /**
     * 通電テストを走らせる。記録されるのは正解している本数だけ——どの端子が違うかは残さない。
     *
     * <p>全端子が接続済みでないと試せない。履歴にある配線と同じなら記録しない。
     *
     * @return テストを記録したか（全部つながっていて未試行のときだけ）
     */
    public boolean test() {
        if (!full() || indexOfTrial(wired) >= 0) return false;
        // The snapshot is cloned so later connect calls cannot alter a recorded trial.
        int[] snapshot = wired.clone();
        int matched = 0;
        for (int l = 0; l < snapshot.length; l++) {
            // Example: answer [2,0,1] and wiring [2,1,0] agree only at terminal 0, so matched = 1.
            if (snapshot[l] == answer[l]) matched++;
        }
        // At MAX_TRIALS (16) entries the oldest, at index 0, is dropped before appending, so the
        // newest entry stays last.
        if (trials.size() >= MAX_TRIALS) trials.remove(0);
        trials.add(new Trial(snapshot, matched));
        return true;
    }

    // ===== 生成 =====

    /** 難易度プリセットから生成する。0 は 3 端子、1 は 4 端子、それ以外は 5 端子。 */
    public static WirePuzzle forDifficulty(RandomSource random,
                                            int difficulty) {
        int terminals = switch (difficulty) {
            case 0 -> 3;
            case 1 -> 4;
            default -> 5;
        };
        return generate(random, terminals);
    }

    /** 端子が {@code terminals}（[{@link #MIN_TERMINALS},{@link #MAX_TERMINALS}] に丸める）の配線を生成する。履歴は空。 */
    public static WirePuzzle generate(RandomSource random, int terminals) {
        int n = Math.max(MIN_TERMINALS, Math.min(MAX_TERMINALS, terminals));
        int[] answer = new int[n];
        for (int i = 0; i < n; i++) answer[i] = i;
        // Fisher-Yates でシャッフル
        for (int i = n - 1; i > 0; i--) {
            int j = random.m_188503_(i + 1);
            int tmp = answer[i];
            answer[i] = answer[j];
            answer[j] = tmp;
        }
        // Every terminal starts unplugged (−1), so full is false and test refuses until all are
        // connected.
        int[] wired = new int[n];
        Arrays.fill(wired, -1);
        return new WirePuzzle(answer, wired, new ArrayList<>());
    }

    // ===== 同期用 =====

    @Override
    public void encode(FriendlyByteBuf buf) {
        // Layout: terminal count, answer, current wiring, trial count, then for each trial its
        // wires followed by matched; decode must read in exactly this order. Each value is one
        // byte, and an unplugged −1 is written as its low byte and comes back as −1 because
        // readByte returns a signed byte.
        buf.writeByte(answer.length);
        for (int r : answer) buf.writeByte(r);
        for (int r : wired) buf.writeByte(r);
        buf.writeByte(trials.size());
        for (Trial t : trials) {
            for (int r : t.wires) buf.writeByte(r);
            buf.writeByte(t.matched);
        }
    }

    public static WirePuzzle decode(FriendlyByteBuf buf) {
        int n = buf.readByte();
        if (n < MIN_TERMINALS || n > MAX_TERMINALS)
            throw new IllegalArgumentException("配線の盤の本数が壊れている: " + n);
        int[] answer = new int[n];
        for (int i = 0; i < n; i++) answer[i] = buf.readByte();
        // The answer must be a full permutation, while the current wiring may hold −1 entries but
        // no repeated hole.
        if (!bijection(answer, false)) throw new IllegalArgumentException("配線の盤の正解が順列になっていない");
        int[] wired = new int[n];
        for (int i = 0; i < n; i++) wired[i] = buf.readByte();
        if (!bijection(wired, true)) throw new IllegalArgumentException("配線の盤の割り当てが重なっている");
        // The count is capped at MAX_TRIALS, the same bound test keeps.
        int count = buf.readByte();
        if (count < 0 || count > MAX_TRIALS)
            throw new IllegalArgumentException("配線の盤の履歴の件数が壊れている: " + count);
        List<Trial> trials = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            int[] wires = new int[n];
            for (int l = 0; l < n; l++) wires[l] = buf.readByte();
            int matched = buf.readByte();
            if (!bijection(wires, false)) throw new IllegalArgumentException("配線の盤の履歴が順列になっていない");
            int actual = 0;
            for (int l = 0; l < n; l++) if (wires[l] == answer[l]) actual++;
            // matched is recomputed against the decoded answer and must agree, so the history
            // cannot carry a count that the answer does not give.
            if (matched != actual) throw new IllegalArgumentException("配線の盤の履歴の本数が食い違う");
            trials.add(new Trial(wires, matched));
        }
        return new WirePuzzle(answer, wired, trials);
    }

    /**
     * 各値が範囲内で重複しないかの検査。{@code allowEmpty} なら未接続(-1)を許す。
     */
    private static boolean bijection(int[] arr, boolean allowEmpty) {
        // used marks each hole already seen; any value outside 0..n−1 or a repeat fails, and with
        // allowEmpty every −1 is skipped. Example: [2,0,-1] passes with allowEmpty and fails
        // without it; [1,1,0] fails either way.
        boolean[] used = new boolean[arr.length];
        for (int v : arr) {
            if (v == -1 && allowEmpty) continue;
            if (v < 0 || v >= arr.length || used[v]) return false;
            used[v] = true;
        }
        return true;
    }
}
