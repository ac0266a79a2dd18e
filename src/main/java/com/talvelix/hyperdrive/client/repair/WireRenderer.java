package com.talvelix.hyperdrive.client.repair;

import com.talvelix.hyperdrive.ship.repair.WirePuzzle;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * Wire puzzle view with lettered terminals on the left, numbered ports on the right, a test button
 * below and past trials to the right of the split. hit() returns null, {left, right} for a new
 * wire, or {0, -1} for a test.
 */
public final class WireRenderer implements PuzzleRenderer {
    // --- Geometry -------------------------------------------------------
    private static final int PORT_W = 12;
    /**
     * PORT_H is 2 px shorter than PITCH, and the gap between ports counts as a miss.
     */
    private static final int PORT_H = 10;
    private static final int PITCH = 12;
    private static final int TOP = 2;
    private static final int LEFT_X = 2;
    /**
     * Right ports span 56 to 68, two pixels short of SPLIT_X.
     */
    private static final int RIGHT_X = LEFT_X + 54;
    private static final int BUTTON_X = LEFT_X;
    /**
     * The button spans 76 to 88 px down, inside the 92 px height.
     */
    private static final int BUTTON_Y = TOP + 74;
    private static final int BUTTON_W = 66;
    private static final int BUTTON_H = 12;
    private static final int SPLIT_X = LEFT_X + 68;
    private static final int HISTORY_X = SPLIT_X + 4;
    private static final int HISTORY_TOP = 12;
    private static final int COLUMN_W = 52;
    private static final int ROWS = 8;
    private static final int ROW_H = 9;
    private static final int STUB = 7;
    private static final int DASH = 2;
    private static final int LEAD_DASH = 3;

    // --- Animation timings ---------------------------------------------
    private static final int PULSE_MS = 850;   // verdict pulse
    private static final int BEATS = 2;        // beats per pulse
    private static final int SWEEP_MS = 300;   // verdict sweep across the wiring side
    private static final int FLOW_MS = 900;    // one trip of the flow along a wire
    private static final int FLOW_LEN = 5;
    private static final int FLOW_STAGGER = 170;
    private static final int SPARK_MS = 1100;  // one lap of the border sparks on solve
    private static final int SPARK_LEN = 6;
    private static final int BREATH_MS = 1300; // breathing period

    private final WirePuzzle board;

    /**
     * -1 means nothing is held.
     */
    private int selected = -1;   // left terminal in hand
    private long lastTrial;      // baseline for new-trial detection
    private long testAt;         // wall-clock time of the verdict
    private float testLevel;     // matched / terminals, drives the pulse tint

    public WireRenderer(WirePuzzle board) {
        this.board = board;
        // Taking the mark here means trials that existed before the board opened do not replay the
        // verdict pulse.
        this.lastTrial = trialMark();
    }

    // Fingerprint of the trial count and the newest trial, used to notice
    // a fresh verdict.
    private long trialMark() {
        int n = board.trials();
        // No trials yields 0, the same value a fresh baseline would hold, so an empty board never
        // looks like a new verdict.
        if (n == 0) return 0L;
        long h = n;
        int newest = n - 1;
        // Folds the newest trial's wiring and score into the count, so a change to that trial is
        // noticed as well as a change in count.
        for (int l = 0; l < board.terminals(); l++) {
            h = h * 7L + board.trialWire(newest, l);
        }
        return h * 7L + board.trialMatched(newest);
    }

    private void catchTrial(long now) {
        long mark = trialMark();
        if (mark == lastTrial) return;
        lastTrial = mark;
        int newest = board.trials() - 1;
        // The mark also changes when the trial list empties. That resets the baseline without
        // starting a pulse.
        if (newest < 0) return;
        testAt = now;
        testLevel = board.trialMatched(newest) / (float) board.terminals();
    }

    // A fading double beat after a verdict, scaled by how many wires matched.
    private float pulse(long now) {
        // testAt stays 0 until a verdict is caught, so nothing pulses before the first test.
        if (testAt <= 0L) return 0f;
        long age = now - testAt;
        // A negative age, from the clock stepping back, shows no pulse.
        if (age < 0L || age >= PULSE_MS) return 0f;
        float t = age / (float) PULSE_MS;
        // BEATS half-sine humps fit in the window, faded by (1 - t). Example: at 212 ms t is about
        // 0.25 and the beat is 1, so the strength is 0.75 × (0.3 + 0.7 × level). That is 0.75 with
        // every wire matched and 0.225 with none.
        float beat = (float) Math.abs(Math.sin(t * Math.PI * BEATS));
        return (1f - t) * beat * (0.3f + 0.7f * testLevel);
    }

    // Verdict colour, moving from the miss colour toward the match colour
    // as more wires match.
    private int tint() {
        return mix(-2069910, -2555912, testLevel);
    }

    // 0 -> 1 -> 0 triangle over the period, for the breathing effects.
    private static float breath(long now, int period) {
        // Example with period 1300: a remainder of 325 gives t = 0.25 and a result of 0.5, and 650
        // gives the peak of 1.
        float t = (now % period) / (float) period;
        return t < 0.5f ? t * 2f : 2f - t * 2f;
    }

    private static int mix(int a, int b, float t) {
        // Clamps t to 0..1, so callers can pass weighted products without checking their range.
        t = t < 0f ? 0f : t > 1f ? 1f : t;
        int out = 0;
        // Each of the four bytes, alpha included, is blended on its own. The result lies between
        // the two source bytes, so it never carries into a neighbour. Example: blending 0x00
        // toward 0xFF at t = 0.5 gives 0x80 in that byte.
        for (int s = 0; s < 32; s += 8) {
            int ca = (a >>> s) & 0xFF;
            int cb = (b >>> s) & 0xFF;
            out |= (ca + Math.round((cb - ca) * t)) << s;
        }
        return out;
    }

    // Per-terminal wire colour from the palette.
    private static int hueOf(int terminal) {
        int[] hues = RepairPalette.WIRE_HUES;
        // floorMod keeps any index inside the palette. An empty palette falls back to the stub
        // colour.
        return hues.length == 0 ? -11907492 : hues[Math.floorMod(terminal, hues.length)];
    }

    // --- Hit testing ----------------------------------------------------

    private boolean inButton(double mx, double my, int gx, int gy) {
        return mx >= gx + BUTTON_X && mx < gx + BUTTON_X + BUTTON_W
                && my >= gy + BUTTON_Y && my < gy + BUTTON_Y + BUTTON_H;
    }

    // Which row's port (if any) sits under the cursor, restricted to one
    // of the two columns; the gap between ports counts as a miss.
    private int portAt(double mx, double my, int gx, int gy, int column) {
        if (mx < gx + column || mx >= gx + column + PORT_W) return -1;
        // Uses floor rather than a cast, so a cursor just above the first port gives row -1
        // instead of truncating to row 0.
        int row = (int) Math.floor((my - (gy + TOP)) / (double) PITCH);
        if (row < 0 || row >= board.terminals()) return -1;
        int dy = (int) (my - (gy + TOP)) - row * PITCH;
        // Only the first PORT_H of each PITCH pixels count. Example: 23 px below TOP is row 1 with
        // dy 11, which falls in the 2 px gap and misses.
        return dy < PORT_H ? row : -1;
    }

    private boolean inBoard(double mx, double my, int gx, int gy) {
        return mx >= gx && mx < gx + width() && my >= gy && my < gy + height();
    }

    // --- Rendering ------------------------------------------------------

    @Override
    public int width() {
        return RepairPalette.MAX_WIDTH;
    }

    @Override
    public int height() {
        return RepairPalette.MAX_HEIGHT;
    }

    @Override
    @Nullable
    public int[] hit(double mx, double my, int button, int gx, int gy) {
        // The right mouse button drops the held terminal without producing an action.
        if (button == 1) {
            selected = -1;
            return null;
        }
        // A port click can never yield {0, -1}, because a wire always carries a right port index
        // of 0 or more.
        if (inButton(mx, my, gx, gy)) {
            // Fire only when every terminal is wired and the layout is untried.
            return board.full() && !board.alreadyTried() ? new int[]{0, -1} : null;
        }
        int l = portAt(mx, my, gx, gy, LEFT_X);
        if (l >= 0) {
            // Click terminal A, click terminal B. Clicking A again releases.
            selected = selected == l ? -1 : l;
            return null;
        }
        int r = portAt(mx, my, gx, gy, RIGHT_X);
        // A right port clicked with nothing held is ignored. A completed pair clears the hold
        // before it is returned.
        if (r >= 0 && selected >= 0) {
            int l0 = selected;
            selected = -1;
            return new int[]{l0, r};
        }
        return null;
    }

    @Override
    public float progress() {
        // Best trial's matches as a fraction of the terminals.
        return board.best() / (float) board.terminals();
    }

    @Override
    public void render(GuiGraphics g, Font font, int gx, int gy, int mouseX, int mouseY) {
        long now = System.currentTimeMillis();
        // Must run before pulse() and tint(), which read the fields it sets.
        catchTrial(now);
        float pulse = pulse(now);
        int tint = tint();
        boolean settled = board.solved();

        // Layers are drawn back to front. The frame goes last so its border stays on top, and
        // ports are drawn after wires so they cover the wire ends.
        g.m_280509_(gx, gy, gx + width(), gy + height(), -15395300);
        drawSweep(g, gx, gy, now, tint);

        // Split between the wiring side and the history column.
        g.m_280509_(gx + SPLIT_X, gy, gx + SPLIT_X + 1, gy + height(), -14013386);
        int hoverL = portAt(mouseX, mouseY, gx, gy, LEFT_X);
        int hoverR = portAt(mouseX, mouseY, gx, gy, RIGHT_X);

        drawWires(g, gx, gy, now, hoverL, hoverR, tint, pulse, settled);
        drawLead(g, gx, gy, mouseX, mouseY);
        drawPorts(g, font, gx, gy, now, hoverL, hoverR, tint, pulse, settled);
        drawButton(g, font, gx, gy, mouseX, mouseY, now, settled);
        drawHistory(g, font, gx, gy, tint, pulse);
        drawFrame(g, gx, gy, now, tint, pulse, settled);
    }

    // A bar sweeping across the wiring side right after a verdict.
    private void drawSweep(GuiGraphics g, int gx, int gy, long now, int tint) {
        if (testAt <= 0L) return;
        long age = now - testAt;
        if (age < 0L || age >= SWEEP_MS) return;
        float t = age / (float) SWEEP_MS;
        // The bar crosses the wiring side in SWEEP_MS and is clipped at the split line. Example:
        // at 150 ms t = 0.5, so the bar starts 35 px from the board's left edge.
        int bx = gx + (int) (t * SPLIT_X);
        int col = mix(-15395300, tint, (1f - t) * (0.35f + 0.65f * testLevel));
        g.m_280509_(bx, gy, Math.min(bx + 2, gx + SPLIT_X), gy + height(), col);
    }

    // Stubs on unwired terminals, then every placed wire in its hue;
    // selected or solved wires carry a moving flow.
    private void drawWires(GuiGraphics g, int gx, int gy, long now,
                           int hoverL, int hoverR, int tint, float pulse, boolean settled) {
        int n = board.terminals();

        // Stubs feeding every unwired terminal.
        for (int l = 0; l < n; l++) {
            if (board.wired(l) < 0) {
                int py = gy + TOP + l * PITCH + PORT_H / 2;
                dash(g, gx + LEFT_X + PORT_W, py, STUB, -11907492);
            }
        }
        for (int r = 0; r < n; r++) {
            if (board.userOf(r) < 0) {
                int py = gy + TOP + r * PITCH + PORT_H / 2;
                dash(g, gx + RIGHT_X - STUB, py, STUB, -11907492);
            }
        }

        for (int l = 0; l < n; l++) {
            int r = board.wired(l);
            if (r < 0) continue;
            Path p = pathOf(gx, gy, l, r);
            boolean flowing = settled || l == selected;
            int hue = hueOf(l);
            // Hovering a taken right port with another wire in hand marks
            // the cable that would be replaced.
            int base;
            if (selected >= 0 && selected != l && hoverR == r) {
                base = -2069910;
            } else {
                base = flowing || l == hoverL ? mix(hue, -2555912, 0.35f) : hue;
            }
            // Verdict tint washes the wire while the pulse lasts.
            int col = pulse > 0f ? mix(base, tint, pulse) : base;
            p.draw(g, 0, p.length(), 1, col);
            // Adding l × FLOW_STAGGER shifts each wire's phase by 170 ms, so the flows do not move
            // in step.
            if (flowing) p.flow(g, now + l * FLOW_STAGGER, col);
        }
    }

    private static void dash(GuiGraphics g, int x, int y, int len, int col) {
        // Paints one pixel every DASH pixels. With STUB 7 that puts dots at offsets 0, 2, 4 and 6.
        for (int d = 0; d < len; d += DASH) {
            g.m_280509_(x + d, y, x + d + 1, y + 1, col);
        }
    }

    // Rubber band from the held terminal to the cursor, inside the board.
    private void drawLead(GuiGraphics g, int gx, int gy, int mouseX, int mouseY) {
        if (selected < 0 || !inBoard(mouseX, mouseY, gx, gy)) return;
        // The lead stops at the split line, since HISTORY_X - 4 equals SPLIT_X. It is also skipped
        // until the cursor passes the kink, so it never doubles back.
        if (mouseX >= gx + HISTORY_X - 4) return;
        int x0 = gx + LEFT_X + PORT_W;
        int y0 = gy + TOP + selected * PITCH + PORT_H / 2;
        int kx = x0 + 4;
        if (mouseX <= kx) return;
        Path p = new Path(x0, y0, kx, mouseY, mouseX);
        // Drawn every LEAD_DASH pixels, so the lead reads as dashed beside solid wires.
        p.draw(g, 0, p.length(), LEAD_DASH, hueOf(selected));
    }

    // The geometry a wire travels: flat from A, one kink, flat to B.
    private Path pathOf(int gx, int gy, int l, int r) {
        int y0 = gy + TOP + l * PITCH + PORT_H / 2;
        int y1 = gy + TOP + r * PITCH + PORT_H / 2;
        // Each left terminal kinks 6 px further right, so the vertical runs of different wires do
        // not overlap. Example: terminal 0 kinks 18 px from the board edge and terminal 6 at 54
        // px, just short of the right column at 56.
        int kink = gx + LEFT_X + PORT_W + 4 + l * 6;
        return new Path(gx + LEFT_X + PORT_W, y0, kink, y1, gx + RIGHT_X);
    }

    // Lettered ports on the left, numbered ports on the right, edged in
    // the hue of the wire they carry.
    private void drawPorts(GuiGraphics g, Font font, int gx, int gy, long now,
                           int hoverL, int hoverR, int tint, float pulse, boolean settled) {
        // Breathing applies only once solved. A value of 0 switches it off in dress().
        float breath = settled ? 0.3f + 0.35f * breath(now, BREATH_MS) : 0f;
        for (int i = 0; i < board.terminals(); i++) {
            boolean wiredL = board.wired(i) >= 0;
            int edgeL = wiredL ? hueOf(i) : -11907492;
            if (i == selected) edgeL = mix(edgeL, -2555912, 0.3f + 0.35f * breath(now, BREATH_MS));
            drawPort(g, font, gx + LEFT_X, gy + TOP + i * PITCH, String.valueOf((char) ('A' + i)),
                    dress(edgeL, tint, pulse, breath), i == hoverL,
                    i == selected || settled, !wiredL && i != selected);

            int consumer = board.userOf(i);
            int edgeR = consumer >= 0 ? hueOf(consumer) : -11907492;
            if (selected >= 0 && i == hoverR) {
                // Red when the hovered port already feeds a different wire, marking a replacement.
                // Otherwise the port previews the held wire's hue.
                edgeR = consumer >= 0 && board.wired(selected) != i
                        ? -2069910 : hueOf(selected);
            }
            drawPort(g, font, gx + RIGHT_X, gy + TOP + i * PITCH, String.valueOf((char) ('1' + i)),
                    dress(edgeR, tint, pulse, breath), i == hoverR && selected >= 0,
                    consumer >= 0 && settled, consumer < 0);
        }
    }

    // Solved breathing lightens the edge; the verdict pulse tints it.
    private static int dress(int edge, int tint, float pulse, float breath) {
        int col = breath > 0f ? mix(edge, -2555912, breath) : edge;
        return pulse > 0f ? mix(col, tint, pulse * 0.8f) : col;
    }

    private void drawPort(GuiGraphics g, Font font, int x, int y, String label,
                          int edge, boolean hover, boolean wired, boolean bare) {
        int fill = hover ? -14407882
                : wired ? mix(-15395300, edge, 0.3f) : -15395300;
        g.m_280509_(x, y, x + PORT_W, y + PORT_H, fill);
        // 1px outline.
        g.m_280509_(x, y, x + PORT_W, y + 1, edge);
        g.m_280509_(x, y + PORT_H - 1, x + PORT_W, y + PORT_H, edge);
        g.m_280509_(x, y, x + 1, y + PORT_H, edge);
        g.m_280509_(x + PORT_W - 1, y, x + PORT_W, y + PORT_H, edge);
        int text = wired ? -2555912 : bare ? -6645078 : -2039576;
        g.m_280056_(font, label, x + (PORT_W - font.m_92895_(label)) / 2, y + 1, text, false);
    }

    // Test button: breathing when solved, lit when a new layout is ready,
    // muted otherwise.
    private void drawButton(GuiGraphics g, Font font, int gx, int gy,
                            int mouseX, int mouseY, long now, boolean settled) {
        boolean dup = board.alreadyTried();
        boolean fire = board.full() && !dup;
        boolean hover = fire && inButton(mouseX, mouseY, gx, gy);
        int x = gx + BUTTON_X;
        int y = gy + BUTTON_Y;

        int fill;
        int ring;
        if (settled) {
            float breath = breath(now, BREATH_MS);
            fill = mix(-13735110, -11554203, breath);
            ring = mix(-11554203, -5720, breath);
        } else if (fire) {
            fill = hover ? -11554203
                    : mix(-13735110, -11554203, 0.25f * breath(now, BREATH_MS));
            ring = -11554203;
        } else {
            fill = -15395300;
            ring = -9803142;
        }
        g.m_280509_(x, y, x + BUTTON_W, y + BUTTON_H, fill);
        g.m_280509_(x, y, x + BUTTON_W, y + 1, ring);
        g.m_280509_(x, y + BUTTON_H - 1, x + BUTTON_W, y + BUTTON_H, ring);
        g.m_280509_(x, y, x + 1, y + BUTTON_H, ring);
        g.m_280509_(x + BUTTON_W - 1, y, x + BUTTON_W, y + BUTTON_H, ring);

        Component label = settled ? Component.m_237115_("hyperdrive.repair.wires.done")
                : fire ? Component.m_237115_("hyperdrive.repair.wires.test")
                : dup ? Component.m_237115_("hyperdrive.repair.wires.tried")
                : Component.m_237110_("hyperdrive.repair.wires.left", board.remaining());
        int textWidth = font.m_92852_(label);
        g.m_280614_(font, label, x + Math.max(2, (BUTTON_W - textWidth) / 2),
                y + 2, settled ? -2555912 : fire ? -2039576 : -6645078, false);
    }

    // --- History column -------------------------------------------------

    private void drawHistory(GuiGraphics g, Font font, int gx, int gy, int tint, float pulse) {
        Component head = Component.m_237115_("hyperdrive.repair.wires.trials");
        g.m_280614_(font, head, gx + HISTORY_X, gy + 1, -6645078, false);
        Component best = Component.m_237110_("hyperdrive.repair.wires.best", board.best(), board.terminals());
        g.m_280614_(font, best, gx + width() - font.m_92852_(best),
                gy + 1, board.solved() ? -8388710 : -2039576, false);
        g.m_280509_(gx + SPLIT_X + 1, gy + HISTORY_TOP - 2,
                gx + width(), gy + HISTORY_TOP - 1, -14013386);

        if (board.trials() == 0) {
            g.m_280614_(font, Component.m_237115_("hyperdrive.repair.wires.empty"),
                    gx + HISTORY_X, gy + HISTORY_TOP, -6645078, false);
            return;
        }

        int n = board.terminals();
        int newest = board.trials() - 1;
        int top = board.best();
        // More than ROWS trials spill into a second column, so a divider separates the two.
        if (board.trials() > ROWS) {
            int cut = gx + HISTORY_X + COLUMN_W - 4;
            g.m_280509_(cut, gy + HISTORY_TOP, cut + 1,
                    gy + HISTORY_TOP + ROWS * ROW_H, -14013386);
        }

        // Trials in order, top to bottom, wrapping into a second column.
        for (int t = 0; t < board.trials() && t < 2 * ROWS; t++) {
            int col = t / ROWS;
            int row = t % ROWS;
            int x = gx + HISTORY_X + col * COLUMN_W;
            int y = gy + HISTORY_TOP + row * ROW_H;
            int matched = board.trialMatched(t);

            // Alternating bands keep the eye on one row at a time.
            int band = t % 2 == 0 ? -15395300 : -14407882;
            // The newest row takes the verdict tint while the pulse lasts;
            // a left tick marks the newest row or a best-scoring one.
            if (t == newest && pulse > 0f) band = mix(band, tint, pulse * 0.65f);
            g.m_280509_(x - 3, y - 1, x + COLUMN_W - 5, y + ROW_H - 1, band);
            // 0 stands for no stripe and is tested before filling.
            int stripe = t == newest ? -8394536
                    : matched == top ? -8388710 : 0;
            if (stripe != 0) g.m_280509_(x - 3, y - 1, x - 2, y + ROW_H - 1, stripe);

            int cx = x;
            for (int l = 0; l < n; l++) {
                int r = board.trialWire(t, l);
                // Digits count from '1', matching the right port labels.
                String digit = String.valueOf((char) ('1' + r));
                int hue = hueOf(l);
                // Highlight digits that agree with the current wiring.
                if (board.wired(l) == r) g.m_280509_(cx - 1, y - 1,
                        cx + font.m_92895_(digit) - 1, y + ROW_H - 1, mix(band, hue, 0.28f));
                g.m_280056_(font, digit, cx, y, hue, false);
                cx += font.m_92895_(digit);
            }
            String m = String.valueOf(matched);
            // The score is placed 6 px past n cells of 6 px each, independent of the measured
            // digit widths used above.
            g.m_280056_(font, m, x + 6 * n + 6, y,
                    matched == n ? -8388710 : matched == 0 ? -2069910 : -2039576, false);
        }
    }

    // --- Frame flourishes -----------------------------------------------

    private void drawFrame(GuiGraphics g, int gx, int gy, long now, int tint, float pulse, boolean settled) {
        int w = width();
        int h = height();
        if (settled) {
            int ring = mix(-11554203, -2555912, breath(now, BREATH_MS));
            border(g, gx, gy, w, h, ring);
            // Two sparks racing around the border, half a lap apart.
            int perim = 2 * (w + h) - 4;
            // Example: a remainder of 550 ms puts the head at 266, half way round.
            int head = (int) ((now % SPARK_MS) * perim / SPARK_MS);
            for (int s = 0; s < SPARK_LEN; s++) {
                int col = mix(ring, -5720, 1f - s / (float) SPARK_LEN);
                spark(g, gx, gy, w, h, head - s, col);
                spark(g, gx, gy, w, h, head - s + perim / 2, col);
            }
            return;
        }
        // Border flashes the verdict colour while the pulse lasts.
        if (pulse > 0f) {
            border(g, gx, gy, w, h, mix(-14013386, tint, pulse));
        }
    }

    private static void border(GuiGraphics g, int gx, int gy, int w, int h, int col) {
        g.m_280509_(gx, gy, gx + w, gy + 1, col);
        g.m_280509_(gx, gy + h - 1, gx + w, gy + h, col);
        g.m_280509_(gx, gy, gx + 1, gy + h, col);
        g.m_280509_(gx + w - 1, gy, gx + w, gy + h, col);
    }

    // Walks the perimeter clockwise from top-left; `at` may lap many times.
    private static void spark(GuiGraphics g, int gx, int gy, int w, int h, int at, int col) {
        int perim = 2 * (w + h) - 4;
        // The double modulo keeps negative positions such as head - s on the ring, so -2 becomes
        // perim - 2.
        int p = ((at % perim) + perim) % perim;
        int x;
        int y;
        if (p < w) {
            x = gx + p;
            y = gy;
        } else if (p < w + h - 1) {
            x = gx + w - 1;
            y = gy + (p - w) + 1;
        } else if (p < 2 * w + h - 1) {
            x = gx + w - 1 - (p - (w + h - 1));
            y = gy + h - 1;
        } else {
            x = gx;
            y = gy + h - 1 - (p - (2 * w + h - 1));
        }
        g.m_280509_(x, y, x + 1, y + 1, col);
    }

    // The geometry a wire travels: flat out of A, one kink, flat into B,
    // walked pixel by pixel so paint and length share the same units.
    private record Path(int x0, int y0, int xk, int y1, int x1) {
        private int run() { return Math.max(0, xk - x0); }
        private int rise() { return Math.abs(y1 - y0); }
        /**
         * Clamped to zero when the kink lies at or past the end, as for terminal 7, whose kink at
         * 60 px passes the right column.
         */
        private int tail() { return Math.max(0, x1 - xk); }
        private int length() { return run() + rise() + tail(); }

        private void draw(GuiGraphics g, int from, int to, int step, int col) {
            int run = run();
            int rise = rise();
            // Clamps the end so callers may pass any value. The start is clamped to 0 in the loop.
            if (to > length()) to = length();
            int dir = y1 >= y0 ? 1 : -1;
            // p indexes the path as one line: the run along y0, then the rise at xk, then the tail
            // along y1.
            for (int p = Math.max(0, from); p < to; p += step) {
                int px;
                int py;
                if (p < run) {
                    px = x0 + p; py = y0;
                } else if (p < run + rise) {
                    px = xk; py = y0 + dir * (p - run);
                } else {
                    px = xk + (p - run - rise); py = y1;
                }
                g.m_280509_(px, py, px + 1, py + 1, col);
            }
        }

        // A short bright trail running along the wire. `now` carries the
        // per-wire stagger.
        private void flow(GuiGraphics g, long now, int base) {
            int len = length();
            if (len <= 0) return;
            // Scales the time within FLOW_MS to the wire length. Example: with length 100, a
            // remainder of 450 ms puts the head at pixel 50.
            int t = (int) ((now % FLOW_MS) * len / FLOW_MS);
            // The head is the brightest pixel, and the trail fades toward the wire colour.
            // Positions before the start are skipped rather than wrapped.
            for (int s = 0; s < FLOW_LEN; s++) {
                int at = t - s;
                if (at < 0) continue;
                int col = mix(base, -2555912, 1f - s / (float) FLOW_LEN);
                draw(g, at, at + 1, 1, col);
            }
        }
    }
}
