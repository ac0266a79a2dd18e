/*
 * Draws a paged manual centred on screen. A fixed chapter list supplies lang keys, item icons and
 * lazily built format arguments. buildPages formats each chapter body, wraps it to the current
 * panel width and slices the lines into one flat page list; a chapter's first page holds fewer
 * lines because its title and icon row take space. The arrow buttons move a single index through
 * that list, and updateButtons keeps button state and the shown icons in step with it. Rendering
 * reads only the page at that index, so pages must be built before any draw or turn.
 */
package com.talvelix.hyperdrive.client;

import com.talvelix.hyperdrive.blockentity.CargoHoldBlockEntity;
import com.talvelix.hyperdrive.blockentity.HyperdriveCoreBlockEntity;
import com.talvelix.hyperdrive.courier.CargoHolds;
import com.talvelix.hyperdrive.courier.Contract;
import com.talvelix.hyperdrive.courier.ContractBoard;
import com.talvelix.hyperdrive.init.BlockInit;
import com.talvelix.hyperdrive.init.ItemInit;
import com.talvelix.hyperdrive.jump.JumpSequencer;
import com.talvelix.hyperdrive.ship.Trim;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * Multi-page manual screen: each chapter is wrapped to the panel width and
 * split across as many pages as it needs.
 */
public class ManualScreen extends Screen {

    /* ---- Layout (pixels, before the viewport scale) ---- */
    private static final int MAX_PANEL_W = 340;
    /**
     * Fixed panel height; only the width adapts to the viewport, so vertical fitting relies on
     * contentBottom and the per-page line caps.
     */
    private static final int PANEL_H = 234;
    private static final int MARGIN = 16;
    private static final int LINE_H = 10;
    /**
     * Item icons are drawn at twice the usual 16-pixel item size, giving the 32-pixel ICON_SIZE
     * slot used for row spacing.
     */
    private static final float ICON_SCALE = 2f;
    private static final int ICON_SIZE = 32;
    private static final int ICON_GAP = 6;
    private static final int CONT_BODY_TOP = 24; // continuation-page body start, below the folio

    /* ---- Palette ---- */
    private static final int COL_BORDER = 0xFF1A1A20;
    private static final int COL_FRAME = 0xFF6A6A7A;
    private static final int COL_PAPER = 0xFF2B2B33;
    private static final int COL_TITLE = 0xFF7FC8FF;
    private static final int COL_RULE = 0xFF3A4152;
    /**
     * ARGB with alpha 0x40, so the corner accents blend into the paper beneath.
     */
    private static final int COL_ACCENT = 0x4000B3BE;
    private static final int COL_TEXT = 0xFFE0E0E8;
    private static final int COL_PAGENUM = 0xFF9A9AAA;

    /**
     * Prefix for every lang key here, e.g. chapter p3 resolves to manual.hyperdrive.p3.title and
     * manual.hyperdrive.p3.body.
     */
    private static final String BASE = "manual.hyperdrive";

    /** One chapter spread: its lang key, the items drawn on it, and lazy body args. */
    private record Chapter(String key, ItemStack[] icons, Supplier<Object[]> args) {}

    /** One rendered page: the chapter it belongs to and its wrapped lines. */
    private record RenderPage(Chapter chapter, List<FormattedCharSequence> lines, boolean first) {}

    /** The chapters, in manual order. */
    private final List<Chapter> chapters = chapters();

    /** Every page of the manual, top to bottom, at its real wrapped length. */
    private final List<RenderPage> pages = new ArrayList<>();
    /** Index into {@link #pages} of the page currently shown. */
    private int index;
    /**
     * Assigned in the setup method; updateButtons dereferences both, so it must not run before
     * they exist.
     */
    private Button prev;
    private Button next;
    /** Items drawn large on the page being shown; empty on continuation pages. */
    private ItemStack[] icons = new ItemStack[0];

    public ManualScreen() {
        // Screen title key resolves to manual.hyperdrive.title.
        super(Component.m_237115_(BASE + ".title"));
    }

    /** Empty argument list for chapters that quote no numbers. */
    private static final Object[] NONE = new Object[0];

    /**
     * Order here is page order. Arguments are suppliers so the quoted game values are read each
     * time pages are built, not when the screen is constructed.
     */
    private static List<Chapter> chapters() {
        return List.of(
                new Chapter("p1", stacks(BlockInit.CARGO_TERMINAL.get(), ItemInit.CARGO.get()),
                        () -> NONE),
                new Chapter("p2", stacks(BlockInit.HYPERDRIVE_CORE.get(),
                        BlockInit.NAV_CONSOLE.get(), BlockInit.THRUSTER.get()), () -> NONE),
                new Chapter("p3", stacks(BlockInit.CARGO_HOLD.get()),
                        () -> new Object[] { CargoHoldBlockEntity.CAPACITY, CargoHolds.MAX_HOLDS }),
                new Chapter("p4", stacks(BlockInit.HYPERDRIVE_CORE.get()),
                        () -> new Object[] { HyperdriveCoreBlockEntity.PART_SLOTS, HyperdriveCoreBlockEntity.PEARL_VALUE,
                                HyperdriveCoreBlockEntity.FUEL_CAPACITY, HyperdriveCoreBlockEntity.DENSE_VALUE }),
                new Chapter("p5", stacks(BlockInit.NAV_CONSOLE.get(), BlockInit.HYPERDRIVE_LEVER.get()),
                        () -> new Object[] { String.format("%.1f", JumpSequencer.spoolSeconds()) }),
                new Chapter("p6", stacks(BlockInit.THRUSTER.get(), BlockInit.BOOSTER.get()),
                        () -> new Object[] { String.format("%,d", 130000L), Trim.BLOCKS_FOR_FULL }),
                new Chapter("p7", stacks(BlockInit.DISTRIBUTOR.get()),
                        () -> new Object[] { Trim.budget(0), Trim.perAxisMax(0),
                                Trim.budget(Trim.BLOCKS_FOR_FULL), Trim.perAxisMax(Trim.BLOCKS_FOR_FULL) }),
                new Chapter("p8", stacks(ItemInit.DAMAGED_CORE.get(), ItemInit.MAKESHIFT_MOTIVATOR.get()),
                        () -> NONE),
                new Chapter("p9", stacks(BlockInit.INSPECTION_POST.get()),
                        () -> new Object[] { ContractBoard.requiredFame(Contract.Band.MID),
                                ContractBoard.requiredFame(Contract.Band.FAR),
                                ContractBoard.requiredFame(Contract.Band.CROSS),
                                ContractBoard.requiredFame(Contract.Band.DEEP) }));
    }

    /**
     * One stack per item, kept in argument order; that order is the left-to-right order of the
     * icon row.
     */
    private static ItemStack[] stacks(ItemLike... items) {
        ItemStack[] out = new ItemStack[items.length];
        for (int i = 0; i < items.length; i++) out[i] = new ItemStack(items[i]);
        return out;
    }

    /* ---- Geometry (computed live against the GUI-scaled viewport) ---- */

    private int panelW() {
        // Capped at 340 and shrunk on narrow viewports, e.g. width 300 gives 300 - 16 = 284,
        // leaving 8 pixels each side.
        return Math.min(MAX_PANEL_W, f_96543_ - MARGIN);
    }

    private int left() {
        // Centres the panel horizontally, e.g. width 427 with a 340 panel gives left = 43.
        return (f_96543_ - panelW()) / 2;
    }

    /**
     * Centres vertically; a viewport shorter than 234 gives a negative top and the panel overflows
     * both edges.
     */
    private int top() {
        return (f_96544_ - PANEL_H) / 2;
    }

    /** Last text line stays above the nav buttons. */
    private static int contentBottom() {
        // Relative to top(). The button row sits at PANEL_H - 26 = 208, so text ending at 204
        // keeps 4 pixels clear of it.
        return 204;
    }

    /** Where a chapter's first page begins its body text (clears the icon row). */
    private int firstBodyTop(Chapter c) {
        // 34 = title baseline offset 12 plus the 22-pixel title block; 36 is the icon row. Both
        // must match the y advances in the render method, or the line caps won't fit what is
        // drawn.
        int y = 34;
        if (c.icons().length > 0) {
            y += 36;
        }
        return y;
    }

    @Override
    protected void m_7856_() {
        // Pages are rebuilt here on every setup so the wrap width follows the current panel width;
        // the buttons are created after, and updateButtons runs last because it reads both buttons
        // and pages.
        super.m_7856_();
        buildPages();

        int cx = f_96543_ / 2;
        // Buttons sit 26 pixels above the panel bottom, the row that contentBottom keeps text
        // clear of.
        int by = top() + PANEL_H - 26;
        prev = m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> turn(-1))
                .m_252987_(cx - 100, by, 40, 20).m_253136_());
        next = m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> turn(1))
                .m_252987_(cx + 60, by, 40, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("gui.done"),
                b -> m_7379_()).m_252987_(cx - 40, by, 80, 20).m_253136_());

        updateButtons();
    }

    /**
     * Wraps every chapter to the panel and slices the result across pages, so a
     * translation that runs long spills onto its own page instead of printing
     * under the last line.
     */
    private void buildPages() {
        pages.clear();
        // Text width inside the side margins, e.g. a 340 panel wraps at 308 pixels.
        int wrap = panelW() - 2 * MARGIN;
        for (Chapter c : chapters) {
            List<FormattedCharSequence> lines = new ArrayList<>();
            // The args supplier is called here, so the formatted numbers reflect values at build
            // time.
            String body = I18n.m_118938_(BASE + "." + c.key() + ".body", c.args().get());
            // Each newline-separated paragraph is wrapped on its own, so a hard line break always
            // starts a new line.
            for (String para : body.split("\n")) {
                lines.addAll(f_96547_.m_92923_(FormattedText.m_130775_(para), wrap));
            }
            // Lines per page. A first page with icons holds (204 - 70) / 10 = 13, and one without
            // holds (204 - 34) / 10 = 17. A continuation page holds (204 - 24) / 10 = 18.
            // Math.max(1, ...) guarantees the loop below always advances.
            int firstCap = Math.max(1, (contentBottom() - firstBodyTop(c)) / LINE_H);
            int contCap = Math.max(1, (contentBottom() - CONT_BODY_TOP) / LINE_H);
            // The first page is added even when the body wraps to no lines, so every chapter keeps
            // at least one page showing its title.
            int at = Math.min(firstCap, lines.size());
            pages.add(new RenderPage(c, List.copyOf(lines.subList(0, at)), true));
            while (at < lines.size()) {
                int end = Math.min(lines.size(), at + contCap);
                pages.add(new RenderPage(c, List.copyOf(lines.subList(at, end)), false));
                at = end;
            }
        }
        // Clamps the kept index after a rebuild, e.g. a resize that shortens the list leaves the
        // reader on the last page rather than past it.
        index = Math.max(0, Math.min(index, pages.size() - 1));
    }

    private void turn(int delta) {
        // Clamped both ways, so a turn at either end leaves the index unchanged.
        index = Math.max(0, Math.min(pages.size() - 1, index + delta));
        updateButtons();
    }

    private void updateButtons() {
        // Set only when a page exists before the current one; the next line mirrors this at the
        // end.
        prev.f_93623_ = index > 0;
        next.f_93623_ = index < pages.size() - 1;
        RenderPage page = pages.get(index);
        // Icons appear only on a chapter's first page; continuation pages get an empty array.
        icons = page.first() ? page.chapter().icons() : new ItemStack[0];
    }

    /* ---- Rendering ---- */

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        this.m_280273_(g);

        int left = left(), top = top(), w = panelW();
        // Three nested fills: a border 2 pixels outside the panel, the frame, then paper inset 3
        // pixels.
        g.m_280509_(left - 2, top - 2, left + w + 2, top + PANEL_H + 2, COL_BORDER);
        g.m_280509_(left, top, left + w, top + PANEL_H, COL_FRAME);
        g.m_280509_(left + 3, top + 3, left + w - 3, top + PANEL_H - 3, COL_PAPER);

        // Corner accents.
        g.m_280509_(left + 3, top + 3, left + 27, top + 5, COL_ACCENT);
        // Each accent is an L of two 2-pixel-thick bars 24 pixels long; these two mark the
        // top-left corner and the next two the bottom-right.
        g.m_280509_(left + 3, top + 3, left + 5, top + 27, COL_ACCENT);
        g.m_280509_(left + w - 27, top + PANEL_H - 5, left + w - 3, top + PANEL_H - 3, COL_ACCENT);
        g.m_280509_(left + w - 5, top + PANEL_H - 27, left + w - 3, top + PANEL_H - 3, COL_ACCENT);

        RenderPage page = pages.get(index);
        Chapter chapter = page.chapter();

        // Title row at top + 12, the same y as the folio drawn later.
        int y = top + 12;
        if (page.first()) {
            g.m_280137_(f_96547_, I18n.m_118938_(BASE + "." + chapter.key() + ".title"),
                    f_96543_ / 2, y, COL_TITLE);
            // One-pixel rule 14 pixels under the title, spanning the margins.
            g.m_280509_(left + MARGIN, y + 14, left + w - MARGIN, y + 15, COL_RULE);
            y += 22;

            if (icons.length > 0) {
                // Total row width without a trailing gap, e.g. three icons give 3 × 38 − 6 = 108,
                // so ix starts 54 left of centre.
                int row = icons.length * (ICON_SIZE + ICON_GAP) - ICON_GAP;
                int ix = f_96543_ / 2 - row / 2;
                PoseStack pose = g.m_280168_();
                pose.m_85836_();
                pose.m_85841_(ICON_SCALE, ICON_SCALE, 1f);
                for (ItemStack stack : icons) {
                    // Coordinates are divided by the scale because drawing now happens in scaled
                    // space; the int cast drops half-pixels on odd positions.
                    g.m_280480_(stack, (int) (ix / ICON_SCALE), (int) (y / ICON_SCALE));
                    ix += ICON_SIZE + ICON_GAP;
                }
                pose.m_85849_();
                // Same 36 as firstBodyTop, keeping the drawn body aligned with the line cap
                // computed for it.
                y += 36;
            }
        } else {
            // Continuation pages skip title and icons and start under the folio.
            y = top + CONT_BODY_TOP;
        }

        for (FormattedCharSequence line : page.lines()) {
            g.m_280649_(f_96547_, line, left + MARGIN, y, COL_TEXT, false);
            y += LINE_H;
        }

        // Folio marker (actual page / total), never the chapter number.
        String folio = (index + 1) + "/" + pages.size();
        // Right-aligned by subtracting the rendered text width from the inner right margin.
        g.m_280056_(f_96547_, folio, left + w - MARGIN - f_96547_.m_92895_(folio), top + 12,
                COL_PAGENUM, false);

        // Called last so the buttons added during setup draw over the panel.
        super.m_88315_(g, mouseX, mouseY, partial);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
