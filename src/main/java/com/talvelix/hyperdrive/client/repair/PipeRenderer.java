package com.talvelix.hyperdrive.client.repair;

import com.talvelix.hyperdrive.ship.repair.PipePuzzle;
import com.mojang.math.Axis;

import java.util.Arrays;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.jetbrains.annotations.Nullable;

/**
 * Draws a {@link PipePuzzle} as a pipe network.
 *
 * <p>Geometry is held as port bitmasks. The picture is composed from them on the fly, and every
 * figure moves from one shared clock:
 *
 * <ul>
 *   <li><strong>Coolant</strong> streams through every pipe reached from the source, droplets
 *       spaced along the path by their distance from the source.</li>
 *   <li><strong>The engine core</strong> pulses.</li>
 *   <li><strong>The receiving chamber</strong> is dark until coolant reaches it, then charges up
 *       and pulses.</li>
 *   <li><strong>The outlet</strong> streams once the puzzle is solved, and answers with a short
 *       burst of expanding fronts.</li>
 * </ul>
 *
 * <p>A click turns an unlocked cell a quarter-turn: left click one way, right click the other.
 */
public final class PipeRenderer implements PuzzleRenderer {

    /** Ideal pixels per cell. */
    private static final int TILE = 18;

    /** Floor for very large rooms. */
    private static final int MIN_TILE = 6;

    /** Label room on each side of the grid, so the plumbing gets 176 - 2 * 20 = 136 px. */
    private static final int GUTTER = 20;

    /** Time for a droplet to travel one tile. */
    private static final long FLOW_MS = 520;

    /** Spacing between successive droplets, in tiles. */
    private static final int FLOW_GAP = 3;

    /** Length of a quarter-turn animation. */
    private static final long SPIN_MS = 120;
    /** Length of the chamber's arrival flash. */
    private static final long FLASH_MS = 420;
    /** Length of the whole solve burst. */
    private static final long BURST_MS = 1_100;
    /** Life of one burst front. */
    private static final long RING_MS = 700;
    /**
     * Number of burst fronts, started one after another within BURST_MS.
     */
    private static final int RINGS = 3;

    /**
     * One port bit per side, indexed 0 up, 1 right, 2 down, 3 left. DX and DY give the step to the
     * neighbour at the same index, with y growing downward.
     */
    private static final int[] SIDES = {PipePuzzle.NORTH, PipePuzzle.EAST, PipePuzzle.SOUTH, PipePuzzle.WEST};
    private static final int[] DX = {0, 1, 0, -1};
    private static final int[] DY = {-1, 0, 1, 0};

    /**
     * tile is the cell size in px, pipe the pipe width, and inset the left offset that centres the
     * grid on the page.
     */
    private final PipePuzzle board;
    private final int tile;
    private final int pipe;
    private final int inset;

    /**
     * -1 when no cell is turning.
     */
    private int spinCell = -1;
    private long spinAt;
    /** Which way the tile under the hand visibly turns. */
    private int spinDir = 1;
    /**
     * These hold last frame's reach of the chamber and of the outlet, so the flash and the burst
     * start only on the frame they first become true. chamberAt and burstAt stay 0 until then.
     */
    private boolean chamberLit;
    private long chamberAt;
    private boolean pierced;
    private long burstAt;

    /**
     * @param board the board to draw
     */
    public PipeRenderer(PipePuzzle board) {
        this.board = board;
        // At least one column and one row, so the fit below never divides by zero.
        int wide = Math.max(1, board.width());
        int tall = Math.max(1, board.height());

        // Fit the grid between the two label gutters and within the page height.
        int fit = Math.min((RepairPalette.MAX_WIDTH - 2 * GUTTER) / wide, RepairPalette.MAX_HEIGHT / tall);
        // Example: 8 columns by 5 rows fit min(136 / 8, 92 / 5) = 17 px. 30 columns give 4, which
        // is raised to the 6 px floor.
        this.tile = Math.max(MIN_TILE, Math.min(TILE, fit));
        // Tile 17 gives 17 / 4 = 4 px, and tile 18 also gives 4.
        this.pipe = Math.max(2, (tile / 4) & ~1);   // even, so it centres exactly on the mouth
        // With 8 columns of 17 px the grid is 136 px and the inset is 20. When the floor makes the
        // grid wider than the page, the inset stays at 0.
        this.inset = Math.max(0, (RepairPalette.MAX_WIDTH - tile * wide) / 2);
    }

    @Override
    public int width() {
        // The width is the whole page, gutters included, while the height covers only the grid
        // rows.
        return RepairPalette.MAX_WIDTH;
    }

    @Override
    public int height() {
        return board.height() * tile;
    }

    @Override
    public float progress() {
        // The fraction of cells that board.lit() flags.
        boolean[] on = board.lit();
        int count = 0;
        for (boolean flag : on) {
            if (flag) count++;
        }
        return (float) count / on.length;
    }

    @Override
    public @Nullable int[] hit(double mouseX, double mouseY, int button, int x, int y) {
        int cell = cellAt(mouseX, mouseY, x, y);
        // A click off the grid or on a locked cell reports nothing and starts no spin.
        if (cell < 0 || board.locked(cell)) {
            return null;
        }
        // Right click turns back.
        int direction = button == 1 ? 0 : 1;
        spinCell = cell;
        spinAt = System.currentTimeMillis();
        // The visible turn follows the reported direction: 1 turns one way and 0 the other.
        spinDir = direction == 1 ? 1 : -1;
        return new int[]{cell, direction};
    }

    private int cellAt(double mouseX, double mouseY, int x, int y) {
        // floor, not a cast. A point just left of or above the grid would truncate to 0 and land
        // in column or row 0.
        int cx = (int) Math.floor((mouseX - x - inset) / tile);
        int cy = (int) Math.floor((mouseY - y) / tile);
        if (cx < 0 || cy < 0 || cx >= board.width() || cy >= board.height()) {
            return -1;
        }
        return cy * board.width() + cx;
    }

    /**
     * The index of the neighbour on that side, or -1 past the board edge.
     */
    private int beside(int cell, int side) {
        int nx = board.x(cell) + DX[side];
        int ny = board.y(cell) + DY[side];
        if (nx < 0 || ny < 0 || nx >= board.width() || ny >= board.height()) {
            return -1;
        }
        return ny * board.width() + nx;
    }

    private static int opposite(int side) {
        // This maps each side bit to the facing one, 1 to 4 and 2 to 8 and back; 2 (right) becomes
        // 8 (left).
        return ((side << 2) | (side >>> 2)) & 0xF;   // rotate the nibble by two
    }

    /**
     * Whether this cell really meets the neighbour on this side - a mouth facing the wall meets
     * nothing, and draws as a stub. Or mating: a pipe pointing at a neighbour that points back.
     */
    private boolean mated(int cell, int side) {
        if ((board.tile(cell) & SIDES[side]) == 0) {
            return false;
        }
        // Both ends must open toward each other. A lone port draws, but it carries nothing.
        int next = beside(cell, side);
        return next >= 0 && (board.tile(next) & opposite(SIDES[side])) != 0;
    }

    /** Whether this cell mates with at least one neighbour. */
    private boolean joined(int cell) {
        for (int side = 0; side < 4; side++) {
            if (mated(cell, side)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Breadth-first distance from the source, along mated ports.
     *
     * @return a step count per cell, {@code -1} where coolant does not reach
     */
    private int[] steps() {
        int[] depth = new int[board.cells()];
        Arrays.fill(depth, -1);
        // Each cell is queued at most once, because its depth is set before it is queued, so one
        // slot per cell is enough.
        int[] queue = new int[board.cells()];
        int head = 0;
        int tail = 0;
        depth[board.source()] = 0;
        queue[tail++] = board.source();
        while (head < tail) {
            int at = queue[head++];
            for (int side = 0; side < 4; side++) {
                if (!mated(at, side)) continue;
                int next = beside(at, side);
                // The first visit wins, which gives the shortest step count.
                if (depth[next] < 0) {
                    depth[next] = depth[at] + 1;
                    queue[tail++] = next;
                }
            }
        }
        return depth;
    }

    /** One full droplet cycle along a pipe, in pixels. */
    private int period() {
        // With tile 18 the cycle is 54 px, so droplets sit three tiles apart.
        return FLOW_GAP * tile;
    }

    /** The length of one lit droplet, at least two px so a spark is a spark. */
    private long travel(long now) {
        // The pixels the flow has advanced, one tile per FLOW_MS. With tile 18, 1040 ms gives 36
        // px.
        return (now * tile) / FLOW_MS;
    }

    /** The length of one lit droplet, at least two px. */
    private int spark() {
        return Math.max(2, tile / 2);
    }

    /** Whether the point {@code dist} px down a flowing pipe is inside a droplet right now. */
    private boolean flowing(long dist, long travel) {
        // floorMod keeps the remainder in [0, period) even when dist - travel is negative. With
        // tile 18, a point is lit while that remainder is under 9 of 54.
        return Math.floorMod(dist - travel, period()) < spark();
    }

    @Override
    public void render(GuiGraphics graphics, Font font, int x, int y, int mouseX, int mouseY) {
        long now = System.currentTimeMillis();
        int[] depth = steps();

        boolean chamber = depth[board.chamber()] >= 0;
        // chamberAt is stamped only when the chamber was dark last frame, so it must be set before
        // chamberLit is overwritten.
        if (chamber && !chamberLit) {
            chamberAt = now;
        }
        chamberLit = chamber;
        // Solved needs both the chamber and the outlet reached from the source.
        boolean solved = chamber && depth[board.sink()] >= 0;
        if (solved && !pierced) {
            burstAt = now;
        }
        pierced = solved;

        // A spin stamped in the future (the clock stepped back) would never finish; drop it
        // together with the finished ones.
        long spinAge = now - spinAt;
        if (spinCell >= 0 && (spinAge < 0 || spinAge >= SPIN_MS)) {
            spinCell = -1;
        }

        int gx = x + inset;
        // hover may be -1, which matches no cell.
        int hover = cellAt(mouseX, mouseY, x, y);
        long travel = travel(now);

        for (int cell = 0; cell < board.cells(); cell++) {
            drawCell(graphics, gx, y, cell, depth, now, travel, cell == hover, solved);
        }

        long burstAge = now - burstAt;
        // burstAt 0 means no solve has been seen yet. A negative age means the clock stepped back.
        if (solved && burstAt != 0 && burstAge >= 0 && burstAge < BURST_MS) {
            drawBurst(graphics, gx, y, burstAge);
        }
        drawNames(graphics, font, x, gx, y, depth);
    }

    /** Names the two ends of the path beside the grid, on the rows of the source and the outlet. */
    private void drawNames(GuiGraphics graphics, Font font, int x, int gx, int y, int[] depth) {
        int grid = board.width() * tile;
        // This centres an 8 px line of text in the row. Tiles under 8 px give 0.
        int lift = Math.max(0, (tile - 8) / 2);

        MutableComponent from = Component.m_237115_("hyperdrive.repair.pipes.from");
        // The source label ends 4 px left of the grid, but it never starts left of the page.
        graphics.m_280614_(font, from, Math.max(x, gx - 4 - font.m_92852_(from)),
                y + board.y(board.source()) * tile + lift, RepairPalette.PORT_IN, false);

        MutableComponent to = Component.m_237115_("hyperdrive.repair.pipes.to");
        // The outlet label starts 4 px right of the grid and is pulled in so it ends at the page's
        // right edge. It stays dim until coolant reaches the outlet.
        graphics.m_280614_(font, to, Math.min(gx + grid + 4, x + width() - font.m_92852_(to)),
                y + board.y(board.sink()) * tile + lift,
                depth[board.sink()] >= 0 ? RepairPalette.PORT_OUT : RepairPalette.TEXT_DIM, false);
    }

    private void drawCell(GuiGraphics graphics, int bx, int by, int cell, int[] depth,
                          long now, long travel, boolean hover, boolean solved) {
        int x = bx + board.x(cell) * tile;
        int y = by + board.y(cell) * tile;
        boolean locked = board.locked(cell);

        // Only turnable cells light under the hand. Each cell draws its own top and left rules,
        // and the next cell's rules close the right and bottom.
        graphics.m_280509_(x, y, x + tile, y + tile, hover && !locked ? RepairPalette.HOVER : RepairPalette.WELL);
        graphics.m_280509_(x, y, x + tile, y + 1, RepairPalette.GRID);
        graphics.m_280509_(x, y, x + 1, y + tile, RepairPalette.GRID);

        if (locked) {
            // A border marks a cell that cannot be turned.
            graphics.m_280509_(x + 1, y + 1, x + tile - 1, y + 2, RepairPalette.LOCK);
            graphics.m_280509_(x + 1, y + tile - 2, x + tile - 1, y + tile - 1, RepairPalette.LOCK);
            graphics.m_280509_(x + 1, y + 1, x + 2, y + tile - 1, RepairPalette.LOCK);
            graphics.m_280509_(x + tile - 2, y + 1, x + tile - 1, y + tile - 1, RepairPalette.LOCK);
        }

        float spin = spinAngle(cell, now);
        if (spin != 0) {
            // Only the pipe is drawn inside the pushed pose. The pose is popped before the
            // markers, so they stay upright.
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(x + tile / 2.0f, y + tile / 2.0f, 0);
            graphics.m_280168_().m_252781_(Axis.f_252403_.m_252977_(spin));   // about the cell centre
            graphics.m_280168_().m_252880_(-(x + tile / 2.0f), -(y + tile / 2.0f), 0);
        }

        drawPipe(graphics, x, y, cell, depth, travel);

        if (spin != 0) {
            graphics.m_280168_().m_85849_();
        }

        // The endpoint markers draw over the pipe, unrotated.
        if (cell == board.source()) {
            drawSource(graphics, x, y, travel);
        } else if (cell == board.chamber()) {
            drawChamber(graphics, x, y, depth[cell] >= 0, now, travel);
        } else if (cell == board.sink()) {
            drawSink(graphics, x, y, depth[cell] >= 0, solved, travel);
        }
    }

    private void drawPipe(GuiGraphics graphics, int x, int y, int cell, int[] depth, long travel) {
        int mask = board.tile(cell);
        if (mask == 0) {
            return;
        }
        boolean live = depth[cell] >= 0;
        // Reached cells are LIVE. Cells that mate with a neighbour but are not reached are LINK,
        // and the rest are IDLE.
        int colour = live ? RepairPalette.LIVE : (joined(cell) ? RepairPalette.LINK : RepairPalette.IDLE);
        int mid = tile / 2;
        int lo = mid - pipe / 2;
        int hi = mid + pipe / 2;   // exclusive

        // The arms first, then the centre joint over them.
        for (int side = 0; side < 4; side++) {
            if ((mask & SIDES[side]) != 0) {
                arm(graphics, x, y, side, 1, mid, colour);
            }
        }
        graphics.m_280509_(x + lo, y + lo, x + hi, y + hi, colour);

        if (!live) {
            return;
        }

        // Droplets on a live pipe, placed by the cell's distance from the source.
        long base = (long) depth[cell] * tile;
        // base is the centre's distance from the source in px (depth times tile), so droplets line
        // up from cell to cell.
        if (flowing(base, travel)) {
            graphics.m_280509_(x + lo, y + lo, x + hi, y + hi, RepairPalette.GLOW);
        }
        for (int side = 0; side < 4; side++) {
            if ((mask & SIDES[side]) == 0) continue;
            int next = beside(cell, side);
            // An arm leading back towards the source carries smaller distances than the centre.
            boolean back = next >= 0 && mated(cell, side) && depth[next] >= 0 && depth[next] < depth[cell];

            int run = 0;   // the start of the droplet currently being crossed, 0 = dark
            // The pixels t = 1..mid out from the centre are lit in runs, each drawn as one
            // rectangle. run can use 0 to mean dark because t starts at 1.
            for (int t = 1; t <= mid; t++) {
                // Along an arm facing the source, distance falls away from the centre, so t is
                // subtracted.
                boolean edge = flowing(back ? base - t : base + t, travel);
                if (edge) {
                    if (run == 0) run = t;
                } else if (run != 0) {
                    arm(graphics, x, y, side, run, t - 1, RepairPalette.GLOW);
                    run = 0;
                }
            }
            if (run != 0) arm(graphics, x, y, side, run, mid, RepairPalette.GLOW);
        }
    }

    /** One arm of the pipe, from {@code from} to {@code to} px out from the cell centre. */
    private void arm(GuiGraphics graphics, int x, int y, int side, int from, int to, int colour) {
        int mid = tile / 2;
        int lo = mid - pipe / 2;
        int hi = mid + pipe / 2;
        switch (side) {
            // Each case covers from through to px out from the centre, both ends included. The
            // right and bottom edges passed here are exclusive.
            case 0 -> graphics.m_280509_(x + lo, y + mid - to, x + hi, y + mid - from + 1, colour);
            case 1 -> graphics.m_280509_(x + mid + from - 1, y + lo, x + mid + to, y + hi, colour);
            case 2 -> graphics.m_280509_(x + lo, y + mid + from - 1, x + hi, y + mid + to, colour);
            default -> graphics.m_280509_(x + mid - to, y + lo, x + mid - from + 1, y + hi, colour);
        }
    }

    /** The rotation still left on a turning cell, easing out over the turn, in degrees. */
    private float spinAngle(int cell, long now) {
        if (cell != spinCell) {
            return 0;
        }
        // t runs from 0 to 1 across SPIN_MS.
        float t = (now - spinAt) / (float) SPIN_MS;
        if (t < 0 || t >= 1) {
            return 0;   // not started, or already done
        }
        // Quadratic ease-out: the angle starts a full quarter-turn off and settles at 0. At t =
        // 0.5, ease is 0.75 and 22.5 degrees remain.
        float ease = 1 - (1 - t) * (1 - t);
        return -(1 - ease) * 90 * spinDir;
    }

    /** Half-size of an endpoint's core square. */
    private int core() {
        // Clamped to 1..3: tile 18 gives 3, and tile 6 gives 2.
        return Math.min(3, Math.max(1, tile / 2 - 1));
    }

    private void box(GuiGraphics graphics, int cx, int cy, int r, int colour) {
        graphics.m_280509_(cx - r, cy - r, cx + r, cy + r, colour);
    }

    private void frame(GuiGraphics graphics, int cx, int cy, int r, int colour) {
        graphics.m_280509_(cx - r, cy - r, cx + r, cy - r + 1, colour);
        graphics.m_280509_(cx - r, cy + r - 1, cx + r, cy + r, colour);
        graphics.m_280509_(cx - r, cy - r, cx - r + 1, cy + r, colour);
        graphics.m_280509_(cx + r - 1, cy - r, cx + r, cy + r, colour);
    }

    /** Engine core: always lit, with a pulsing frame. */
    private void drawSource(GuiGraphics graphics, int x, int y, long travel) {
        int mid = tile / 2;
        int cx = x + mid;
        int cy = y + mid;
        int core = core();
        int period = period();
        int phase = Math.floorMod(travel, period);
        // The frame grows from the core toward the cell edge once per droplet cycle. With tile 18,
        // mid is 9 and core is 3, so phase 27 of 54 gives r = 3 + 27 * 5 / 54 = 5.
        int r = core + (phase * Math.max(1, mid - 1 - core)) / period;
        frame(graphics, cx, cy, Math.min(r, mid - 1), RepairPalette.GLOW);
        box(graphics, cx, cy, core, RepairPalette.PORT_IN);
        box(graphics, cx, cy, 1, RepairPalette.GLOW);
    }

    /**
     * Receiving chamber: dark and still until the coolant arrives, then charging and beating.
     *
     * <p>The charge reaches out along all four axes, from the core towards the cell edge.
     */
    private void drawChamber(GuiGraphics graphics, int x, int y, boolean live, long now, long travel) {
        int mid = tile / 2;
        int cx = x + mid;
        int cy = y + mid;
        int core = core();

        if (!live) {
            box(graphics, cx, cy, core, RepairPalette.IDLE);
            box(graphics, cx, cy, 1, RepairPalette.PORT_MID);
            return;
        }

        int period = period();
        int phase = Math.floorMod(travel, period);
        // reach runs from 1 up to mid - core, on the same cycle as the droplets.
        int reach = Math.min(mid - core, 1 + (phase * Math.max(1, mid - core)) / period);
        graphics.m_280509_(cx - 1, cy - core - reach, cx + 1, cy - core, RepairPalette.FLARE);
        graphics.m_280509_(cx - 1, cy + core, cx + 1, cy + core + reach, RepairPalette.FLARE);
        graphics.m_280509_(cx - core - reach, cy - 1, cx - core, cy + 1, RepairPalette.FLARE);
        graphics.m_280509_(cx + core, cy - 1, cx + core + reach, cy + 1, RepairPalette.FLARE);
        box(graphics, cx, cy, core, RepairPalette.PORT_MID);
        box(graphics, cx, cy, 1, RepairPalette.FLARE);

        // A brief expanding flash when the coolant first arrives.
        long age = now - chamberAt;
        // chamberAt 0 means the chamber has never been reached.
        if (chamberAt == 0 || age < 0 || age >= FLASH_MS) {
            return;
        }
        // The flash frame grows from the core to the cell edge over FLASH_MS.
        int r = (int) (core + ((long) (mid - core) * age) / FLASH_MS);
        frame(graphics, cx, cy, Math.min(r, mid), RepairPalette.FLARE);
    }

    /** The outlet: closed until coolant reaches it, streaming out once the puzzle is solved. */
    private void drawSink(GuiGraphics graphics, int x, int y, boolean live, boolean solved, long travel) {
        int mid = tile / 2;
        int cx = x + mid;
        int cy = y + mid;
        int core = core();

        if (!live) {
            box(graphics, cx, cy, core, RepairPalette.IDLE);
            box(graphics, cx, cy, 1, RepairPalette.PORT_OUT);
            return;
        }

        // The mouth stays at least one px inside the cell.
        int mouth = Math.min(core + 1, mid - 1);
        if (solved) {
            int period = period();
            int span = Math.max(1, mid - mouth);
            for (int k = 0; k < 3; k++) {
                // Three streaks sit on rows cy - 2, cy and cy + 2, a third of a cycle apart. Each
                // is clamped to the cell's right and bottom edges.
                int phase = Math.floorMod(travel + (long) k * period / 3, period);
                int len = (phase * span) / period;
                if (len > 0) {
                    int row = Math.min(cy - 2 + k * 2, y + tile - 1);
                    graphics.m_280509_(cx + mouth, row, Math.min(cx + mouth + len, x + tile), row + 1, RepairPalette.FLARE);
                }
            }
        }
        frame(graphics, cx, cy, mouth, RepairPalette.PORT_OUT);
        box(graphics, cx, cy, 1, solved ? RepairPalette.FLARE : RepairPalette.GLOW);
    }

    /** Expanding fronts from the outlet, staggered, once the puzzle is solved. */
    private void drawBurst(GuiGraphics graphics, int gx, int gy, long age) {
        int left = gx;
        int top = gy;
        int right = gx + board.width() * tile;
        int bottom = gy + board.height() * tile;
        int cx = gx + board.x(board.sink()) * tile + tile / 2;
        int cy = gy + board.y(board.sink()) * tile + tile / 2;
        // The front grows to the grid's width plus height, which is far enough to leave the grid
        // from any outlet position.
        int span = (right - left) + (bottom - top);
        for (int k = 0; k < RINGS; k++) {
            // Fronts start (1100 - 700) / 2 = 200 ms apart, at 0, 200 and 400 ms. The last one
            // ends at 1100, exactly BURST_MS.
            long life = age - k * (BURST_MS - RING_MS) / Math.max(1, RINGS - 1);
            if (life < 0 || life >= RING_MS) {
                continue;
            }
            wave(graphics, cx, cy, (int) (span * life / RING_MS), left, top, right, bottom, RepairPalette.FLARE);
        }
    }

    /** A square front, clipped to the grid - it passes over cells like a ripple, not a bomb. */
    private void wave(GuiGraphics graphics, int cx, int cy, int r, int left, int top, int right, int bottom, int c) {
        int x0 = Math.max(left, cx - r);
        int x1 = Math.min(right, cx + r);
        int y0 = Math.max(top, cy - r);
        int y1 = Math.min(bottom, cy + r);
        if (x0 >= x1 || y0 >= y1) {
            return;   // fully off-grid
        }
        // Each side is drawn only while it lies inside the grid, and its ends are cut to the
        // clipped span.
        if (cy - r >= top) graphics.m_280509_(x0, cy - r, x1, cy - r + 1, c);
        if (cy + r <= bottom) graphics.m_280509_(x0, cy + r - 1, x1, cy + r, c);
        if (cx - r >= left) graphics.m_280509_(cx - r, y0, cx - r + 1, y1, c);
        if (cx + r <= right) graphics.m_280509_(cx + r - 1, y0, cx + r, y1, c);
    }
}
