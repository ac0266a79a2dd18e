package com.talvelix.hyperdrive.client.repair;

import com.talvelix.hyperdrive.ship.repair.HarmonicPuzzle;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.jetbrains.annotations.Nullable;

/**
 * Harmonic Resonance rendered as a scope: the residual waveform is drawn as an
 * oscilloscope trace, with a row of tone keys beneath it.
 *
 * <p>The header holds a progress meter, replaced by a quiet label once the
 * puzzle is solved. Hovering a key previews the residual it would leave.
 *
 * <p>A loud residual scrolls faster and shivers; a settled reading collapses
 * onto the centre rule, flashes, and holds.
 */
public final class HarmonicRenderer implements PuzzleRenderer {
    /** Trace pixels per sample. */
    private static final int STEP = 2;
    /**
     * The trace spans one full period: 64 samples at STEP pixels each. The 64 must match the
     * sample arrays and the & 63 wrap in trace.
     */
    private static final int TRACK = 128;
    private static final int INSET = 8;
    /**
     * 128 + 2 × 8 = 144 pixels. The header, the scope and the key row all share this width.
     */
    private static final int WIDTH = TRACK + 2 * INSET;
    private static final int HEAD = 10;
    private static final int SCOPE = 57;
    private static final int GAP = 3;
    private static final int KEY = 19;
    private static final int KEY_GAP = 3;
    private static final int METER = 40;
    /** Top of the loudness scale. */
    private static final int LOUD_TOP = 16;
    /** Trace pixels scrolled per second at full loudness. */
    private static final int FLOW_PX = 44;
    /** Loudness below which the trace does not shiver. */
    private static final int SHIVER_GATE = 4;
    /** How long each step of the shiver pattern lasts. */
    private static final int SHIVER_MS = 70;
    /** Trace pixels sharing one entry of the shiver pattern. */
    private static final int SHIVER_GRAIN = 5;
    /**
     * The shiver pattern: each trace pixel reads an entry offset by its
     * position, and the pattern advances one entry every {@code SHIVER_MS}, so
     * the shake travels along the waveform.
     */
    private static final int[] SHIVER = {0, 1, 0, -1, 1, -1, 0, 1, -1, 0, 1, 0, -1, 1, 0, -1};
    private static final int EDGE_DASH = 6;

    /**
     * The settle runs as a fold of FOLD_MS, then a flash of FLASH_MS, then a held line. Keys stay
     * lit through both, 700 ms in all.
     */
    private static final int FOLD_MS = 420;
    private static final int FLASH_MS = 280;
    private static final int FLASH_GAP = 7;
    /**
     * Glyphs on lit keys advance one sample every KEY_MS, so a full 64-sample cycle takes 3.52
     * seconds.
     */
    private static final int KEY_MS = 55;

    private final HarmonicPuzzle puzzle;
    /**
     * Last solved state seen and when it changed. It starts unsolved, so a puzzle already solved
     * at the first render still plays the fold.
     */
    private boolean settled;
    private long settledAt;

    public HarmonicRenderer(HarmonicPuzzle puzzle) {
        this.puzzle = puzzle;
    }

    @Override public int width() { return WIDTH; }
    @Override public int height() { return HEAD + SCOPE + GAP + KEY; }

    @Override
    public float progress() {
        int base = puzzle.waveSum();
        // With no wave sum to compare against, the meter is all or nothing.
        if (base <= 0) {
            return puzzle.solved() ? 1f : 0f;
        }
        // Cubing holds the meter low until the residual is small. A residual equal to the wave sum
        // gives 0.5, which is drawn as 0.125.
        float ratio = (float) base / (base + puzzle.residualSum());
        return ratio * ratio * ratio;
    }

    @Override
    public int @Nullable [] hit(double mouseX, double mouseY, int button, int x, int y) {
        int index = keyAt(mouseX, mouseY, x, y);
        // The second slot is always 0; only the key index varies.
        return index < 0 ? null : new int[] {index, 0};
    }

    /** The key under the cursor, or {@code -1}. */
    private int keyAt(double mouseX, double mouseY, int x, int y) {
        // The key row starts below the header, the scope and the gap.
        int top = y + HEAD + SCOPE + GAP;
        if (mouseY < top || mouseY >= top + KEY) {
            return -1;
        }
        int count = puzzle.count();
        int wide = keyWidth(count);
        // This centres the row. With 4 keys each is (144 - 9) / 4 = 33 wide and the row is 141, so
        // it starts 1 pixel in. count must be at least 1, since keyWidth divides by it.
        int left = x + (WIDTH - (wide * count + KEY_GAP * (count - 1))) / 2;
        for (int i = 0; i < count; i++) {
            int kx = left + i * (wide + KEY_GAP);
            if (mouseX >= kx && mouseX < kx + wide) {
                return i;
            }
        }
        return -1;
    }

    private static int keyWidth(int count) {
        return (WIDTH - KEY_GAP * (count - 1)) / count;
    }

    @Override
    public void render(GuiGraphics graphics, Font font, int x, int y, int mouseX, int mouseY) {
        long now = System.currentTimeMillis();
        boolean quiet = puzzle.solved();
        // The settle timer restarts on every change, into solved or out of it.
        if (quiet != settled) {
            settled = quiet;
            settledAt = now;
        }
        long age = now - settledAt;
        // A clock stepping backwards restarts the settle instead of leaving a negative age.
        if (age < 0) {
            settledAt = now;
            age = 0;
        }
        // Hover is worked out once, so the scope preview and the key highlight agree.
        int hover = keyAt(mouseX, mouseY, x, y);
        drawHead(graphics, font, x, y, quiet, age);
        drawScope(graphics, x, y + HEAD, hover, now, quiet, age);
        drawKeys(graphics, x, y + HEAD + SCOPE + GAP, hover, now, quiet, age);
    }

    private void drawHead(GuiGraphics graphics, Font font, int x, int y, boolean quiet, long age) {
        graphics.m_280614_(font, Component.m_237115_("hyperdrive.repair.harmonics.residual"),
                x + 1, y + 1, 0xFF9A9AAA, false);
        if (quiet) {
            MutableComponent text = Component.m_237115_("hyperdrive.repair.harmonics.quiet");
            int colour = flashing(age) ? 0xFFFFE9A8 : 0xFF7FFF9A;
            graphics.m_280614_(font, text, x + WIDTH - font.m_92852_(text), y + 1, colour, false);
            return;
        }
        int bar = x + WIDTH - METER;
        graphics.m_280509_(bar, y + 3, bar + METER, y + 7, 0xFF15161C);
        int done = (int) (METER * progress());
        if (done > 0) {
            graphics.m_280509_(bar, y + 3, bar + done, y + 7, 0xFF7FE8D8);
            graphics.m_280509_(bar + done - 1, y + 2, bar + done, y + 8, 0xFFD8FFF8);
        }
    }

    /** Whether the flash that follows the fold-down is running. */
    private static boolean flashing(long age) {
        return age >= FOLD_MS && age < FOLD_MS + FLASH_MS;
    }

    private void drawScope(GuiGraphics graphics, int x, int y, int hover,
                           long now, boolean quiet, long age) {
        graphics.m_280509_(x, y, x + WIDTH, y + SCOPE, 0xFF15161C);
        graphics.m_280509_(x, y, x + WIDTH, y + 1, 0xFF2A2C36);
        graphics.m_280509_(x, y + SCOPE - 1, x + WIDTH, y + SCOPE, 0xFF2A2C36);
        graphics.m_280509_(x, y, x + 1, y + SCOPE, 0xFF2A2C36);
        graphics.m_280509_(x + WIDTH - 1, y, x + WIDTH, y + SCOPE, 0xFF2A2C36);
        int middle = y + SCOPE / 2;
        // Grid lines fall every 8 samples, which is 16 pixels, giving 8 lines.
        for (int t = 0; t < HarmonicPuzzle.SAMPLES; t += 8) {
            int cx = x + INSET + t * STEP;
            graphics.m_280509_(cx, y + 2, cx + 1, y + SCOPE - 2, 0xFF2A2C36);
        }
        drawRule(graphics, x, middle);
        // The centre rule is drawn after the grid lines so they do not break it.
        graphics.m_280509_(x + 1, middle, x + WIDTH - 1, middle + 1, 0xFF4FB265);

        // One sample per period position, 0 to 63.
        int[] live = new int[HarmonicPuzzle.SAMPLES];
        for (int t = 0; t < live.length; t++) {
            live[t] = puzzle.residual(t);
        }
        int loud = loudness(live);
        // The trace scrolls through the period at a speed proportional to loudness.
        int flow = FLOW_PX * loud / LOUD_TOP;
        // Loudness 8 gives 22 px/s, and silence holds the trace still. The shift wraps at TRACK,
        // one period.
        int shift = (int) Math.floorMod(now * flow / 1000, (long) TRACK);
        // The shiver pattern advances one step every SHIVER_MS.
        int beat = (int) Math.floorMod(now / SHIVER_MS, (long) SHIVER.length);
        // The preview is drawn first so the live trace lands on top. It shares the live scroll, so
        // the two line up.
        if (hover >= 0) {
            int[] preview = new int[HarmonicPuzzle.SAMPLES];
            for (int t = 0; t < preview.length; t++) {
                preview[t] = puzzle.residualIf(hover, t);
            }
            trace(graphics, x, y, middle, preview, true, shift, quake(loudness(preview)), beat);
        }
        trace(graphics, x, y, middle, live, false, shift, quake(loud), beat);
        // Drawn after the trace so the settle overlays it.
        if (quiet) {
            drawSettle(graphics, x, middle, age);
        }
    }

    /** Tick marks at full and half amplitude, at both ends of the scope. */
    private static void drawRule(GuiGraphics graphics, int x, int middle) {
        // 26 pixels. Full-scale ticks sit on the trace's ceiling and floor, half-scale ticks at
        // 13.
        int reach = SCOPE / 2 - 2;
        tick(graphics, x, middle - reach, 5);
        tick(graphics, x, middle + reach, 5);
        tick(graphics, x, middle - reach / 2, 3);
        tick(graphics, x, middle + reach / 2, 3);
    }

    private static void tick(GuiGraphics graphics, int x, int py, int len) {
        graphics.m_280509_(x + 1, py, x + 1 + len, py + 1, 0xFF2A2C36);
        graphics.m_280509_(x + WIDTH - 1 - len, py, x + WIDTH - 1, py + 1, 0xFF2A2C36);
    }

    /**
     * The peak of the waveform against the puzzle's span, scaled to
     * {@code 0..LOUD_TOP}.
     */
    private int loudness(int[] values) {
        // span is clamped to 1 to keep the divide defined. With span 100 and peak 50 the loudness
        // is 8.
        int span = Math.max(1, puzzle.span());
        int peak = 0;
        for (int value : values) {
            peak = Math.max(peak, Math.abs(value));
        }
        return Math.min(LOUD_TOP, peak * LOUD_TOP / span);
    }

    /** Shiver size in pixels: nothing when quiet enough, rising with loudness. */
    private static int quake(int loud) {
        if (loud < SHIVER_GATE) {
            return 0;
        }
        // Loudness 4 to 11 shakes by one pixel; 12 and up shakes by two.
        return loud >= LOUD_TOP * 3 / 4 ? 2 : 1;
    }

    /**
     * Shiver offset for one trace pixel, scaled by {@code amount}. Each group of
     * {@code SHIVER_GRAIN} pixels reads the pattern at its own offset, so the
     * shake walks along the trace. Deterministic per beat, so every render of a
     * given beat agrees.
     */
    private static int jitter(int px, int beat, int amount) {
        if (amount <= 0) {
            return 0;
        }
        // The mask works only while SHIVER's length stays a power of two (16).
        return SHIVER[(px / SHIVER_GRAIN + beat) & (SHIVER.length - 1)] * amount;
    }

    /** One waveform across the scope: the live trace, or a dimmer preview. */
    private void trace(GuiGraphics graphics, int x, int y, int middle,
                       int[] values, boolean ghost, int shift, int quake, int beat) {
        int span = Math.max(1, puzzle.span());
        int reach = SCOPE / 2 - 2;
        int ceiling = y + 2;
        // The floor sits three rows above the bottom, so a two-pixel live trace ends clear of the
        // border row.
        int floor = y + SCOPE - 3;
        int colour = ghost ? 0xFF4A4E5C : 0xFF7FE8D8;
        int thick = ghost ? 1 : 2;
        int[] py = new int[TRACK];
        int[] out = new int[TRACK];
        for (int px = 0; px < TRACK; px++) {
            // Scroll right-to-left through the trace pattern.
            int t = ((px + shift) / STEP) & 63;
            // A sample equal to span lands exactly on the ceiling or floor (middle ± 26); larger
            // ones clip.
            int raw = middle - values[t] * reach / span;
            // Clipping is judged before jitter, so the shiver alone never raises an edge mark.
            out[px] = raw < ceiling ? -1 : raw > floor ? 1 : 0;
            // Jitter is added before clamping, so even a pinned trace stays inside the scope.
            py[px] = Math.max(ceiling, Math.min(floor, raw + jitter(px, beat, quake)));
        }
        for (int px = 0; px < TRACK; px++) {
            int cx = x + INSET + px;
            graphics.m_280509_(cx, py[px], cx + 1, py[px] + thick, colour);
            if (px > 0) {
                int top = Math.min(py[px - 1], py[px]);
                int bottom = Math.max(py[px - 1], py[px]);
                // A vertical run joins each pixel to the previous one so steep slopes stay
                // unbroken.
                graphics.m_280509_(cx, top, cx + 1, bottom + thick, colour);
            }
            // Two of every six pixels mark a clipped sample at the top or bottom edge, on the live
            // trace only.
            if (!ghost && out[px] != 0 && px % EDGE_DASH < 2) {
                int ey = out[px] < 0 ? y + 1 : y + SCOPE - 2;
                graphics.m_280509_(cx, ey, cx + 1, ey + 1, 0xFFE06A6A);
            }
        }
    }

    /**
     * Convergence made visible: the field collapses onto the rule, flashes,
     * and holds.
     */
    private static void drawSettle(GuiGraphics graphics, int x, int middle, long age) {
        int reach = SCOPE / 2 - 2;
        if (age < FOLD_MS) {
            // drop shrinks from 26 to 0 over FOLD_MS, bringing two lines in onto the centre.
            int drop = (int) (reach * (FOLD_MS - age) / FOLD_MS);
            graphics.m_280509_(x + 1, middle - drop, x + WIDTH - 1, middle - drop + 1, 0xFFD8FFF8);
            graphics.m_280509_(x + 1, middle + drop, x + WIDTH - 1, middle + drop + 1, 0xFFD8FFF8);
            return;
        }
        long since = age - FOLD_MS;
        if (since < FLASH_MS) {
            // A dotted flash whose gaps widen over the flash time.
            int gap = 1 + (int) (FLASH_GAP * since / FLASH_MS);
            // The gap grows from 1 to 7 pixels.
            for (int px = 0; px < TRACK; px += gap) {
                int cx = x + INSET + px;
                graphics.m_280509_(cx, middle - 1, cx + 1, middle + 2, 0xFFFFE9A8);
            }
            return;
        }
        graphics.m_280509_(x + 1, middle, x + WIDTH - 1, middle + 1, 0xFFD8FFF8);
    }

    private void drawKeys(GuiGraphics graphics, int x, int y, int hover,
                          long now, boolean quiet, long age) {
        // Lit edges last through the fold and the flash, 700 ms after solving.
        boolean lit = quiet && age < FOLD_MS + FLASH_MS;
        int drift = (int) Math.floorMod(now / KEY_MS, (long) HarmonicPuzzle.SAMPLES);
        int count = puzzle.count();
        int wide = keyWidth(count);
        int left = x + (WIDTH - (wide * count + KEY_GAP * (count - 1))) / 2;
        for (int i = 0; i < count; i++) {
            int kx = left + i * (wide + KEY_GAP);
            boolean on = puzzle.on(i);
            graphics.m_280509_(kx, y, kx + wide, y + KEY, i == hover ? 0xFF242736 : 0xFF15161C);
            int edge = on ? (lit ? 0xFFD8FFF8 : 0xFF7FE8D8) : 0xFF2A2C36;
            int rim = on ? 2 : 1;
            graphics.m_280509_(kx, y, kx + wide, y + rim, edge);
            graphics.m_280509_(kx, y + KEY - rim, kx + wide, y + KEY, edge);
            graphics.m_280509_(kx, y, kx + 1, y + KEY, edge);
            graphics.m_280509_(kx + wide - 1, y, kx + wide, y + KEY, edge);
            if (i == hover) {
                graphics.m_280509_(kx + 1, y + rim, kx + wide - 1, y + rim + 1, 0xFF3F7A86);
                graphics.m_280509_(kx + 1, y + KEY - rim - 1, kx + wide - 1, y + KEY - rim, 0xFF3F7A86);
            }
            // Only keys that are on drift; off keys show a still glyph.
            drawGlyph(graphics, kx, y, wide, i, on, on ? drift : 0);
        }
    }

    /**
     * Each key shows its tone's waveform, with the crest marked while the key
     * is on.
     */
    private void drawGlyph(GuiGraphics graphics, int kx, int ky, int wide,
                           int index, boolean on, int drift) {
        int inner = wide - 4;
        // Too narrow for a glyph.
        if (inner < 2) {
            return;
        }
        int middle = ky + KEY / 2;
        // reach is 6, so a value of 192 sits 6 pixels from the key's middle.
        int reach = KEY / 2 - 3;
        int fullScale = HarmonicPuzzle.MAX_AMPLITUDE * HarmonicPuzzle.UNIT;
        int colour = on ? 0xFF7FE8D8 : 0xFF4A4E5C;
        int last = 0;
        int crest = 0;
        int crestY = middle;
        int peak = Integer.MIN_VALUE;
        for (int k = 0; k < inner; k++) {
            int t = k * HarmonicPuzzle.SAMPLES / inner + drift;
            int value = puzzle.value(index, t);
            int py = middle - value * reach / fullScale;
            graphics.m_280509_(kx + 2 + k, py, kx + 3 + k, py + 1, colour);
            if (k > 0) {
                graphics.m_280509_(kx + 2 + k, Math.min(last, py), kx + 3 + k, Math.max(last, py) + 1, colour);
            }
            // The strict compare keeps the leftmost of equal peaks as the crest.
            if (value > peak) {
                peak = value;
                crest = k;
                crestY = py;
            }
            last = py;
        }
        if (on) {
            graphics.m_280509_(kx + 2 + crest, crestY, kx + 3 + crest, crestY + 1, 0xFFD8FFF8);
        }
    }
}
