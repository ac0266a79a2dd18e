package com.talvelix.hyperdrive.client.repair;

import com.talvelix.hyperdrive.ship.repair.ParityPuzzle;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * Lights Out rendered as blades seen edge-on: a lit cell opens its blade to
 * show the light behind it, a dark one stays closed.
 *
 * <p>A flip animates the crossed cells: the pressed one first, its neighbours
 * a moment later, with rods reaching out from the pressed cell. Hovering
 * previews which cells a press would flip.
 *
 * <p>When every cell is lit the board flares outward from its middle and then
 * a bar sweeps repeatedly down it. Closed blades shiver.
 */
public final class ParityRenderer implements PuzzleRenderer {
    private static final int TILE_W = 32;
    private static final int TILE_H = 20;
    /** Half-height of a closed blade's plate. */
    private static final int HALF = 10;
    /** Half-height of an open blade's plate. */
    private static final int FLAT = 1;
    /**
     * Strip below the board for the remaining-count label.
     */
    private static final int FOOT = 12;

    /**
     * Fixed-point scale for openness: 0 closed, 1000 fully open.
     */
    private static final int OPEN_SCALE = 1000;
    /** Duration of one blade's open or close. */
    private static final long OPEN_MS = 150;
    /** Delay before the neighbours of the pressed cell start moving. */
    private static final long STAGGER_MS = 40;
    /**
     * 190 ms: the pressed cell finishes at 150 and its neighbours at 190.
     */
    private static final long SETTLE_MS = OPEN_MS + STAGGER_MS;
    /** Duration of the flare when the board becomes whole. */
    private static final long FLARE_MS = 420;
    /** Lag of the flare's inner edge behind its outer edge. */
    private static final long FLARE_TAIL = 150;
    /** Period of the bar sweeping down the whole board. */
    private static final long SWEEP_MS = 1300;
    /** Height of the sweeping bar. */
    private static final int SWEEP_BAR = 3;
    /** Duration of one shiver step. */
    private static final long SHIVER_MS = 60;
    /** Steps per shiver cycle, and the step at which the plate moves down. */
    private static final int SHIVER_PERIOD = 7;
    /**
     * With a period of 7 at 60 ms a cycle lasts 420 ms: up at step 0, down at step 3, level
     * otherwise.
     */
    private static final int SHIVER_BEAT = 3;
    /** Phase offset of the shiver between neighbouring cells. */
    private static final int SHIVER_SPREAD = 3;
    /** Width of the preview slot. */
    private static final int PREVIEW_W = 10;

    private final ParityPuzzle board;
    /** The cell the displayed flip was made on, or {@code -1} at rest. */
    private int flipCell = -1;
    private long flipAt;
    /** When the board last became whole, for the flare. */
    private long flareAt;
    /**
     * The whole state from the last frame, so the flare starts only on the change into whole.
     */
    private boolean wasWhole;

    public ParityRenderer(ParityPuzzle board) {
        this.board = board;
    }

    @Override public int width() { return board.width() * TILE_W; }
    @Override public int height() { return board.height() * TILE_H + FOOT; }

    @Override
    public float progress() {
        return (float) board.litCount() / board.cells();
    }

    @Override
    public int @Nullable [] hit(double mouseX, double mouseY, int button, int x, int y) {
        int cell = cellAt(mouseX, mouseY, x, y);
        if (cell < 0) {
            return null;
        }
        // The click starts the flip animation here. The animation then moves toward whatever lit
        // state the board reports.
        flipCell = cell;
        flipAt = System.currentTimeMillis();
        return new int[] {cell, 0};
    }

    private int cellAt(double mouseX, double mouseY, int x, int y) {
        // floor rather than a cast, so points just left of or above the board give -1 and fail the
        // bounds check instead of rounding to column or row 0.
        int cx = (int) Math.floor((mouseX - x) / (double) TILE_W);
        int cy = (int) Math.floor((mouseY - y) / (double) TILE_H);
        if (cx < 0 || cy < 0 || cx >= board.width() || cy >= board.height()) {
            return -1;
        }
        // Cells are numbered row by row.
        return cy * board.width() + cx;
    }

    /**
     * How open a blade is: {@code 0} closed (dark), {@code OPEN_SCALE} open
     * (lit), and in between while a flip that crosses it is animating. The
     * pressed cell moves first, its neighbours after {@code STAGGER_MS}.
     */
    private int openness(int cell, long now) {
        int target = board.lit(cell) ? OPEN_SCALE : 0;
        if (flipCell < 0) {
            return target;
        }
        long age = now - flipAt;
        if (age < 0 || age >= SETTLE_MS) {
            return target;
        }
        // Cross masks hold one bit per cell in an int, so cell indices must stay within 0..31 for
        // the shift to be distinct.
        if ((board.cross(flipCell) & (1 << cell)) == 0) {
            return target; // not crossed by the flip
        }
        // The animation runs from the opposite of the current state, so it reads correctly once
        // the board holds the flipped state.
        int from = OPEN_SCALE - target;
        // Neighbours start STAGGER_MS late and hold their old state until then.
        long t = age - (cell == flipCell ? 0 : STAGGER_MS);
        if (t <= 0) {
            return from;
        }
        if (t >= OPEN_MS) {
            return target;
        }
        return from + (target - from) * ease(t, OPEN_MS) / OPEN_SCALE;
    }

    /** Smoothstep of {@code elapsed / span}, scaled to {@code OPEN_SCALE}. */
    private static int ease(long elapsed, long span) {
        long t = elapsed * OPEN_SCALE / span;
        // Smoothstep in thousandths: 500 gives 500, 250 gives 156, 1000 gives 1000.
        return (int) (t * t * (3 * OPEN_SCALE - 2 * t) / (OPEN_SCALE * OPEN_SCALE));
    }

    /**
     * Plate offset of a closed blade: up one step and down one step per cycle,
     * phase-shifted per cell so the shiver travels across the board.
     */
    private static int shiver(int cell, long now) {
        long step = now / SHIVER_MS + cell * SHIVER_SPREAD;
        int phase = (int) Math.floorMod(step, SHIVER_PERIOD);
        if (phase == 0) {
            return -1;
        }
        return phase == SHIVER_BEAT ? 1 : 0;
    }

    /** Light colour for the whole board, by how open it is overall. */
    private static int lightColour(int sum, int total) {
        if (sum >= total) {
            return 0xFFD8FFF8; // fully open: the rim colour itself
        }
        // At least half open over the whole board.
        if (sum * 2 >= total) {
            return 0xFF7FE8D8;
        }
        return 0xFF3F7A86;
    }

    @Override
    public void render(GuiGraphics graphics, Font font, int x, int y, int mouseX, int mouseY) {
        long now = System.currentTimeMillis();
        long age = now - flipAt;
        // Clears the flip once every blade has settled, or if the clock stepped backwards.
        if (flipCell >= 0 && (age < 0 || age >= SETTLE_MS)) {
            flipCell = -1;
        }

        int hover = cellAt(mouseX, mouseY, x, y);
        int preview = board.cross(hover);
        int cells = board.cells();
        int sum = 0;
        int shut = 0;
        for (int cell = 0; cell < cells; cell++) {
            int open = openness(cell, now);
            sum += open;
            // Counts cells less than half open, so the footer count changes midway through a flip.
            if (open * 2 < OPEN_SCALE) {
                shut++;
            }
        }
        int total = cells * OPEN_SCALE;
        // Whole only when every blade is fully open, so the flare waits for the last blade to
        // finish.
        boolean whole = sum >= total;
        int light = lightColour(sum, total);
        if (whole != wasWhole) {
            wasWhole = whole;
            if (whole) {
                flareAt = now;
            }
        }

        graphics.m_280509_(x, y, x + width(), y + board.height() * TILE_H, 0xFF15161C);
        for (int cell = 0; cell < cells; cell++) {
            drawBlade(graphics, x, y, cell, now, light, cell == hover);
        }
        // Seams, links and flare go over the blades. The frame follows the flare because the
        // flare's full-width rows would cover it. The preview goes over everything but the footer.
        drawSeams(graphics, x, y, whole);
        if (flipCell >= 0) {
            drawLinks(graphics, x, y, age);
        }
        if (whole) {
            drawFlare(graphics, x, y, now);
        }
        drawFrame(graphics, x, y, whole);
        if (preview != 0) {
            for (int cell = 0; cell < cells; cell++) {
                if ((preview & (1 << cell)) != 0) {
                    drawPreview(graphics, x, y, cell, cell == hover);
                }
            }
        }
        drawFoot(graphics, font, x, y, shut);
    }

    private void drawBlade(GuiGraphics graphics, int bx, int by, int cell, long now,
                           int light, boolean hover) {
        int x = bx + board.x(cell) * TILE_W;
        int y = by + board.y(cell) * TILE_H;
        int mid = y + TILE_H / 2;
        int open = openness(cell, now);
        // The plate's half-height shrinks from HALF when closed to FLAT when open.
        int thick = HALF - (HALF - FLAT) * open / OPEN_SCALE;

        graphics.m_280509_(x, y, x + TILE_W, y + TILE_H, hover ? 0xFF242736 : 0xFF15161C);
        // Closed, thick is 10, half the tile, so the plate fills it and both beams are empty.
        int top = mid - thick;
        int bottom = mid + thick;
        // Each rim row sits against the plate: the row above its top, and its bottom edge.
        beam(graphics, x, y, x + TILE_W, top, light, top - 1);
        beam(graphics, x, bottom, x + TILE_W, y + TILE_H, light, bottom);
        // Only fully closed blades shiver. The plate is clamped to the tile, so a shift shows as a
        // one-row gap at the opposite edge.
        int jitter = open == 0 ? shiver(cell, now) : 0;
        int plateTop = Math.max(y, top + jitter);
        int plateBottom = Math.min(y + TILE_H, bottom + jitter);
        graphics.m_280509_(x, plateTop, x + TILE_W, plateBottom, 0xFF4A4E5C);
        // Highlight edges appear only on plates at least 4 rows tall.
        if (plateBottom - plateTop >= 4) {
            graphics.m_280509_(x, plateTop, x + TILE_W, plateTop + 1, 0xFF6A6A7A);
            graphics.m_280509_(x, plateBottom - 1, x + TILE_W, plateBottom, 0xFF6A6A7A);
        }
        // Hinge marks at both ends of the blade's axis.
        graphics.m_280509_(x + 1, mid - 1, x + 2, mid + 1, 0xFF6A6A7A);
        graphics.m_280509_(x + TILE_W - 2, mid - 1, x + TILE_W - 1, mid + 1, 0xFF6A6A7A);
    }

    /**
     * The light on one side of the plate, with a bright rim row next to the
     * plate unless the light is already that colour or the gap is too thin.
     */
    private static void beam(GuiGraphics graphics, int left, int top, int right, int bottom,
                             int colour, int rim) {
        if (bottom <= top) {
            return;
        }
        graphics.m_280509_(left, top, right, bottom, colour);
        // The rim is skipped when the light is already the rim colour or the gap is under 3 rows.
        if (colour != 0xFFD8FFF8 && bottom - top >= 3) {
            graphics.m_280509_(left, rim, right, rim + 1, 0xFFD8FFF8);
        }
    }

    /** Hairline dividers between cells, hidden once the board is whole. */
    private void drawSeams(GuiGraphics graphics, int bx, int by, boolean whole) {
        if (whole) {
            return;
        }
        int tall = board.height() * TILE_H;
        for (int col = 1; col < board.width(); col++) {
            int px = bx + col * TILE_W;
            graphics.m_280509_(px, by, px + 1, by + tall, 0xFF2A2C36);
        }
        for (int row = 1; row < board.height(); row++) {
            int py = by + row * TILE_H;
            graphics.m_280509_(bx, py, bx + width(), py + 1, 0xFF2A2C36);
        }
    }

    /** One-pixel frame around the board, brighter once it is whole. */
    private void drawFrame(GuiGraphics graphics, int bx, int by, boolean whole) {
        int right = bx + width();
        int bottom = by + board.height() * TILE_H;
        int colour = whole ? 0xFF4FB265 : 0xFF2A2C36;
        graphics.m_280509_(bx, by, right, by + 1, colour);
        graphics.m_280509_(bx, bottom - 1, right, bottom, colour);
        graphics.m_280509_(bx, by, bx + 1, bottom, colour);
        graphics.m_280509_(right - 1, by, right, bottom, colour);
    }

    /**
     * Rods from the pressed cell's centre to each other crossed cell, growing
     * to full length over {@code STAGGER_MS}, each ending in a small square.
     */
    private void drawLinks(GuiGraphics graphics, int bx, int by, long age) {
        int col = board.x(flipCell);
        int row = board.y(flipCell);
        int cx = bx + col * TILE_W + TILE_W / 2;
        int cy = by + row * TILE_H + TILE_H / 2;
        long t = Math.min(Math.max(age, 0), STAGGER_MS);
        // Over STAGGER_MS the reach grows to one tile, so a rod to an adjacent cell ends at its
        // centre just as the neighbours start to move.
        int reachX = (int) (TILE_W * t / STAGGER_MS);
        int reachY = (int) (TILE_H * t / STAGGER_MS);
        int mask = board.cross(flipCell);
        for (int cell = 0; cell < board.cells(); cell++) {
            if (cell == flipCell || (mask & (1 << cell)) == 0) {
                continue;
            }
            rod(graphics, cx, cy, (board.x(cell) - col) * reachX, (board.y(cell) - row) * reachY);
        }
    }

    private static void rod(GuiGraphics graphics, int cx, int cy, int dx, int dy) {
        graphics.m_280509_(Math.min(cx, cx + dx), Math.min(cy, cy + dy),
                Math.max(cx, cx + dx) + 1, Math.max(cy, cy + dy) + 1, 0xFF3F7A86);
        // A 3 × 3 square centred on the rod's end.
        graphics.m_280509_(cx + dx - 1, cy + dy - 1, cx + dx + 2, cy + dy + 2, 0xFFD8FFF8);
    }

    /**
     * The flare once the board is whole: a band spreading outward from the
     * middle, then a bar sweeping down the board on repeat.
     */
    private void drawFlare(GuiGraphics graphics, int bx, int by, long now) {
        long age = now - flareAt;
        if (age < 0) {
            return;
        }
        int tall = board.height() * TILE_H;
        if (age < FLARE_MS) {
            // Two bands moving out from the middle, up and down together.
            int span = tall / 2 + TILE_H;
            int outer = (int) (span * age / FLARE_MS);
            int inner = (int) (span * Math.max(0, age - FLARE_TAIL) / FLARE_MS);
            int mid = by + tall / 2;
            shaft(graphics, bx, by, mid - outer, mid - inner);
            shaft(graphics, bx, by, mid + inner, mid + outer);
            return;
        }
        // A bar rolling steadily down the board, restarting at the top.
        long phase = (age - FLARE_MS) % SWEEP_MS;
        // head runs from -SWEEP_BAR to about tall, so the bar enters above the top and leaves past
        // the bottom. shaft clips it to the board.
        int head = (int) (phase * (tall + SWEEP_BAR) / SWEEP_MS) - SWEEP_BAR;
        shaft(graphics, bx, by, by + head, by + head + SWEEP_BAR);
    }

    /** Rows of the flare between {@code top} and {@code bottom}, skipping each blade's axis. */
    private void shaft(GuiGraphics graphics, int bx, int by, int top, int bottom) {
        int lo = Math.max(top, by);
        int hi = Math.min(bottom, by + board.height() * TILE_H);
        for (int py = lo; py < hi; py++) {
            int within = Math.floorMod(py - by, TILE_H);
            // Skips the two rows around each tile's middle, the blade axis: rows 9 and 10 of 20.
            if (within < TILE_H / 2 - 1 || within >= TILE_H / 2 + 1) {
                graphics.m_280509_(bx, py, bx + width(), py + 1, 0xFFFFE9A8);
            }
        }
    }

    /**
     * Preview of a press over one crossed cell: a slot in the middle of the
     * tile showing the plate at its current height, and an outline around the
     * tile, doubled on the cell under the cursor.
     */
    private void drawPreview(GuiGraphics graphics, int bx, int by, int cell, boolean centre) {
        int x = bx + board.x(cell) * TILE_W;
        int y = by + board.y(cell) * TILE_H;
        int mid = y + TILE_H / 2;
        // A lit cell shows a closed plate and a dark one an open plate, the state a press would
        // leave it in.
        int thick = board.lit(cell) ? HALF : FLAT;
        int left = x + (TILE_W - PREVIEW_W) / 2;
        int right = left + PREVIEW_W;
        graphics.m_280509_(left, y, right, mid - thick, 0xFF3F7A86);
        graphics.m_280509_(left, mid + thick, right, y + TILE_H, 0xFF3F7A86);
        graphics.m_280509_(left, mid - thick, right, mid + thick, 0xFFFFB347);

        graphics.m_280509_(x, y, x + TILE_W, y + 1, 0xFFFFB347);
        graphics.m_280509_(x, y + TILE_H - 1, x + TILE_W, y + TILE_H, 0xFFFFB347);
        graphics.m_280509_(x, y, x + 1, y + TILE_H, 0xFFFFB347);
        graphics.m_280509_(x + TILE_W - 1, y, x + TILE_W, y + TILE_H, 0xFFFFB347);
        if (centre) {
            // Thicker outline on the cell under the cursor.
            graphics.m_280509_(x + 1, y + 1, x + TILE_W - 1, y + 2, 0xFFFFB347);
            graphics.m_280509_(x + 1, y + TILE_H - 2, x + TILE_W - 1, y + TILE_H - 1, 0xFFFFB347);
            graphics.m_280509_(x + 1, y + 1, x + 2, y + TILE_H - 1, 0xFFFFB347);
            graphics.m_280509_(x + TILE_W - 2, y + 1, x + TILE_W - 1, y + TILE_H - 1, 0xFFFFB347);
        }
    }

    private void drawFoot(GuiGraphics graphics, Font font, int bx, int by, int shut) {
        Component text = Component.m_237110_("hyperdrive.repair.parity.remain", shut);
        int colour = shut == 0 ? 0xFF7FFF9A : 0xFF9A9AAA;
        // Centred, 3 pixels below the board inside FOOT.
        graphics.m_280614_(font, text, bx + (width() - font.m_92852_(text)) / 2,
                by + board.height() * TILE_H + 3, colour, false);
    }
}
