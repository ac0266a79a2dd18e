/*
 * A board of width × height cells packed row-major into the int lights, with bit i standing for
 * cell i. tap XORs a cross mask made of a cell and its orthogonal neighbours, and solved means
 * every cell bit is set. generate starts fully lit, taps distinct random cells through scramble,
 * and keeps boards whose shortest solution is at least that long. shortest reads a table that
 * build makes once per board size and SHORTEST caches.
 */
package com.talvelix.hyperdrive.ship.repair;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.util.RandomSource;

/**
 * 押したセルとその上下左右の点灯を反転させ、全点灯を目指す修理パズル。
 */
public final class ParityPuzzle implements RepairPuzzle {

    public static final int MIN_SIDE = 3;
    public static final int MAX_COLUMNS = 5;
    /**
     * Boards have 3..5 columns and 3..4 rows, so at most 20 cells; cell masks fit in an int, and
     * build's table holds at most 2^20 bytes.
     */
    public static final int MAX_ROWS = 4;

    private final int width;
    private final int height;
    private int lights;

    @Override
    public RepairKind kind() {
        return RepairKind.PARITY;
    }

    @Override
    public boolean act(int index, int op) {
        // op is ignored, so every action is a tap.
        return tap(index);
    }

    @Override
    public void encode(FriendlyByteBuf buf) {
        buf.writeByte(width);
        buf.writeByte(height);
        buf.m_130130_(lights);
    }

    private ParityPuzzle(int width, int height, int lights) {
        this.width = width;
        this.height = height;
        this.lights = lights;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public int cells() {
        return width * height;
    }

    /** 行優先の通し番号からx座標。 */
    public int x(int cell) {
        return cell % width;
    }

    /** 通し番号からy座標。 */
    public int y(int cell) {
        return cell / width;
    }

    public boolean lit(int cell) {
        // The bounds check makes an out-of-range cell read as unlit instead of testing an
        // unrelated shifted bit.
        return cell >= 0 && cell < cells() && (lights & (1 << cell)) != 0;
    }

    public int litCount() {
        return Integer.bitCount(lights);
    }

    /** セルとその上下左右を表すビットマスク。 */
    public int cross(int cell) {
        return cross(cell, width, height);
    }

    private static int cross(int cell, int width, int height) {
        if (cell < 0 || cell >= width * height) return 0;
        int cx = cell % width;
        int cy = cell / width;
        int mask = 1 << cell;
        // The edge checks keep neighbours from wrapping onto other rows. On a 4-wide board, cell 5
        // (x1, y1) yields bits 5, 4, 6, 1 and 9.
        if (cx > 0) mask |= 1 << (cell - 1);
        if (cx < width - 1) mask |= 1 << (cell + 1);
        if (cy > 0) mask |= 1 << (cell - width);
        if (cy < height - 1) mask |= 1 << (cell + width);
        return mask;
    }

    /** セルをタップする。範囲外なら何もしない。 */
    public boolean tap(int cell) {
        if (cell < 0 || cell >= cells()) return false;
        lights ^= cross(cell);
        return true;
    }

    private int full() {
        return (1 << cells()) - 1;
    }

    @Override
    public boolean solved() {
        return lights == full();
    }

    /** 幅×高さ → その盤の最短手テーブル。 */
    private static final Map<Integer, byte[]> SHORTEST = new ConcurrentHashMap<>();

    private static byte[] shortestTable(int width, int height) {
        // The key packs width above height; computeIfAbsent builds each size's table only once,
        // even with concurrent callers.
        return SHORTEST.computeIfAbsent((width << 8) | height, key -> build(width, height));
    }

    /** グレイ符号順にタップの組を全て巡り、各反転パターンに要る最小手数を記録する。 */
    private static byte[] build(int width, int height) {
        int cells = width * height;
        int[] crosses = new int[cells];
        for (int cell = 0; cell < cells; cell++) crosses[cell] = cross(cell, width, height);
        byte[] best = new byte[1 << cells];
        Arrays.fill(best, (byte) -1);
        best[0] = 0;
        int subset = 0;
        int effect = 0;
        // Gray-code walk: the trailing-zero count of step names the one cell that changes between
        // consecutive subsets (steps 1, 2, 3 flip cells 0, 1, 0). So effect stays the XOR of the
        // subset's crosses with a single XOR per step, and every tap set is visited.
        for (int step = 1; step < (1 << cells); step++) {
            int bit = Integer.numberOfTrailingZeros(step);
            subset ^= 1 << bit;
            effect ^= crosses[bit];
            int weight = Integer.bitCount(subset);
            // -1 marks a pattern no tap set produces; at most 20 taps always fit in a byte.
            if (best[effect] < 0 || weight < best[effect]) best[effect] = (byte) weight;
        }
        return best;
    }

    /** 今の配置から全点灯までの最短手数。 */
    private int shortest() {
        // full() ^ lights is the set of unlit cells that must flip, so the table entry is the
        // fewest taps that flip exactly those cells.
        return shortestTable(width, height)[full() ^ lights];
    }

    public static ParityPuzzle forDifficulty(RandomSource random, int difficulty) {
        return switch (difficulty) {
            case 0 -> generate(random, 3, 3, 3);
            case 1 -> generate(random, 4, 3, 4);
            default -> generate(random, 5, 4, 5);
        };
    }

    /**
     * 全点灯から{@code taps}個の異なるセルをタップした配置を引き、最短手数が{@code taps}以上になるまで引き直す。
     * 決まらなければ最短手数のもっとも長かった配置を返す。
     */
    public static ParityPuzzle generate(RandomSource random, int width, int height, int taps) {
        int w = Math.max(MIN_SIDE, Math.min(MAX_COLUMNS, width));
        int h = Math.max(MIN_SIDE, Math.min(MAX_ROWS, height));
        int cells = w * h;
        int count = Math.max(1, Math.min(cells, taps));
        ParityPuzzle best = null;
        int bestSteps = -1;
        for (int tried = 0; tried < 32; tried++) {
            ParityPuzzle board = new ParityPuzzle(w, h, (1 << cells) - 1);
            board.scramble(random, count);
            int steps = board.shortest();
            // Fewer steps than count means a smaller tap set gives the same pattern. The >= lets
            // ties replace the earlier best, so the last board with the longest shortest solution
            // wins.
            if (steps >= count) return board;
            if (steps >= bestSteps) {
                bestSteps = steps;
                best = board;
            }
        }
        return best;
    }

    private void scramble(RandomSource random, int count) {
        int cells = cells();
        int[] order = new int[cells];
        for (int i = 0; i < cells; i++) order[i] = i;
        for (int i = 0; i < count; i++) {
            // The offset added to i picks from slots not yet used, so the taps land on distinct
            // cells.
            int j = i + random.m_188503_(cells - i);
            int swap = order[i];
            order[i] = order[j];
            order[j] = swap;
            tap(order[i]);
        }
    }


    public static ParityPuzzle decode(FriendlyByteBuf buf) {
        int w = buf.readByte();
        int h = buf.readByte();
        // Width and height are read as signed bytes and must fall in the size limits before any
        // mask is built.
        if (w < MIN_SIDE || h < MIN_SIDE || w > MAX_COLUMNS || h > MAX_ROWS)
            throw new IllegalArgumentException("整備の盤の寸法が壊れている: " + w + "x" + h);
        // Bits beyond the board are dropped, since tap could never clear them and solved could
        // never match full().
        int lights = buf.m_130242_() & ((1 << (w * h)) - 1);
        return new ParityPuzzle(w, h, lights);
    }

}
