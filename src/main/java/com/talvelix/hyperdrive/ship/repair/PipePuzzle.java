/*
 * Generates, scrambles and checks a pipe-rotation board that stores one 4-bit side mask per cell
 * in row-major order (index = y * width + x). generate lays a route from a source in the left
 * column through a chamber to a sink in the right column and fills the other cells with decoy
 * pieces. It then rotates each unlocked cell a random number of quarter turns. Players rotate
 * cells through act or rotate, and solved floods the connected pipes from the source via lit,
 * needing both chamber and sink reached. encode and decode carry the whole board, including the
 * three locked anchor cells.
 */
package com.talvelix.hyperdrive.ship.repair;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.util.RandomSource;

public final class PipePuzzle implements RepairPuzzle {

    /**
     * Side bits, one per direction, so a tile is the OR of the sides it has pipe ends on; turn and
     * opposite rely on this clockwise bit order N=1, E=2, S=4, W=8.
     */
    public static final int NORTH = 1;
    public static final int EAST = 2;
    public static final int SOUTH = 4;
    public static final int WEST = 8;

    @Override public RepairKind kind() { return RepairKind.PIPES; }

    /**
     * Any nonzero op turns clockwise; op 0 turns counterclockwise.
     */
    @Override public boolean act(int index, int op) { return rotate(index, op != 0); }
    @Override public void encode(FriendlyByteBuf buf) { write(this, buf); }

    /**
     * Parallel tables where entry s gives a side bit and its x and y step; y grows downward, so
     * NORTH steps to the previous row.
     */
    private static final int[] SIDES = {NORTH, EAST, SOUTH, WEST};
    private static final int[] DX = {0, 1, 0, -1};
    private static final int[] DY = {-1, 0, 1, 0};

    /**
     * Masks for cells off the route; each corner piece has two entries, and the trailing 0 leaves
     * a cell empty.
     */
    private static final int[] DECOYS = {
            NORTH | EAST, NORTH | EAST, EAST | SOUTH, EAST | SOUTH, SOUTH | WEST, SOUTH | WEST,
            WEST | NORTH, WEST | NORTH, NORTH | SOUTH, EAST | WEST, NORTH | EAST | SOUTH, 0
    };

    /**
     * Upper bound for both sides, enforced by generate and decode; it also keeps width and height
     * within one byte for write.
     */
    public static final int MAX_SIDE = 12;

    private final int width, height;
    private final byte[] tiles;
    private final int source, chamber, sink;

    private PipePuzzle(int width, int height, byte[] tiles, int source, int chamber, int sink) {
        this.width = width;
        this.height = height;
        this.tiles = tiles;
        this.source = source;
        this.chamber = chamber;
        this.sink = sink;
    }

    public int width() { return width; }
    public int height() { return height; }
    public int cells() { return tiles.length; }
    public int source() { return source; }
    public int chamber() { return chamber; }
    public int sink() { return sink; }

    /**
     * Masks off the high bits so only the four side bits are seen.
     */
    public int tile(int index) { return tiles[index] & 0xF; }

    public int x(int index) { return index % width; }
    public int y(int index) { return index / width; }

    /**
     * Source, chamber and sink are fixed in place; rotate and scramble skip them, so the ends
     * carved on them keep pointing along the route.
     */
    public boolean locked(int index) { return index == source || index == chamber || index == sink; }

    /**
     * Returns false and changes nothing for an index outside the board or a locked cell;
     * counterclockwise is done as three clockwise turns.
     */
    public boolean rotate(int index, boolean clockwise) {
        if (index < 0 || index >= tiles.length || locked(index)) return false;
        int t = tile(index);
        tiles[index] = (byte) (clockwise ? turn(t) : turn(turn(turn(t))));
        return true;
    }

    // Rotates a 4-bit side mask one step clockwise.
    private static int turn(int mask) {
        // Shifting left moves each side bit one step clockwise, and WEST (8) wraps to NORTH (1):
        // EAST|SOUTH (6) becomes SOUTH|WEST (12).
        return ((mask << 1) | (mask >>> 3)) & 0xF;
    }

    private static int opposite(int side) {
        // Swaps a side with the one two steps away: NORTH (1) gives SOUTH (4), and WEST (8) gives
        // (32|2)&0xF = EAST (2).
        return ((side << 2) | (side >>> 2)) & 0xF;
    }

    // Cells reachable from the source through matching pipe ends.
    public boolean[] lit() {
        // Iterative depth-first flood; cells are marked seen before they are pushed, so each is
        // pushed at most once and a stack sized to the cell count cannot overflow.
        boolean[] seen = new boolean[tiles.length];
        int[] stack = new int[tiles.length];
        int top = 0;
        seen[source] = true;
        stack[top++] = source;
        while (top > 0) {
            int at = stack[--top];
            for (int s = 0; s < 4; s++) {
                if ((tile(at) & SIDES[s]) == 0) continue;
                int nx = x(at) + DX[s], ny = y(at) + DY[s];
                if (nx < 0 || ny < 0 || nx >= width || ny >= height) continue;
                int next = ny * width + nx;
                if (seen[next]) continue;
                // A link needs a matching end on both tiles: the neighbour must point back through
                // the opposite side.
                if ((tile(next) & opposite(SIDES[s])) == 0) continue;
                seen[next] = true;
                stack[top++] = next;
            }
        }
        return seen;
    }

    @Override
    public boolean solved() {
        boolean[] on = lit();
        // Reaching the sink alone is not enough; the chamber must also be lit.
        return on[sink] && on[chamber];
    }


    /**
     * Difficulty 0 gives a 4x3 board, 1 gives 4x4, and any other value gives 5x4.
     */
    public static PipePuzzle forDifficulty(RandomSource random, int difficulty) {
        return switch (difficulty) {
            case 0 -> generate(random, 4, 3);
            case 1 -> generate(random, 4, 4);
            default -> generate(random, 5, 4);
        };
    }

    public static PipePuzzle generate(RandomSource random, int width, int height) {
        // Width is at least 3 so a column lies between the source column and the sink column;
        // decode enforces the same bounds.
        width = Math.max(3, Math.min(MAX_SIDE, width));
        height = Math.max(2, Math.min(MAX_SIDE, height));
        // Up to 32 tries: lay may return null, and a scramble that happens to leave the board
        // solved is thrown away.
        for (int attempt = 0; attempt < 32; attempt++) {
            PipePuzzle board = lay(random, width, height);
            if (board == null) continue;
            board.scramble(random);
            if (!board.solved()) return board;
        }
        // Fallback after 32 failed tries is a straight row, scrambled and returned without the
        // solved check.
        PipePuzzle straight = plain(width, height);
        straight.scramble(random);
        return straight;
    }

    private static PipePuzzle lay(RandomSource random, int width, int height) {
        byte[] tiles = new byte[width * height];
        // Source sits in column 0 and sink in the last column, each on its own random row.
        int sourceY = random.m_188503_(height);
        int sinkY = random.m_188503_(height);
        int chamberX = 1 + random.m_188503_(Math.max(1, width - 2));
        int chamberY = random.m_188503_(height);
        int source = sourceY * width + 0;
        int sink = sinkY * width + (width - 1);
        int chamber = chamberY * width + chamberX;
        // Anchors must be distinct cells; a collision returns null so generate tries again.
        if (chamber == source || chamber == sink) return null;

        boolean[] blocked = new boolean[width * height];
        // The first leg, from source to chamber, must not pass through the sink.
        blocked[sink] = true;
        List<Integer> first = walk(random, width, height, source, chamber, blocked);
        if (first == null) return null;
        // The second leg, from chamber to sink, avoids every cell of the first leg, so the two
        // legs share only the chamber.
        boolean[] blocked2 = new boolean[width * height];
        for (int cell : first) blocked2[cell] = true;
        blocked2[chamber] = false;
        List<Integer> second = walk(random, width, height, chamber, sink, blocked2);
        if (second == null) return null;

        // carve ORs into the existing mask, so the chamber, which is the last cell of the first
        // leg and the first of the second, ends up with ends toward both neighbours.
        carve(tiles, width, first);
        carve(tiles, width, second);

        boolean[] onPath = new boolean[width * height];
        for (int cell : first) onPath[cell] = true;
        for (int cell : second) onPath[cell] = true;
        // Cells off both legs get a random decoy mask; route cells keep their carved masks.
        for (int i = 0; i < tiles.length; i++) {
            if (onPath[i]) continue;
            tiles[i] = (byte) DECOYS[random.m_188503_(DECOYS.length)];
        }
        return new PipePuzzle(width, height, tiles, source, chamber, sink);
    }

    /**
     * Each path cell gains an end toward its predecessor and its successor; the first cell gets
     * only the successor end and the last only the predecessor end, so source and sink each have a
     * single end.
     */
    private static void carve(byte[] tiles, int width, List<Integer> path) {
        for (int k = 0; k < path.size(); k++) {
            int at = path.get(k);
            int mask = tiles[at];
            if (k > 0) mask |= between(at, path.get(k - 1), width);
            if (k < path.size() - 1) mask |= between(at, path.get(k + 1), width);
            tiles[at] = (byte) mask;
        }
    }

    /**
     * Returns the side of from that faces to, or 0 if they are not orthogonal neighbours: cells 5
     * and 6 on a width-5 board are columns 0 and 1 of row 1, giving dx 1, dy 0, so EAST.
     */
    private static int between(int from, int to, int width) {
        int dx = to % width - from % width;
        int dy = to / width - from / width;
        for (int s = 0; s < 4; s++) {
            if (DX[s] == dx && DY[s] == dy) return SIDES[s];
        }
        return 0;
    }

    private static List<Integer> walk(RandomSource random, int width, int height,
                                      int from, int to, boolean[] blocked) {
        List<Integer> path = new ArrayList<>();
        boolean[] used = new boolean[width * height];
        // The one-element array is a mutable counter shared by every recursive dive call, capping
        // one walk at 4000 visited steps in total; path is filled in place and returned only on
        // success.
        return dive(random, width, height, from, to, blocked, used, path, new int[]{4000})
                ? path : null;
    }

    // Randomised depth-first search with a shared step budget.
    private static boolean dive(RandomSource random, int width, int height,
                                int at, int to, boolean[] blocked, boolean[] used,
                                List<Integer> path, int[] budget) {
        // Once the budget is spent, every pending call returns false, ending the whole search.
        if (budget[0]-- <= 0) return false;
        // used blocks revisits on the current path only; it is cleared on backtrack, so a cell can
        // be tried again from another branch.
        used[at] = true;
        path.add(at);
        if (at == to) return true;
        int[] order = {0, 1, 2, 3};
        // Fisher–Yates swap of the four direction indices, so neighbours are tried in a shuffled
        // order.
        for (int i = 3; i > 0; i--) {
            int j = random.m_188503_(i + 1), t = order[i];
            order[i] = order[j];
            order[j] = t;
        }
        for (int s : order) {
            int nx = at % width + DX[s], ny = at / width + DY[s];
            if (nx < 0 || ny < 0 || nx >= width || ny >= height) continue;
            int next = ny * width + nx;
            if (used[next] || blocked[next]) continue;
            if (dive(random, width, height, next, to, blocked, used, path, budget)) {
                return true;
            }
        }
        // Dead end: undo this cell so the caller's path and used state match again before it tries
        // its next direction.
        used[at] = false;
        path.remove(path.size() - 1);
        return false;
    }

    private static PipePuzzle plain(int width, int height) {
        byte[] tiles = new byte[width * height];
        // The middle row carries the pipe: on a 5x4 board row is 2, source 10, chamber 12 (width /
        // 2 = 2), and sink 14.
        int row = height / 2;
        for (int x = 0; x < width; x++) {
            int mask = EAST | WEST;
            // End tiles face only inward, so the source and sink tiles have a single pipe end
            // each.
            if (x == 0) mask = EAST;
            else if (x == width - 1) mask = WEST;
            tiles[row * width + x] = (byte) mask;
        }
        return new PipePuzzle(width, height, tiles, row * width, row * width + width / 2, row * width + width - 1);
    }

    private void scramble(RandomSource random) {
        for (int cell = 0; cell < tiles.length; cell++) {
            // Locked anchors keep their orientation; every other cell gets a random count of
            // quarter turns, applied one at a time.
            if (locked(cell)) continue;
            int spins = random.m_188503_(4);
            for (int i = 0; i < spins; i++) tiles[cell] = (byte) turn(tile(cell));
        }
    }


    private static void write(PipePuzzle board, FriendlyByteBuf buf) {
        // Width and height go out as single bytes, then the three anchor indices with m_130130_,
        // then one byte per tile in row-major order; decode reads them in the same order.
        buf.writeByte(board.width);
        buf.writeByte(board.height);
        buf.m_130130_(board.source);
        buf.m_130130_(board.chamber);
        buf.m_130130_(board.sink);
        for (byte t : board.tiles) buf.writeByte(t);
    }

    public static PipePuzzle decode(FriendlyByteBuf buf) {
        int width = buf.readByte(), height = buf.readByte();
        // Rejects dimensions outside generate's bounds before the cell count is used to size the
        // tile array.
        if (width < 3 || height < 2 || width > MAX_SIDE || height > MAX_SIDE) {
            throw new IllegalArgumentException("整備の盤の寸法が壊れている: " + width + "x" + height);
        }
        int source = buf.m_130242_(), chamber = buf.m_130242_(), sink = buf.m_130242_();
        int cells = width * height;
        // Anchor indices must fall inside the board, since lit and solved index arrays with them
        // directly.
        if (source < 0 || source >= cells || chamber < 0 || chamber >= cells
                || sink < 0 || sink >= cells) {
            throw new IllegalArgumentException("整備の盤の番号が壊れている");
        }
        byte[] tiles = new byte[cells];
        // Only the low four bits of each tile byte are kept.
        for (int i = 0; i < cells; i++) tiles[i] = (byte) (buf.readByte() & 0xF);
        return new PipePuzzle(width, height, tiles, source, chamber, sink);
    }
}
