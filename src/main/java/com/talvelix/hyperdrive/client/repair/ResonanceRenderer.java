/*
 * Draws the resonance puzzle panel and turns mouse input into two-int actions. Every value it
 * shows is read from the ResonancePuzzle board on each frame. A press on the track starts a hold
 * and reports {value, 0}. Drags report only when the mapped value changes, and the button reports
 * {0, 1}. The holding flag and the last sent value are shared between hit, drag and release. px
 * and valueAt convert between values 0 to 999 and track columns, and the wavetrace is shaped by
 * the last beat and the system clock.
 */
package com.talvelix.hyperdrive.client.repair;

import com.talvelix.hyperdrive.ship.repair.ResonancePuzzle;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.jetbrains.annotations.Nullable;

/**
 * The resonance puzzle: a 0-999 tuning track with the narrowed range, a test button,
 * a log of the latest tests, and a wavetrace whose motion depends on the last beat.
 */
public final class ResonanceRenderer implements PuzzleRenderer {
	private static final int W = 176, H = 90;

	private static final int TRACK_X = 2, TRACK_Y = 11, TRACK_W = 172, TRACK_H = 20;
	private static final int TRACK_PAD = 2, RULER = 8;

	private static final int RANGE_Y = 34;

	private static final int BUTTON_X = 2, BUTTON_Y = 44, BUTTON_W = 56, BUTTON_H = 18;

	private static final int HISTORY_X = 64, HISTORY_Y = 42, HISTORY_LINES = 3, LINE = 10;

	private static final int WAVE_X = 2, WAVE_Y = 70, WAVE_W = 172, WAVE_H = 20;

	/** One full sine period in 64 steps, amplitude 64. */
	private static final int[] SINE = { 0, 6, 12, 19, 24, 30, 36, 41, 45, 49, 53, 56, 59, 61, 63, 64, 64, 64, 63, 61, 59,
			56, 53, 49, 45, 41, 36, 30, 24, 19, 12, 6, 0, -6, -12, -19, -24, -30, -36, -41, -45, -49, -53, -56, -59,
			-61, -63, -64, -64, -64, -63, -61, -59, -56, -53, -49, -45, -41, -36, -30, -24, -19, -12, -6 };

	/**
	 * UNIT is the SINE amplitude and MASK wraps indexes into its 64 entries. Indexes are fixed
	 * point with FINE (16) sub-steps, so WHEEL, 64 × 16 = 1024, is one full period. With CARRIER
	 * 32, pixel i reads entry 2i, which gives a carrier period of 32 pixels.
	 */
	private static final int UNIT = 64, MASK = 63, FINE = 16, WHEEL = 1024, CARRIER = 32;

	/** Per-beat wave parameters: envelope frequency, scroll speed and jitter strength. */
	private static final int[] SWELL   = { 0, 2, 4, 7, 11 };
	/**
	 * Phase units per second. Beat 1 at 256 runs once round the 1024-unit wheel, one envelope
	 * period, every 4 seconds.
	 */
	private static final int[] FLOW    = { 0, 256, 448, 768, 1200 };
	private static final int[] ROUGH   = { 0, 0, 0, 1, 2 };
	/**
	 * Has 16 entries, so masking with length − 1 wraps it. ROUGH scales it, so beats 0 to 2 get no
	 * jitter.
	 */
	private static final int[] SHAKE   = { 0, 3, -2, 5, -4, 1, -5, 2, 4, -3, 0, -1, 5, -4, 3, -2 };
	/**
	 * Each jitter value covers GRAIN pixels, and the pattern moves on by one value every SHAKE_MS
	 * milliseconds.
	 */
	private static final int GRAIN = 4, SHAKE_MS = 80;

	/** ARGB stroke colour per beat. */
	private static final int[] TRACE = { 0xFF7FE8D8, 0xFF7FFF9A, 0xFF4FB265, 0xFFFFB347, 0xFFE06A6A };

	private final ResonancePuzzle board;
	/**
	 * Set only by a press on the track. It keeps the track highlighted and enables drag until
	 * release or another press.
	 */
	private boolean holding;
	/**
	 * Last value reported to the caller. It is −1 after release, and drag uses it to drop repeats.
	 */
	private int sent = -1;

	public ResonanceRenderer(ResonancePuzzle board) {
		this.board = board;
	}

	@Override public int width() { return W; }
	@Override public int height() { return H; }

	@Override public float progress() {
		return board.narrowed();
	}

	@Override @Nullable public int[] hit(double mouseX, double mouseY,
			int button, int x, int y) {
		// A button press also ends any hold, so later drags report nothing.
		if (inButton(mouseX, mouseY, x, y)) {
			holding = false;
			return new int[] { 0, 1 };
		}
		if (inTrack(mouseX, mouseY, x, y)) {
			holding = true;
			// Example: a press 86 pixels into the track gives round(86 / 171 × 999) = 502, and the
			// action is {502, 0}.
			sent = valueAt(mouseX, x);
			return new int[] { sent, 0 };
		}
		holding = false;
		return null;
	}

	@Override @Nullable public int[] drag(double mouseX, double mouseY,
			int button, int x, int y) {
		if (!holding) return null;
		int value = valueAt(mouseX, x);
		// Moving within the same value column sends nothing.
		if (value == sent) return null;
		sent = value;
		return new int[] { value, 0 };
	}

	@Override @Nullable public int[] release() {
		holding = false;
		sent = -1;
		return null;
	}

	@Override
	public void render(GuiGraphics graphics, Font font, int x, int y, int mouseX, int mouseY) {
		drawTrack(graphics, x, y, mouseX, mouseY);
		drawLines(graphics, font, x, y);
		drawButton(graphics, font, x, y, mouseX, mouseY);
		drawHistory(graphics, font, x, y);
		drawWave(graphics, x, y);
	}

	private void drawTrack(GuiGraphics graphics, int x, int y,
			int mouseX, int mouseY) {
		int left = x + TRACK_X, top = y + TRACK_Y;
		// Stays highlighted while holding, even after the pointer leaves the track.
		boolean over = inTrack(mouseX, mouseY, x, y) || holding;
		graphics.m_280509_(left, top, left + TRACK_W, top + TRACK_H,
				over ? 0xFF242736 : 0xFF15161C);

		// Ruler: nine ticks across the track.
		for (int i = 0; i <= RULER; i++) {
			// Float division spreads the nine ticks evenly. Tick 8 lands on left + 171, the last
			// column.
			int tick = left + Math.round(i * (TRACK_W - 1) / (float) RULER);
			graphics.m_280509_(tick, top + TRACK_H - 3, tick + 1, top + TRACK_H, 0xFF2A2C36);
		}

		// The range spans columns lo through hi inclusive, hence hi + 1 below. Its two edges are
		// then marked in a brighter green.
		int lo = px(x, board.low()), hi = px(x, board.high());
		graphics.m_280509_(lo, top + 3, hi + 1, top + TRACK_H - 3, 0xFF2E6B3A);
		graphics.m_280509_(lo, top + 3, lo + 1, top + TRACK_H - 3, 0xFF4FB265);
		graphics.m_280509_(hi, top + 3, hi + 1, top + TRACK_H - 3, 0xFF4FB265);

		// Live preview under the pointer.
		if (over && !holding) {
			int preview = px(x, valueAt(mouseX, x));
			graphics.m_280509_(preview, top, preview + 1, top + TRACK_H, 0xFF6A6A7A);
		}

		drawTries(graphics, x, top);

		// Drawn last so it lies over the tries and the range. It is three pixels wide, centred on
		// the dial column, and reaches 2 pixels above and below the track.
		int dial = px(x, board.dial());
		graphics.m_280509_(dial - 1, top - 2, dial + 2, top + TRACK_H + 2, 0xFFFFB347);
	}

	/** Past tests as ticks at their values; a stub points left for too high, right for too low. */
	private void drawTries(GuiGraphics graphics, int x, int top) {
		int left = x + TRACK_X, right = left + TRACK_W;
		for (int i = 0; i < board.historySize(); i++) {
			int verdict = board.verdict(i);
			int at = px(x, board.tryAt(i));
			int color = verdict == ResonancePuzzle.MATCH ? 0xFF7FE8D8 : 0xFFE06A6A;
			graphics.m_280509_(at, top, at + 1, top + 8, color);
			// The stub is 4 pixels long, clamped so it never runs past the track edges.
			if (verdict == ResonancePuzzle.TOO_HIGH) graphics.m_280509_(Math.max(left, at - 4), top, at, top + 1, color);
			else if (verdict == ResonancePuzzle.TOO_LOW) graphics.m_280509_(at + 1, top, Math.min(right, at + 5), top + 1, color);
		}
	}

	private void drawLines(GuiGraphics graphics, Font font, int x, int y) {
		graphics.m_280614_(font,
				Component.m_237110_("hyperdrive.repair.resonance.dial", board.dial()),
				x, y, 0xFFFFB347, false);
		graphics.m_280614_(font,
				Component.m_237110_("hyperdrive.repair.resonance.range",
						board.low(), board.high(), board.span()),
				x, y + RANGE_Y, 0xFF4FB265, false);
	}

	private void drawHistory(GuiGraphics graphics, Font font, int x, int y) {
		int count = board.historySize();
		if (count == 0) {
			graphics.m_280614_(font, Component.m_237115_("hyperdrive.repair.resonance.none"),
					x + HISTORY_X, y + HISTORY_Y, 0xFF9A9AAA, false);
			return;
		}
		int shown = Math.min(HISTORY_LINES, count);
		for (int i = 0; i < shown; i++) {
			// Newest test first. Only up to three lines are shown, and older tests drop off.
			int index = count - 1 - i;
			int verdict = board.verdict(index);
			String key = verdict == ResonancePuzzle.MATCH ? "hyperdrive.repair.resonance.match"
					: verdict == ResonancePuzzle.TOO_HIGH ? "hyperdrive.repair.resonance.high"
					: "hyperdrive.repair.resonance.low";
			// Matches stand out; among misses only the newest line is highlighted.
			int color = verdict == ResonancePuzzle.MATCH ? 0xFF7FFF9A : i == 0 ? 0xFFE0E0E8 : 0xFF9A9AAA;
			graphics.m_280614_(font,
					Component.m_237110_(key, board.tryAt(index)),
					x + HISTORY_X, y + HISTORY_Y + i * LINE, color, false);
		}
	}

	/** Wavetrace readout: a flat line before any beat, otherwise a carrier shaped by the
	 *  last beat's envelope, scroll speed and jitter. */
	private void drawWave(GuiGraphics graphics, int x, int y) {
		int left = x + WAVE_X, top = y + WAVE_Y;
		graphics.m_280509_(left, top, left + WAVE_W, top + WAVE_H, 0xFF15161C);
		graphics.m_280509_(left, top, left + WAVE_W, top + 1, 0xFF6A6A7A);
		graphics.m_280509_(left, top + WAVE_H - 1, left + WAVE_W, top + WAVE_H, 0xFF6A6A7A);
		graphics.m_280509_(left, top, left + 1, top + WAVE_H, 0xFF6A6A7A);
		graphics.m_280509_(left + WAVE_W - 1, top, left + WAVE_W, top + WAVE_H, 0xFF6A6A7A);

		int middle = top + WAVE_H / 2, span = WAVE_W - 2;
		int beat = board.lastBeat(); // -1 nothing to show yet, otherwise indexes the wave tables
		if (beat == ResonancePuzzle.BEAT_NONE) {
			graphics.m_280509_(left + 1, middle, left + WAVE_W - 1, middle + 1, 0xFF4A4E5C);
			return;
		}
		graphics.m_280509_(left + 1, middle, left + WAVE_W - 1, middle + 1, 0xFF2A2C36);

		// The trace is rebuilt from the clock every frame, so no playback state is kept.
		long now = System.currentTimeMillis();
		// Beat 0 gives a still trace, so phase and shake stay 0.
		int phase = beat == 0 ? 0 : (int) (now * FLOW[beat] / 1000 % WHEEL);
		int shake = beat == 0 ? 0 : (int) (now / SHAKE_MS);
		int[] py = new int[span];
		for (int i = 0; i < span; i++) {
			// Beat 0 keeps a full envelope of UNIT. Otherwise the |sine| envelope is read at (i ×
			// SWELL + phase) / 16. For example, beat 2 at pixel 8 with phase 0 reads SINE[2] = 12.
			int swell = beat == 0 ? UNIT : Math.abs(SINE[((i * SWELL[beat] + phase) / FINE) & MASK]);
			int rough = ROUGH[beat] * SHAKE[(i / GRAIN + shake) & (SHAKE.length - 1)];
			// Jitter shifts the carrier index by up to ROUGH × 5 steps.
			int wave = SINE[(i * CARRIER / FINE + rough) & MASK];
			// wave × swell is at most 64 × 64 = UNIT², and multiplying by WAVE_H / 2 − 2 = 8 caps
			// the offset at 8 pixels. The trace therefore stays within middle ± 8 inside the
			// 20-pixel box.
			py[i] = middle - wave * swell * (WAVE_H / 2 - 2) / (UNIT * UNIT);
		}
		int colour = TRACE[beat];
		for (int i = 0; i < span; i++) {
			int cx = left + 1 + i;
			graphics.m_280509_(cx, py[i], cx + 1, py[i] + 1, colour);
			if (i > 0) {
				// Joins each sample to the previous one with a vertical run, so steep slopes stay
				// connected.
				int hi = Math.min(py[i - 1], py[i]), lo = Math.max(py[i - 1], py[i]);
				graphics.m_280509_(cx, hi, cx + 1, lo + 1, colour);
			}
		}
	}

	private void drawButton(GuiGraphics graphics, Font font, int x, int y,
			int mouseX, int mouseY) {
		int left = x + BUTTON_X, top = y + BUTTON_Y;
		boolean over = inButton(mouseX, mouseY, x, y);
		graphics.m_280509_(left, top, left + BUTTON_W, top + BUTTON_H,
				over ? 0xFF242736 : 0xFF15161C);
		int edge = over ? 0xFF7FE8D8 : 0xFF4FB265;
		graphics.m_280509_(left, top, left + BUTTON_W, top + 1, edge);
		graphics.m_280509_(left, top + BUTTON_H - 1, left + BUTTON_W, top + BUTTON_H, edge);
		graphics.m_280509_(left, top, left + 1, top + BUTTON_H, edge);
		graphics.m_280509_(left + BUTTON_W - 1, top, left + BUTTON_W, top + BUTTON_H, edge);
		MutableComponent label = Component.m_237115_("hyperdrive.repair.resonance.test");
		graphics.m_280614_(font, label,
				left + (BUTTON_W - font.m_92852_(label)) / 2, top + 5,
				0xFFE0E0E8, false);
	}

	private static int px(int x, int value) {
		// Maps 0 to 999 onto track columns 0 to 171. For example, 500 gives round(500 × 171 / 999)
		// = round(85.59) = 86.
		return x + TRACK_X + Math.round(value * (TRACK_W - 1) / 999f);
	}

	private static int valueAt(double mouseX, int x) {
		// Inverse of px, with results clamped to 0 to 999 so a drag past either end pins to that
		// end. The round trip is not exact: column 86 maps back to 502, not 500.
		double ratio = (mouseX - (x + TRACK_X)) / (TRACK_W - 1.0);
		int value = (int) Math.round(ratio * 999.0);
		return Math.max(0, Math.min(999, value));
	}

	private static boolean inTrack(double mouseX, double mouseY, int x, int y) {
		// The hit area extends 2 pixels above and below the drawn track, the same overhang as the
		// dial marker.
		return mouseX >= x + TRACK_X && mouseX < x + TRACK_X + TRACK_W
				&& mouseY >= y + TRACK_Y - 2 && mouseY < y + TRACK_Y + TRACK_H + 2;
	}

	private static boolean inButton(double mouseX, double mouseY, int x, int y) {
		return mouseX >= x + BUTTON_X && mouseX < x + BUTTON_X + BUTTON_W
				&& mouseY >= y + BUTTON_Y && mouseY < y + BUTTON_Y + BUTTON_H;
	}
}
