package com.talvelix.hyperdrive.core;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.talvelix.hyperdrive.client.CoreScreen;
import com.talvelix.hyperdrive.client.RepairOverlay;
import com.talvelix.hyperdrive.client.repair.PuzzleRenderer;
import com.talvelix.hyperdrive.client.repair.PuzzleRenderers;
import com.talvelix.hyperdrive.ship.repair.PipePuzzle;
import com.talvelix.hyperdrive.ship.repair.RepairKind;
import com.talvelix.hyperdrive.ship.repair.RepairPuzzle;
import com.talvelix.hyperdrive.ship.repair.ResonancePuzzle;
import com.talvelix.hyperdrive.ship.repair.RingPuzzle;
import com.talvelix.hyperdrive.ship.repair.WirePuzzle;

import host.Game;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.FriendlyByteBuf;

import org.jetbrains.annotations.Nullable;

/**
 * Plays the repair puzzle open on the core screen as a player does: it looks at the board the overlay shows, thinks
 * of the next moves, and makes them with the launcher's mouse, drag and release actions on the drawn page.
 */
final class Repairs {
    private Repairs() {}

    /** The board the client's overlay shows, or null when none runs. */
    @Nullable
    static RepairPuzzle board() {
        if (!(Minecraft.m_91087_().f_91080_ instanceof CoreScreen screen)) return null;
        RepairOverlay overlay = (RepairOverlay) field(screen, "repair");
        return overlay.running() ? (RepairPuzzle) field(overlay, "puzzle") : null;
    }

    /** Plays the open board until it is solved or taken away; returns what the game printed. */
    static String solve(Game game) {
        StringBuilder out = new StringBuilder();
        for (int round = 0; round < 60; round++) {
            RepairPuzzle board = board();
            if (board == null) return out.toString();
            List<String> lines = new ArrayList<>();
            Page page = new Page(board);
            for (int[] move : plan(board)) lines.addAll(page.gesture(move));
            lines.add("tick");
            out.append(game.run(lines.toArray(String[]::new)));
        }
        return fail("the board is still open: " + out);
    }

    /** The next moves a player would make on this board. */
    static List<int[]> plan(RepairPuzzle board) {
        return switch (board.kind()) {
            case PIPES -> pipes((PipePuzzle) board);
            case PARITY, HARMONICS -> toggles(board);
            case RINGS -> rings((RingPuzzle) board);
            case RESONANCE -> resonance((ResonancePuzzle) board);
            case WIRES -> wires((WirePuzzle) board);
        };
    }

    static RepairPuzzle copy(RepairPuzzle board) {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        board.encode(buf);
        return board.kind().decode(buf);
    }

    // ---- thinking ----

    private static final int[] SIDES = {PipePuzzle.NORTH, PipePuzzle.EAST, PipePuzzle.SOUTH, PipePuzzle.WEST};

    /** Lays a pipe from the source to the chamber and on to the sink, turning each tile it passes. */
    private static List<int[]> pipes(PipePuzzle b) {
        int[] turns = new int[b.cells()];
        boolean[] used = new boolean[b.cells()];
        used[b.source()] = true;
        assertTrue(leg(b, turns, used, b.source(), b.chamber()), "no pipe reaches the chamber and the sink");
        List<int[]> moves = new ArrayList<>();
        for (int c = 0; c < turns.length; c++) {
            if (turns[c] == 3) moves.add(new int[] {c, 0});
            else for (int k = 0; k < turns[c]; k++) moves.add(new int[] {c, 1});
        }
        return moves;
    }

    private static boolean leg(PipePuzzle b, int[] turns, boolean[] used, int at, int goal) {
        int mask = turned(b.tile(at), turns[at]);
        for (int s = 0; s < 4; s++) {
            int x = b.x(at) + (s == 1 ? 1 : s == 3 ? -1 : 0), y = b.y(at) + (s == 2 ? 1 : s == 0 ? -1 : 0);
            if ((mask & SIDES[s]) == 0 || x < 0 || y < 0 || x >= b.width() || y >= b.height()) continue;
            int next = y * b.width() + x, back = SIDES[(s + 2) % 4];
            if (next == goal) {
                if ((b.tile(goal) & back) != 0 && (goal == b.sink() || leg(b, turns, used, goal, b.sink()))) return true;
                continue;
            }
            if (used[next] || b.locked(next)) continue;
            used[next] = true;
            for (int k = 0; k < 4; k++) {
                turns[next] = k;
                if ((turned(b.tile(next), k) & back) != 0 && leg(b, turns, used, next, goal)) return true;
            }
            turns[next] = 0;
            used[next] = false;
        }
        return false;
    }

    private static int turned(int mask, int k) {
        for (int i = 0; i < k; i++) mask = ((mask << 1) | (mask >>> 3)) & 0xF;
        return mask;
    }

    /** Boards whose moves each undo themselves (lights, harmonic keys): tries every set of keys. */
    private static List<int[]> toggles(RepairPuzzle board) {
        RepairPuzzle q = copy(board);
        int keys = 0;
        while (copy(q).act(keys, 0)) keys++;
        for (int gray = 1, set = 0; gray < 1 << keys; gray++) {
            int bit = Integer.numberOfTrailingZeros(gray);
            q.act(bit, 0);
            set ^= 1 << bit;
            if (!q.solved()) continue;
            List<int[]> moves = new ArrayList<>();
            for (int k = 0; k < keys; k++) if ((set & 1 << k) != 0) moves.add(new int[] {k, 0});
            return moves;
        }
        return fail("no keys solve the " + board.kind() + " board");
    }

    /** Counts handle turns (odometer order) until the rings line up; each handle turns the short way. */
    private static List<int[]> rings(RingPuzzle board) {
        RingPuzzle q = (RingPuzzle) copy(board);
        int[] turns = new int[q.rings()];
        while (!q.solved()) {
            int h = 0;
            while (true) {
                q.turn(h, true);
                if (++turns[h] < RingPuzzle.STEPS) break;
                turns[h++] = 0;
                assertTrue(h < turns.length, "no turns line the rings up");
            }
        }
        List<int[]> moves = new ArrayList<>();
        for (int h = 0; h < turns.length; h++) {
            int n = turns[h], back = RingPuzzle.STEPS - n;
            for (int k = 0; k < Math.min(n, back); k++) moves.add(new int[] {h, n <= back ? 1 : 0});
        }
        return moves;
    }

    /** Halves the narrowed range: tune to its middle, then test. */
    private static List<int[]> resonance(ResonancePuzzle b) {
        int middle = (b.low() + b.high()) / 2;
        return List.of(new int[] {middle, 0}, new int[] {0, 1});
    }

    /** Wires the first layout that agrees with every trial's count, then tests it. */
    private static List<int[]> wires(WirePuzzle b) {
        int n = b.terminals();
        int[] layout = new int[n];
        assertTrue(next(b, layout, 0, new boolean[n]), "no layout agrees with the trials");
        List<int[]> moves = new ArrayList<>();
        for (int l = 0; l < n; l++) if (b.wired(l) != layout[l]) moves.add(new int[] {l, layout[l]});
        moves.add(new int[] {0, -1});
        return moves;
    }

    private static boolean next(WirePuzzle b, int[] layout, int l, boolean[] taken) {
        if (l == layout.length) {
            for (int t = 0; t < b.trials(); t++) {
                int matched = 0;
                for (int i = 0; i < layout.length; i++) if (b.trialWire(t, i) == layout[i]) matched++;
                if (matched != b.trialMatched(t)) return false;
            }
            return true;
        }
        for (int r = 0; r < layout.length; r++) {
            if (taken[r]) continue;
            taken[r] = true;
            layout[l] = r;
            if (next(b, layout, l + 1, taken)) return true;
            taken[r] = false;
        }
        return false;
    }

    // ---- the hand ----

    /** The board's page where the overlay draws it on the core screen: hit tests on a copy tell where to click. */
    private static final class Page {
        final RepairPuzzle copy;
        final PuzzleRenderer renderer;
        final int x, y;

        Page(RepairPuzzle board) {
            copy = copy(board);
            renderer = PuzzleRenderers.of(copy);
            AbstractWidget service = (AbstractWidget) Minecraft.m_91087_().f_91080_.widgets().get(0);
            // The Service button sits at (9, 111) of the panel; the overlay centres the page 58 below its top.
            x = service.bounds()[0] - 9 + (200 - renderer.width()) / 2;
            y = service.bounds()[1] - 111 + 58;
        }

        /** The actions that make this move on the page (and make it on the copy too). */
        List<String> gesture(int[] move) {
            List<String> lines = new ArrayList<>();
            if (copy.kind() == RepairKind.WIRES && move[1] >= 0) {
                // Terminal on the left, then its port on the right: ports are 12 wide, rows 12 apart from 2 down.
                int row = y + 2 + move[0] * 12 + 5, port = y + 2 + move[1] * 12 + 5;
                lines.addAll(List.of("mouse " + (x + 8) + " " + row, "release " + (x + 8) + " " + row,
                        "mouse " + (x + 62) + " " + port, "release " + (x + 62) + " " + port));
            } else if (copy.kind() == RepairKind.RESONANCE && move[1] == 0) {
                // Tune by pressing on the track near its left end and dragging to the wanted value.
                int[] at = find(move, true);
                lines.addAll(List.of("mouse " + (x + 4) + " " + at[1], "drag " + at[0] + " " + at[1], "release " + at[0] + " " + at[1]));
            } else {
                int[] at = find(move, false);
                lines.addAll(List.of("mouse " + at[0] + " " + at[1] + " " + at[2], "release " + at[0] + " " + at[1]));
            }
            assertTrue(copy.act(move[0], move[1]) || copy.kind() == RepairKind.RESONANCE, "refused: " + Arrays.toString(move));
            return lines;
        }

        /** A point (and button) where a press and release make the move; for tuning, the nearest value on the track. */
        private int[] find(int[] move, boolean nearest) {
            int[] best = null;
            int gap = Integer.MAX_VALUE;
            for (int py = y; py < y + renderer.height(); py++) {
                for (int px = x; px < x + renderer.width(); px++) {
                    for (int button = 0; button < 2; button++) {
                        int[] hit = renderer.hit(px, py, button, x, y);
                        int[] released = renderer.release();
                        int[] made = hit != null ? hit : released;
                        if (made == null || made[1] != move[1]) continue;
                        int off = Math.abs(made[0] - move[0]);
                        if (off == 0 || nearest && off < gap) {
                            best = new int[] {px, py, button};
                            gap = off;
                            if (off == 0) return best;
                        }
                    }
                }
            }
            assertNotNull(best, "no place on the page makes " + Arrays.toString(move));
            return best;
        }
    }

    static Object field(Object on, String name) {
        try {
            Field f = on.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(on);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
