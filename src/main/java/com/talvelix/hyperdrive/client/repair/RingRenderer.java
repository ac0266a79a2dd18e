package com.talvelix.hyperdrive.client.repair;

import com.talvelix.hyperdrive.ship.repair.RingPuzzle;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/** Draws the ring puzzle: concentric rings, each ring's mark, and a status panel. */
public final class RingRenderer implements PuzzleRenderer {

	/** Radius of the outermost ring. */
	private static final int OUTER = 40;
	private static final int MARGIN = 5;

	/**
	 * 40*2 + 5*2 + 1 = 91 px; the extra pixel is the centre row and column, so the dial centre
	 * sits at x + 45, y + 45.
	 */
	private static final int DIAL = OUTER * 2 + MARGIN * 2 + 1;
	private static final int GAP = 6;
	private static final int PANEL = 79;

	/** Half-size of a mark plate and of the hover band around a ring. */
	private static final int MARK = 2;
	private static final int GRAB = 4;
	private static final int SLACK = 5;

	/** Degrees one mark step turns a ring. */
	private static final double STEP = 7.5;
	/** How many steps one click stands for. */
	private static final int CLICK_STEPS = 4;
	/** Tolerance so a sweep of exactly one step counts despite float noise. */
	private static final double SLOP = 1.0e-6;

	/** Radius of the dead centre, where the pointer angle is undefined. */
	private static final double CORE = 10.0;

	/** Angles at which connectors are drawn between neighbouring rings. */
	private static final double[] MESH = {135.0, 225.0};

	private final RingPuzzle board;
	/** The ring being held, or -1. */
	private int held = -1;
	/** Pointer angle at the last committed turn, in norm()'s convention. */
	private double anchor;
	private boolean anchored;
	/** Direction a still click turns the ring; a right-press reverses it. */
	private int tapDirection = 1;
	/** Set once the drag has earned a turn; a still press has not. */
	private boolean turned;

	/** Swept degrees since the last committed turn. */
	private double drift;
	private static final int HEAD = 11;
	private static final int ROW = 11;
	private static final int LROW = 7;
	private static final int RULER = 48;
	private static final int ARROW = 3;
	private static final int PITCH = 4;

	public RingRenderer(RingPuzzle board) {
		this.board = board;
	}

	@Override
	public int width() {
		// 91 + 6 + 79 = 176 px.
		return DIAL + GAP + PANEL;
	}

	@Override
	public int height() {
		// The panel stacks to 11 + 44 + 2 + 11 + 21 = 89 px, so the dial's 91 sets the height.
		return Math.max(DIAL, HEAD + ROW * RingPuzzle.MAX_RINGS + 2 + HEAD + LROW * 3);
	}

	@Override
	public float progress() {
		// The division is in float, so with zero rings this gives NaN rather than throwing.
		return (float) board.alignedCount() / board.rings();
	}

	@Override
	public int actsPerClick() {
		return CLICK_STEPS;
	}

	/** Radial distance between neighbouring rings; fewer rings get more room. */
	private int spacing() {
		// Two rings give radii 24 and 40; three give 16, 28 and 40; four give 13, 22, 31 and 40.
		return switch (board.rings()) {
			case 2 -> 16;
			case 3 -> 12;
			default -> 9;
		};
	}

	/** The outermost ring has radius {@code OUTER}; each lower one steps inward. */
	private int radius(int ring) {
		// Ring index 0 is the innermost.
		return OUTER - spacing() * (board.rings() - 1 - ring);
	}

	@Override
	@Nullable
	public int[] hit(double mouseX, double mouseY, int button, int x, int y) {
		held = ringAt(mouseX, mouseY, x, y);
		// Every press clears the previous drag state, even a press that misses the dial.
		anchored = false;
		drift = 0.0;
		if (held < 0) return null;

		// No act on press: turning happens while dragging, and a still press acts on release.
		// Capture the press point so the drag starts where the hand landed.
		double angle = angleAt(mouseX, mouseY, x, y);
		if (!Double.isNaN(angle)) {
			anchor = angle;
			anchored = true;
		}

		// Right-press reverses which way a still click turns the ring.
		tapDirection = button == 1 ? 0 : 1;
		turned = false;
		return null;
	}

	@Override
	@Nullable
	public int[] drag(double mouseX, double mouseY, int button, int x, int y) {
		if (held < 0) return null;

		double angle = angleAt(mouseX, mouseY, x, y);
		// Over the dead centre the angle is undefined: drop the anchor.
		if (Double.isNaN(angle)) {
			anchored = false;
			drift = 0.0;
			return null;
		}
		if (!anchored) {
			// The cursor came back from the centre: seed the anchor and wait.
			anchor = angle;
			anchored = true;
			drift = 0.0;
			return null;
		}
		// Wrapping keeps a move across 12 o'clock small. Anchor 355 and pointer 5 give +10, not
		// -350. A jump of more than 180° between events reads as the opposite direction.
		double swept = wrap(angle - anchor);

		// A whole step has been dragged: commit one turn and move the anchor on by one step.
		if (swept >= STEP - SLOP) {
			anchor = norm(anchor + STEP);
			turned = true;
			drift = wrap(angle - anchor); // the leftover sweep stays visible
			return new int[] { held, 1 };
		}
		if (swept <= -STEP + SLOP) {
			anchor = norm(anchor - STEP);
			turned = true;
			drift = wrap(angle - anchor);
			return new int[] { held, 0 };
		}
		drift = swept; // keep showing how far the drag has come
		return null;
	}

	@Override
	@Nullable
	public int[] release() {
		// A press released without any committed turn counts as a click.
		int[] click = (held >= 0 && !turned)
				? new int[] { held, tapDirection }
				: null;
		held = -1;
		anchored = false;
		turned = false;
		drift = 0.0;
		return click;
	}

	/** Drawn angle of a ring's mark, including the uncommitted drag carried over from the held ring. */
	private double visual(int ring) {
		// The held ring's drift is shared out through board.drag, so linked rings move with it
		// before the turn commits. With nothing held, each mark sits at its committed step.
		double carried = held < 0 ? 0 : drift * board.drag(held, ring);
		return norm(board.mark(ring) * STEP + carried);
	}

	/** The pointer angle round the dial centre, or NaN inside the dead centre. */
	private double angleAt(double mouseX, double mouseY, int x, int y) {
		int cx = x + OUTER + MARGIN, cy = y + OUTER + MARGIN;
		double cdx = mouseX - cx, cdy = mouseY - cy;
		// Inside CORE a few pixels of movement swing the angle wildly, so no angle is reported
		// there.
		if (cdx * cdx + cdy * cdy <= CORE * CORE) return Double.NaN; // dead centre
		// atan2(dx, -dy) puts 0° straight up and grows clockwise on screen. A point right of
		// centre gives 90°, the same convention spin draws with.
		return norm(Math.toDegrees(Math.atan2(cdx, -cdy)));
	}

	/** Folds any angle into [0, 360). */
	private static double norm(double degrees) {
		double n = degrees % 360;
		// Java's % keeps the dividend's sign: -30 % 360 is -30, which folds to 330.
		return n < 0 ? n + 360 : n;
	}

	/** Signed angular offset, folded into [-180, 180). */
	private static double wrap(double degrees) {
		// wrap(350) = 350 - 360 = -10. wrap(180) = -180, so a half-turn lands on the negative end.
		return degrees - 360.0 * Math.floor(degrees / 360.0 + 0.5);
	}

	/** The ring nearest the cursor, or -1 if it points outside the whole dial. */
	private int ringAt(double mouseX, double mouseY, int x, int y) {
		int cx = x + OUTER + MARGIN, cy = y + OUTER + MARGIN;
		double dx = mouseX - cx, dy = mouseY - cy;
		double dist = Math.sqrt(dx * dx + dy * dy);
		// Only points beyond the dial edge miss. Anywhere inside, even the dead centre, picks the
		// nearest ring, and ties go to the lower index.
		if (dist > OUTER + MARGIN) return -1;

		int best = 0;
		double bestGap = Double.MAX_VALUE;
		for (int ring = 0; ring < board.rings(); ring++) {
			double gap = Math.abs(dist - radius(ring));
			if (gap < bestGap) {
				bestGap = gap;
				best = ring;
			}
		}
		return best;
	}

	@Override
	public void render(GuiGraphics graphics, Font font, int x, int y, int mouseX, int mouseY) {
		int cx = x + OUTER + MARGIN, cy = y + OUTER + MARGIN;
		// While a ring is held, the highlight stays on it even if the pointer strays.
		int hover = held >= 0 ? held : ringAt(mouseX, mouseY, x, y);

		// Drawing runs back to front: disc, connectors, sight line, hover bands, tracks, gates,
		// then marks.
		disc(graphics, cx, cy, OUTER + MARGIN, 0xFF15161C);
		mesh(graphics, cx, cy);

		// A fixed sight line at 12 o'clock, where the gates sit.
		graphics.m_280509_(cx, cy - OUTER - MARGIN, cx + 1, cy, 0xFF2E6B3A);

		// Highlight the hovered ring and, narrower, every ring it drags along.
		if (hover >= 0) {
			for (int n = 0; n < board.rings(); n++) {
				if (n != hover && board.drag(hover, n) != 0) {
					annulus(graphics, cx, cy, radius(n) + GRAB - 2, radius(n) - GRAB + 2, 0xFF242736);
				}
			}
			// The hovered ring's band has half-width GRAB; linked rings get GRAB - 2.
			annulus(graphics, cx, cy, radius(hover) + GRAB, radius(hover) - GRAB, 0xFF242736);
		}

		// tracks and gates first, so marks sit on top of their lane
		for (int ring = 0; ring < board.rings(); ring++) gapArc(graphics, cx, cy, ring);
		for (int ring = 0; ring < board.rings(); ring++) gate(graphics, cx, cy, radius(ring));

		for (int ring = 0; ring < board.rings(); ring++) {
			double deg = visual(ring);
			int r = radius(ring);
			int mx = spin(cx, deg, r, true);
			int my = spin(cy, deg, r, false);
			plate(graphics, mx, my, MARK,
					board.aligned(ring) ? 0xFF7FE8D8 : 0xFF4A4E5C);
			if (ring == hover) box(graphics, mx, my, GRAB - 1, 0xFFE0E0E8);
		}

		panel(graphics, font, x + DIAL + GAP, y, hover);
	}

	/** Dotted connectors between neighbouring rings at the {@code MESH} angles. */
	private void mesh(GuiGraphics g, int cx, int cy) {
		for (int ring = 0; ring + 1 < board.rings(); ring++) {
			double inner = radius(ring) + 1;
			double outer = radius(ring + 1) - 1;
			for (double arm : MESH) {
				// The half-pixel step, rounded in spin, touches every pixel along the arm.
				for (double r = inner; r <= outer; r += 0.5) {
					int px = spin(cx, arm, r, true);
					int py = spin(cy, arm, r, false);
					g.m_280509_(px, py, px + 1, py + 1, 0xFF2A2C36);
				}
			}
		}
	}

	/** One ring's track, with the arc between the gate and the mark highlighted while unaligned. */
	private void gapArc(GuiGraphics g, int cx, int cy, int ring) {
		int r = radius(ring);
		int track = board.aligned(ring) ? 0xFF7FE8D8 : 0xFF4A4E5C;
		if (board.aligned(ring)) {
			ring(g, cx, cy, r, track);
			return;
		}
		double deg = visual(ring);
		// The lit arc runs from the gate at 0° to the mark on the side no wider than 180°. A mark
		// at 30° lights 0..30, and a mark at 300° lights 300..360.
		double lo = deg <= 180 ? 0 : deg;
		double hi = deg <= 180 ? deg : 360;
		// At 0° the span is empty, so a plain track is drawn.
		if (hi - lo < 0.5) {
			ring(g, cx, cy, r, track);
			return;
		}
		arcRing(g, cx, cy, r, track, 0xFF7FC8FF, lo, hi);
	}

	private void panel(GuiGraphics g, Font font, int px, int py, int hover) {
		g.m_280614_(font, Component.m_237115_("hyperdrive.repair.rings.gap"), px, py, 0xFF9A9AAA, false);
		int rows = py + HEAD;

		for (int row = 0; row < board.rings(); row++) {
			// Ring 0 is innermost, so row 0 shows the last ring.
			int ring = board.rings() - 1 - row; // outermost first
			int ry = rows + row * ROW;

			if (ring == hover) {
				g.m_280509_(px - 2, ry, px + PANEL, ry + ROW, 0xFF242736);
			}

			boolean solved = board.aligned(ring);
			int track = solved ? 0xFF7FE8D8 : 0xFF4A4E5C;
			// Bar length follows the ring's radius.
			bar(g, px, ry + 4, 4 + 12 * radius(ring) / OUTER, track);
			g.m_280509_(px + RULER, ry + 2, px + RULER + 1, ry + ROW - 2, 0xFF4FB265);

			if (solved) {
				plate(g, px + RULER, ry + 5, MARK, 0xFF7FE8D8);
			} else {
				// Arrows show the way to turn and how many clicks remain.
				int mark = board.mark(ring);
				boolean cw = mark > 24;
				// Adding CLICK_STEPS - 1 before dividing rounds up, so a numerator of 5 gives 2
				// arrows.
				int need = (RingPuzzle.offset(mark) - RingPuzzle.TOLERANCE + CLICK_STEPS - 1) / CLICK_STEPS;
				arrows(g, px + RULER, ry + 3, need, cw, 0xFF7FC8FF);
			}
		}

		int divider = rows + board.rings() * ROW + 1;
		g.m_280509_(px, divider, px + PANEL, divider + 1, 0xFF2A2C36);
		int text = divider + 3;
		g.m_280614_(font, Component.m_237115_("hyperdrive.repair.rings.link"), px, text, 0xFF9A9AAA, false);
		legend(g, px, text + LROW + 4);
	}

	/** Key for the linked-ring display: sample bars with their arrows. */
	private static void legend(GuiGraphics g, int px, int py) {
		legendRow(g, px, py, 16, 2, true, 0xFF6A6A7A);
		legendRow(g, px, py + LROW, 12, 1, true, 0xFFE0E0E8);
		legendRow(g, px, py + LROW * 2, 8, 1, false, 0xFF6A6A7A);
	}

	private static void legendRow(GuiGraphics g, int px, int py, int len, int arrows, boolean cw, int colour) {
		bar(g, px, py + 2, len, colour);
		arrows(g, px + RULER, py + 1, arrows, cw, 0xFF9A9AAA);
	}

	private static void bar(GuiGraphics g, int px, int py, int len, int colour) {
		g.m_280509_(px, py, px + len, py + 3, colour);
	}

	/** A row of arrowheads to the right or left of {@code mid}. */
	private static void arrows(GuiGraphics g, int mid, int y, int n, boolean right, int colour) {
		for (int i = 0; i < n; i++) {
			// Right arrows start 2 px past mid and left ones end 1 px before it, which keeps the 1
			// px marker at mid clear.
			int x = right ? mid + 2 + PITCH * i : mid - ARROW - 1 - PITCH * i;
			arrow(g, x, y, right, colour);
		}
	}

	/** A 3px wide, 5px tall arrowhead. */
	private static void arrow(GuiGraphics g, int x, int y, boolean right, int colour) {
		for (int i = 0; i < 5; i++) {
			// The row widths are 1, 2, 3, 2, 1.
			int span = i < 3 ? i + 1 : 5 - i;
			if (right) g.m_280509_(x, y + i, x + span, y + i + 1, colour);
			else g.m_280509_(x + ARROW - span, y + i, x + ARROW, y + i + 1, colour);
		}
	}

	/** y grows downwards while the ring's zero is UP, so x swings as sin and y as -cos. */
	private static int spin(int c, double deg, double r, boolean x) {
		double rad = Math.toRadians(deg);
		return x ? c + (int) Math.round(Math.sin(rad) * r) : c - (int) Math.round(Math.cos(rad) * r);
	}

	// ---- primitives ---------------------------------------------------------

	private static void plate(GuiGraphics g, int cx, int cy, int r, int colour) {
		g.m_280509_(cx - r, cy - r, cx + r + 1, cy + r + 1, colour);
	}

	private static void gate(GuiGraphics g, int cx, int cy, int r) {
		double half = Math.toRadians(15.0);
		// A radius of 40 gives round(10.35) = 10; small rings are held at a minimum of 3.
		int w = Math.max(3, (int) Math.round(r * Math.sin(half)));
		frame(g, cx, cy - r, w, 3, 0xFF4FB265);
	}

	private static void box(GuiGraphics g, int cx, int cy, int r, int colour) {
		frame(g, cx, cy, r, r, colour);
	}

	private static void frame(GuiGraphics g, int cx, int cy, int rx, int ry, int colour) {
		int x0 = cx - rx, y0 = cy - ry, x1 = cx + rx + 1, y1 = cy + ry + 1;
		g.m_280509_(x0, y0, x1, y0 + 1, colour);
		g.m_280509_(x0, y1 - 1, x1, y1, colour);
		g.m_280509_(x0, y0, x0 + 1, y1, colour);
		g.m_280509_(x1 - 1, y0, x1, y1, colour);
	}

	/** Filled disc. */
	private static void disc(GuiGraphics g, int cx, int cy, int r, int colour) {
		for (int dy = -r; dy <= r; dy++) {
			int half = span(r, dy);
			g.m_280509_(cx - half, cy + dy, cx + half + 1, cy + dy + 1, colour);
		}
	}

	/** One-pixel circle outline, drawn as a left and a right run per row. */
	private static void ring(GuiGraphics g, int cx, int cy, int r, int colour) {
		for (int dy = -r; dy <= r; dy++) {
			int out = span(r, dy);
			// Taking the next row's half-width fills the steep sides, and capping at out - 1 keeps
			// at least one pixel per side. On the top and bottom rows out is 0, so both runs cover
			// the single centre pixel.
			int in = Math.min(span(r, Math.abs(dy) + 1), out - 1);
			g.m_280509_(cx - out, cy + dy, cx - in, cy + dy + 1, colour);
			g.m_280509_(cx + in + 1, cy + dy, cx + out + 1, cy + dy + 1, colour);
		}
	}

	/** Circle outline with the arc between {@code lo} and {@code hi} degrees drawn in {@code arc}. */
	private static void arcRing(GuiGraphics g, int cx, int cy, int r, int base, int arc, double lo, double hi) {
		for (int dy = -r; dy <= r; dy++) {
			int out = span(r, dy);
			int in = Math.min(span(r, Math.abs(dy) + 1), out - 1);
			for (int dx = -out; dx <= out; dx++) {
				// Only the outline pixels that ring() draws are coloured, one at a time, so each
				// pixel can take its own angle.
				if (Math.abs(dx) <= in) continue;
				double ang = norm(Math.toDegrees(Math.atan2(dx, -dy)));
				int colour = ang >= lo && ang <= hi ? arc : base;
				g.m_280509_(cx + dx, cy + dy, cx + dx + 1, cy + dy + 1, colour);
			}
		}
	}

	/** Filled annulus between {@code outer} and {@code inner}, for the hover cue. */
	private static void annulus(GuiGraphics g, int cx, int cy, int outer, int inner, int colour) {
		for (int dy = -outer; dy <= outer; dy++) {
			int wide = span(outer, dy);
			// Rows beyond the inner radius have no hole and are filled right across.
			if (Math.abs(dy) >= inner) {
				g.m_280509_(cx - wide, cy + dy, cx + wide + 1, cy + dy + 1, colour);
			} else {
				int gap = span(inner, dy);
				g.m_280509_(cx - wide, cy + dy, cx - gap, cy + dy + 1, colour);
				g.m_280509_(cx + gap + 1, cy + dy, cx + wide + 1, cy + dy + 1, colour);
			}
		}
	}

	/** Half-width of a circle of radius r at row dy, or 0 outside it. */
	private static int span(int r, int dy) {
		int s = r * r - dy * dy;
		// At dy = ±r this is 0, which leaves a single centre pixel.
		return s <= 0 ? 0 : (int) Math.round(Math.sqrt(s));
	}
}
