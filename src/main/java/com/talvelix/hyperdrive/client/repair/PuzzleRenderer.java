package com.talvelix.hyperdrive.client.repair;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

import org.jetbrains.annotations.Nullable;

/**
 * How one repair puzzle is drawn, and where a click lands.
 *
 * <p>One coordinate space, shared by the draw call and the hit test - {@code (x, y)} is the
 * top-left of a {@link #width()}x{@link #height()} page.
 *
 * <p>A click reports which lever answers it and which way, as {@code [lever, direction]}.
 */
public interface PuzzleRenderer {

    /**
     * Page width in pixels, the same space that x and y address.
     */
    int width();

    int height();

    /**
     * mouseX and mouseY are in the same screen space as x and y.
     */
    void render(GuiGraphics graphics, Font font, int x, int y, int mouseX, int mouseY);

    /**
     * The click on the page at ({@code mouseX}, {@code mouseY}).
     *
     * @param button the GUI's mouse button
     * @return {@code [lever, direction]} to report, or {@code null} for a dead spot
     */
    @Nullable
    int[] hit(double mouseX, double mouseY, int button, int x, int y);

    /**
     * A held button moved onto ({@code mouseX}, {@code mouseY}). Does nothing by default.
     *
     * @return {@code [lever, direction]}, or {@code null} when there is nothing to report
     */
    @Nullable
    default int[] drag(double mouseX, double mouseY, int button, int x, int y) {
        // By default, dragging reports nothing.
        return null;
    }

    /**
     * The held button came up. Does nothing by default.
     *
     * @return {@code [lever, direction]} for what the release answers, or {@code null}
     */
    @Nullable
    default int[] release() {
        return null;
    }

    /** How much of the puzzle is currently solved, from {@code 0} to a finished {@code 1}. */
    default float progress() {
        // The default of 0 suits puzzles that report no partial progress.
        return 0;
    }

    /** How many acts one click stands for. */
    default int actsPerClick() {
        // The default is one act per click.
        return 1;
    }
}
