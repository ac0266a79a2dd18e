package com.talvelix.hyperdrive.client;

import com.talvelix.hyperdrive.init.ItemInit;
import com.talvelix.hyperdrive.init.SoundInit;
import com.talvelix.hyperdrive.jump.Altitudes;
import com.talvelix.hyperdrive.jump.JumpPhase;
import com.talvelix.hyperdrive.jump.RouteAdvisor;
import com.talvelix.hyperdrive.menu.NavConsoleMenu;
import com.talvelix.hyperdrive.network.AimPacket;
import com.talvelix.hyperdrive.network.AimResultPacket;
import com.talvelix.hyperdrive.network.CancelJumpPacket;
import com.talvelix.hyperdrive.network.CargoListPacket;
import com.talvelix.hyperdrive.network.CargoListRequestPacket;
import com.talvelix.hyperdrive.network.FuelPreviewPacket;
import com.talvelix.hyperdrive.network.JumpRequestPacket;
import com.talvelix.hyperdrive.network.PacketHandler;
import com.talvelix.hyperdrive.network.RouteAdvicePacket;
import com.talvelix.hyperdrive.network.WarpOutPacket;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Navigation console. Destination, aim and advice live in static fields, so they persist across
 * openings. forget resets some of them when leaving a world.
 */
public class NavConsoleScreen extends AbstractContainerScreen<NavConsoleMenu> {

    /** Last destination, kept across opens so the console "remembers" it. */
    private static String lastX = "", lastY = "", lastZ = "";

    /**
     * Destination dimension, kept across opens. Empty means the destination is the
     * player's current dimension.
     */
    private static String lastDimension = "";

    /**
     * Cargo holds in the bay being read, or <code>null</code> while the console shows
     * its own controls. Empty when the server found none; the listing then says so.
     */
    @Nullable
    private List<CargoListPacket.Entry> browsing;

    /** Offers listed per browse page. The panel is sized to exactly this many, so
     * fewer never leave an empty gap and there is nothing past the edge. */
    private static final int BROWSE_ROWS = 8;
    /** Vertical pitch of one offer, in pixels. */
    private static final int BROWSE_ROW = 22;
    /** Top of the first offer, below the heading. */
    private static final int BROWSE_TOP = 24;
    /** Y of the close button at the foot of the panel. */
    private static final int BROWSE_BACK = 216;

    /**
     * Depth the cargo listing is lifted to, so it is drawn over the console's own
     * widgets and items.
     */
    private static final float BROWSE_Z = 300;

    /** X inset of an offer's text, clear of its icon. */
    private static final int BROWSE_TEXT = 30;
    /** Width of one volume pip, in pixels, gaps included. */
    private static final int BROWSE_CELL = 8;

    /** The icon drawn beside each offer: the carriable form of a parked hold. */
    private static ItemStack browseCargo;

    /**
     * Colour for one hold, by {@link CargoListPacket.Entry#id()} so a hold keeps its
     * hue from one opening to the next.
     */
    private static int tint(long id) {
        // floorMod keeps the hue in [0, 1) even for negative ids. For example, id 725 gives 5 /
        // 360. The mask and OR force full alpha.
        float hue = Math.floorMod(id, 360L) / 360f;
        return 0xFF000000 | (Color.HSBtoRGB(hue, 0.55f, 0.9f) & 0x00FFFFFF);
    }

    private EditBox destX, destY, destZ;
    private Button jump;
    @Nullable
    private Button fromCargo;
    private Button dimension;

    private static final int PANEL = 0xFF2B2B33;

    /** Panel border. */
    private static final int PANEL_EDGE = 0xFF6A6A7A;
    private static final int TEXT = 0xFFE0E0E8, TEXT_DIM = 0xFF9A9AAA, TEXT_WARN = 0xFFE06A6A;
    private static final int SLOT = 0xFF1A1A20;

    public NavConsoleScreen(NavConsoleMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97726_ = 330;
        this.f_97727_ = 210;
    }

    /**
     * Altitude a jump into {@code dimension} starts from, per {@link Altitudes}.
     * Used to pre-fill the Y field when a hold is chosen.
     */
    private int altitudeFor(String dimension) {
        return Altitudes.originFor(dimension, f_97732_.floorLift());
    }

    /** The server's answer to a cargo list request: shows the listing over the console. */
    public static void onCargoList(CargoListPacket packet) {
        // A list that arrives after the console has closed is dropped.
        if (Minecraft.m_91087_().f_91080_ instanceof NavConsoleScreen screen) {
            screen.browsing = packet.entries();
            screen.rebuild();
        }
    }

    /** Clears the widgets and runs {@code init} again. */
    private void rebuild() {
        m_169413_();
        m_7856_();
    }

    /** Offers shown this page. The panel is sized for exactly this many, so fewer never
     * leave a gap and there is nothing past the edge to draw, miss or click. */
    private int browseShown() {
        // Null counts as no rows, which keeps the row loops and hit tests safe.
        return browsing == null ? 0 : Math.min(browsing.size(), BROWSE_ROWS);
    }

    /**
     * Fills the destination fields from a hold rather than sending anything. Altitude
     * comes from the hold's dimension, as if the player had typed it themselves.
     */
    private void choose(CargoListPacket.Entry entry) {
        lastX = Integer.toString(entry.x());
        // Y is the dimension's start altitude, not the hold's own height.
        lastY = Integer.toString(altitudeFor(entry.dimension()));
        lastZ = Integer.toString(entry.z());
        schedulePreview();
        // A hold in the current dimension needs no dimension change: collapse to "".
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        String here = level == null ? "" : level.m_46472_().m_135782_().toString();
        // The dimension is compared by resource location. Without a level, every hold counts as
        // elsewhere.
        lastDimension = entry.dimension().equals(here) ? "" : entry.dimension();
        // Cleared before rebuild so init builds the console controls again.
        browsing = null;
        rebuild();
    }

    /** The offer list, in the console's place. */
    private void renderBrowse(GuiGraphics g, int mouseX, int mouseY) {
        // Lift the listing above everything the console has already drawn.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, 0, BROWSE_Z);
        g.m_280509_(f_97735_, f_97736_, f_97735_ + f_97726_, f_97736_ + f_97727_, PANEL_EDGE);
        g.m_280509_(f_97735_ + 1, f_97736_ + 1, f_97735_ + f_97726_ - 1, f_97736_ + f_97727_ - 1, PANEL);
        g.m_280614_(f_96547_, Component.m_237115_("hyperdrive.gui.pick_cargo"), f_97735_ + 8, f_97736_ + 6, TEXT, false);

        // Both null and empty lists show the no-cargo line.
        if (browsing == null || browsing.isEmpty()) {
            g.m_280614_(f_96547_, Component.m_237115_("hyperdrive.gui.no_cargo"), f_97735_ + 8, f_97736_ + BROWSE_TOP + 4, TEXT_WARN, false);
        }
        for (int i = 0; i < browseShown(); i++) {
            CargoListPacket.Entry entry = browsing.get(i);
            int y = f_97736_ + BROWSE_TOP + i * BROWSE_ROW;
            if (mouseY >= y - 2 && mouseY < y - 2 + BROWSE_ROW && mouseX >= f_97735_ + 4 && mouseX < f_97735_ + f_97726_ - 4) {
                g.m_280509_(f_97735_ + 4, y - 2, f_97735_ + f_97726_ - 4, y - 2 + BROWSE_ROW, BROWSE_HILIGHT);
            }

            g.m_280480_(cargo(), f_97735_ + 8, y + 1);

            // Every hold shows at least one pip. Pips are 6 px wide with 2 px gaps and are
            // right-aligned 8 px inside the panel.
            int cells = Math.max(1, entry.volume());
            int right = f_97735_ + f_97726_ - 8;
            for (int c = 0; c < cells; c++) {
                int cx = right - (cells - c) * BROWSE_CELL;
                g.m_280509_(cx, y + 3, cx + BROWSE_CELL - 2, y + 15, tint(entry.id()));
            }
            // Text width left after the pips. For volume 3 it is 330 - 8 - 30 - 24 - 6 = 262 px.
            int textWidth = f_97726_ - 8 - BROWSE_TEXT - cells * BROWSE_CELL - 6;
            MutableComponent head = Component.m_237110_("hyperdrive.gui.offer", Component.m_237115_(entry.title()),
                    Component.m_237115_("hyperdrive.gui.band." + entry.band()));
            g.m_280614_(f_96547_,
                    Component.m_237113_(f_96547_.m_92834_(head.getString(), textWidth)),
                    f_97735_ + BROWSE_TEXT, y, entry.unofficial() ? TEXT_WARN : TEXT, false);

            int alt = altitudeFor(entry.dimension());
            g.m_280614_(f_96547_,
                    Component.m_237113_(f_96547_.m_92834_(
                            String.format("%d, %d, %d  %s", entry.x(), alt, entry.z(),
                                    entry.dimension().replaceFirst("^minecraft:", "")), textWidth)),
                    f_97735_ + BROWSE_TEXT, y + 10, TEXT_DIM, false);
        }
        // For example, 11 holds show 8 rows plus a count of 3 more.
        if (browsing != null && browsing.size() > BROWSE_ROWS) {
            g.m_280614_(f_96547_, Component.m_237110_("hyperdrive.gui.more_cargo", browsing.size() - BROWSE_ROWS),
                    f_97735_ + 8, f_97736_ + BROWSE_TOP + BROWSE_ROWS * BROWSE_ROW, TEXT_DIM, false);
        }
        g.m_280614_(f_96547_, Component.m_237115_("hyperdrive.gui.back"), f_97735_ + 8, f_97736_ + BROWSE_BACK, TEXT, false);
        g.m_280168_().m_85849_();
    }

    /** The stack drawn beside each offer: the carriable form of a parked hold. */
    private static ItemStack cargo() {
        // Created on first use and shared by every row and every opening.
        if (browseCargo == null) browseCargo = new ItemStack(ItemInit.CARGO.get());
        return browseCargo;
    }

    private static final int CTRL = 156;
    private static final int DIMENSION_WIDTH = 108;
    private static final int ROW_HEADING = 106, ROW_FUEL_X = 70, ROW_FUEL = 106;
    private static final int ROW_CARGO = 116, ROW_CARGO_LOOSE = 116;
    private static final int BUTTONS_Y = 58;
    private static final int DIMENSION_Y = 38, CTRL_WIDTH = 134;
    /** The jump control, beneath the buttons. */
    private static final int ACT_BUTTON_Y = 78, ACT_BUTTON_H = 24;
    /** Advice, below the fuel and cargo rows. */
    private static final int ROW_TRANSIT = 128, OFFERS_Y = 126;
    /** Offer buttons shown at once, and their width. */
    private static final int OFFER_ROWS = 2, OFFER_WIDTH = 130;

    /** The navigation dial: a bearing plus how far out to plot. */
    private static final int DIAL_CX = 76, DIAL_CY = 90, DIAL_R = 58;
    private static final int DIAL_FACE = 0xFF008524, DIAL_FACE_EDGE = 0xFF005D19, DIAL_EDGE = 0xFF3A4152;

    /** Lower-left, below the dial. */
    private static final int FAR_X = 8, FAR_Y = 160;

    /** Tick marks, the bow arrow and the aim needle. */
    private static final int DIAL_PIP = 0xFF6A7284, DIAL_BOW = 0xFF7FC8FF, DIAL_NEEDLE = 0xFFF0D890;

    /** Length and half-width of the bow arrow. */
    private static final int BOW_LENGTH = 11, BOW_WIDTH = 3;

    /** Arm of the navigation needle. */
    private static final int MARK_ARM = 4;

    /** Step the aim distance snaps to, its lower bound, and its cap when the reach is unlimited. */
    private static final int FAR_SNAP = 100, FAR_MIN = 100, FAR_MAX = 60000;

    /** Chosen bearing (client-side until sent). */
    private static float aimAngle = 0f;

    /** Chosen distance, in blocks (client-side until sent). */
    private static int aimFar = 4000;

    /** True while the dial is being dragged. */
    private boolean dragging;

    /** Set while the fields are refilled, so their responders don't schedule a preview. */
    private static boolean restoring;

    /** Idle ticks before editing coordinates re-solves. Continuing to type resets it. */
    private static final int PREVIEW_DELAY_TICKS = 10;

    /** Ticks until the next solve is asked for, or 0 when none is wanted. */
    private static int previewDue;

    /** Fuel the previewed jump would cost, or 0 when unknown. */
    private static int previewCost;

    /** Cargo-browser row under the cursor. */
    private static final int BROWSE_HILIGHT = 0xFF16202E;

    /** The fuel gauge, to the right of the control column so it never meets a button. */
    private static final int GAUGE_X = 300, GAUGE_Y = 18, GAUGE_W = 12, GAUGE_H = 130;

    /** The fuel count the column is scaled against. */
    private static final int GAUGE_MAX = 64;

    private static final int GAUGE_FILL = 0xFF3FA8A0, GAUGE_SPEND = 0xFF1D5A56, GAUGE_SHORT = 0xFF7A3030;

    private static final int GAUGE_TICK = 0xFF3A3A46;

    private static void schedulePreview() {
        previewDue = PREVIEW_DELAY_TICKS;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        this.f_97729_ = 6;
        this.f_97731_ = -1000; // off-screen: no player inventory label
        int fieldWidth = 40, fieldY = f_97736_ + 18;
        destX = addField(f_97735_ + CTRL, fieldY, fieldWidth, "X", 0);
        destY = addField(f_97735_ + CTRL + fieldWidth + 5, fieldY, fieldWidth, "Y", 1);
        destZ = addField(f_97735_ + CTRL + (fieldWidth + 5) * 2, fieldY, fieldWidth - 1, "Z", 2);
        // The three fields are built before this return, so destX..destZ are never null once init
        // has run, even while the listing has removed them from the screen.
        if (browsing != null) {
            m_169413_();
            return;
        }
        // Refilling the fields fires their responders. The flag stops that from clearing the
        // preview cost and scheduling a new solve just because the console was reopened.
        restoring = true;
        try {
            destX.m_94144_(lastX);
            destY.m_94144_(lastY);
            destZ.m_94144_(lastZ);
        } finally {
            restoring = false;
        }
        dimension = m_142416_(new ConsoleButton(
                Button.m_253074_(Component.m_237113_(""), b -> cycleDimension())
                        .m_252987_(f_97735_ + CTRL, f_97736_ + DIMENSION_Y, DIMENSION_WIDTH, 18)));
        updateDimensionLabel();
        fromCargo = m_142416_(new ConsoleButton(
                Button.m_253074_(Component.m_237115_("hyperdrive.gui.from_cargo"),
                        b -> PacketHandler.CHANNEL.sendToServer(new CargoListRequestPacket()))
                        .m_252987_(f_97735_ + CTRL, f_97736_ + BUTTONS_Y, CTRL_WIDTH, 18)));
        jump = m_142416_(new ConsoleButton(
                Button.m_253074_(Component.m_237113_(""), b -> act())
                        .m_252987_(f_97735_ + CTRL, f_97736_ + ACT_BUTTON_Y, CTRL_WIDTH, ACT_BUTTON_H)));
        updateJumpLabel();
        rebuildOffers();
    }

    /**
     * Dropped when the player leaves a world: the dimensions they knew belong to that
     * server, and must not be offered to the next one joined.
     */
    public static void forget() {
        KnownDimensions.forget();
        lastReason = Component.m_237119_();
        lastOffers = List.of();
        searching = false;
        previewCost = 0;
        lastDimension = "";
    }

    public static void onFuelPreview(FuelPreviewPacket packet) {
        previewCost = packet.cost();
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();
        // The pre-decrement fires the solve exactly once, on the tick the countdown reaches 0. It
        // runs check-only and quiet, so half-typed coordinates post no chat message.
        if (previewDue > 0 && --previewDue == 0) send(true, true);
        if (f_97732_.isInVoid() && !lastOffers.isEmpty()) {
            // In the void the advice can no longer be acted on.
            lastOffers = List.of();
            lastReason = Component.m_237119_();
            rebuildOffers();
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        updateBoostLabel();
        updateJumpLabel();
        // Reading a bay is offered only when there is stowed or loose cargo.
        if (fromCargo != null) fromCargo.f_93623_ = f_97732_.cargoUsed() > 0 || f_97732_.cargoLoose() > 0;
        super.m_88315_(g, mouseX, mouseY, partialTick);
        // The listing is drawn after everything else at raised depth, and the console's tooltips
        // are skipped.
        if (browsing != null) {
            // The cargo listing takes the place of the console's own controls.
            renderBrowse(g, mouseX, mouseY);
            return;
        }
        m_280072_(g, mouseX, mouseY);
    }

    private static final class ConsoleButton extends Button {
        ConsoleButton(Builder builder) {
            super(builder);
        }
        @Override
        public void m_7435_(SoundManager manager) {
            manager.m_120367_(SimpleSoundInstance.m_119752_(SoundInit.CONSOLE_CLICK.get(), 1.0F));
        }
    }

    private void cycleDimension() {
        List<String> options = new ArrayList<>();
        options.add("");
        options.addAll(KnownDimensions.known());
        int at = options.indexOf(lastDimension);
        // An unknown choice, such as one dropped by forget, falls back to "" (here). Stepping past
        // the last known dimension wraps back to "".
        lastDimension = options.get(at < 0 ? 0 : (at + 1) % options.size());
        // Stale the moment the destination changes: a cost for the old place is a
        // lie about this one, so hide it until the server says otherwise.
        previewCost = 0;
        schedulePreview();
        updateDimensionLabel();
    }

    /** Warps out, jumps, or cancels the plot, depending on the drive's state. */
    private void act() {
        if (f_97732_.isInVoid()) {
            PacketHandler.CHANNEL.sendToServer(new WarpOutPacket());
            return;
        }
        // A real jump is sent only when idle. The console then closes. During ACCEL or DECEL the
        // button is disabled by updateJumpLabel, so this branch is not reached from it.
        if (!f_97732_.isPlotting() && f_97732_.phase() != JumpPhase.SPOOL) {
            send(false, false);
            m_7379_();
            return;
        }
        PacketHandler.CHANNEL.sendToServer(new CancelJumpPacket());
    }

    private void updateJumpLabel() {
        if (f_97732_.isInVoid()) {
            jump.m_93666_(Component.m_237115_("hyperdrive.gui.warp_out"));
            jump.f_93623_ = f_97732_.canWarpOut();
            return;
        }
        // While plotting or spooling the button cancels the plot.
        var phase = f_97732_.phase();
        if (f_97732_.isPlotting() || phase == JumpPhase.SPOOL) {
            jump.m_93666_(Component.m_237115_("hyperdrive.gui.cancel_plot"));
            jump.f_93623_ = true;
            return;
        }
        // Mid-jump the button reads "cancel" but stays inactive, unlike the plotting and spooling
        // case above.
        boolean underway = phase == JumpPhase.ACCEL
                || phase == JumpPhase.DECEL;
        jump.f_93623_ = !underway;
        jump.m_93666_(Component.m_237115_(underway ? "hyperdrive.gui.cancel_plot" : "hyperdrive.gui.jump"));
    }

    private void updateBoostLabel() {
    }

    /** Names the destination dimension on its button. */
    private void updateDimensionLabel() {
        // Kept inside the button's width.
        // The empty option stands for "here", not the vanilla dimension: otherwise the
        // default destination is always the overworld, whatever the player came from,
        // and the button has two names for the same place when it happens to be chosen.
        Component full = lastDimension.isEmpty()
                ? Component.m_237115_("hyperdrive.gui.dim_same")
                : Component.m_237110_("hyperdrive.gui.dim_to",
                        lastDimension.replaceFirst("^minecraft:", ""));
        // Trimmed to 100 px so the text fits inside the 108 px button.
        dimension.m_93666_(Component.m_237113_(f_96547_.m_92834_(full.getString(), 100)));
    }

    private EditBox addField(int x, int y, int width, String hint, int slot) {
        EditBox box = new EditBox(f_96547_, x, y, width, 16, Component.m_237113_(hint));
        box.m_94199_(12);
        // The filter lets "" and a lone "-" through while typing. parse treats both as no value,
        // and the length cap keeps input to 12 characters.
        box.m_94153_(s -> s.matches("-?\\d*")); // digits / '-' only
        box.m_94151_(value -> remember(slot, value));
        m_142416_(box);
        return box;
    }

    private static void remember(int slot, String value) {
        if (!restoring) {
            // The old preview was for other numbers.
            previewCost = 0;
            schedulePreview();
        }
        switch (slot) {
            case 0 -> lastX = value;
            case 1 -> lastY = value;
            default -> lastZ = value;
        }
    }

    /**
     * Sends the destination. {@code checkOnly} asks the server to check the jump
     * without making it; {@code quiet} suppresses the missing-destination message.
     */
    private void send(boolean checkOnly, boolean quiet) {
        // All three coordinates are required; a missing one sends nothing.
        Double x = parse(destX), y = parse(destY), z = parse(destZ);
        if (x == null || y == null || z == null) {
            if (!quiet && f_96541_ != null && f_96541_.f_91074_ != null) {
                f_96541_.f_91074_.m_5661_(Component.m_237115_("hyperdrive.msg.no_destination"), false);
            }
            return;
        }
        PacketHandler.CHANNEL.sendToServer(
                new JumpRequestPacket(x, y, z, checkOnly, quiet, lastDimension));
    }

    private static Double parse(EditBox box) {
        String s = box.m_94155_().trim();
        if (s.isEmpty() || s.equals("-")) return null;
        try {
            // The block's center, not its corner.
            return Double.parseDouble(s) + 0.5;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ----- static panel -----

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        g.m_280509_(f_97735_, f_97736_, f_97735_ + f_97726_, f_97736_ + f_97727_, PANEL);
        g.m_280509_(f_97735_, f_97736_, f_97735_ + f_97726_, f_97736_ + 1, PANEL_EDGE);
        g.m_280509_(f_97735_, f_97736_ + f_97727_ - 1, f_97735_ + f_97726_, f_97736_ + f_97727_, PANEL_EDGE);
        g.m_280509_(f_97735_, f_97736_, f_97735_ + 1, f_97736_ + f_97727_, PANEL_EDGE);
        g.m_280509_(f_97735_ + f_97726_ - 1, f_97736_, f_97735_ + f_97726_, f_97736_ + f_97727_, PANEL_EDGE);
        drawFuelGauge(g);
    }

    /** A slot frame. */
    private void drawSlot(GuiGraphics g, int x, int y) {
        g.m_280509_(x - 1, y - 1, x + 17, y + 17, PANEL_EDGE);
        g.m_280509_(x, y, x + 16, y + 16, SLOT);
    }

    /** The fuel column, with the previewed cost marked on it. */
    private void drawFuelGauge(GuiGraphics g) {
        int x = f_97735_ + GAUGE_X, y = f_97736_ + GAUGE_Y;
        g.m_280509_(x - 1, y - 1, x + GAUGE_W + 1, y + GAUGE_H + 1, PANEL_EDGE);
        g.m_280509_(x, y, x + GAUGE_W, y + GAUGE_H, SLOT);
        // The column stops at GAUGE_MAX, but the label in renderLabels shows the uncapped count.
        int fuel = Math.min(f_97732_.fuelCount(), GAUGE_MAX);
        // Any fuel at all shows at least 1 px. For example, fuel 10 fills 130 * 10 / 64 = 20 px,
        // and fuel 64 or more fills the whole 130.
        int filled = fuel > 0 ? Math.max(1, GAUGE_H * fuel / GAUGE_MAX) : 0;
        int top = y + GAUGE_H - filled;
        if (filled > 0) g.m_280509_(x, top, x + GAUGE_W, y + GAUGE_H, GAUGE_FILL);
        // The cost reads as a bite out of the column: down the fill from the top when
        // the jump is affordable, a red extension above it when it is not.
        drawSpend(g, x, y, fuel, top);
        // Quarter marks.
        for (int q = 1; q < 4; q++) {
            // Marks sit 32, 65 and 97 px above the bottom of the 130 px column.
            int tick = y + GAUGE_H - GAUGE_H * q / 4;
            g.m_280509_(x, tick, x + GAUGE_W, tick + 1, GAUGE_TICK);
        }
    }

    /**
     * Marks the previewed cost: over the fuel it would use, and in red above the
     * column for the part that is missing.
     */
    private void drawSpend(GuiGraphics g, int x, int y, int fuel, int top) {
        if (previewCost <= 0) return;
        int spend = Math.min(previewCost, fuel);
        if (spend > 0) {
            // The fill is capped at the filled height, since GAUGE_H - (top - y) equals it. A cost
            // of 5 against fuel 10 marks 10 px from the top of a 20 px fill.
            int px = Math.min(Math.max(1, GAUGE_H * spend / GAUGE_MAX), GAUGE_H - (top - y));
            g.m_280509_(x, top, x + GAUGE_W, top + px, GAUGE_SPEND);
        }
        if (previewCost > fuel) {
            int px = Math.max(1, GAUGE_H * (previewCost - fuel) / GAUGE_MAX);
            // The red part is clipped at the gauge top, so a large shortfall never draws above the
            // frame.
            g.m_280509_(x, Math.max(y, top - px), x + GAUGE_W, top, GAUGE_SHORT);
        }
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        super.m_280003_(g, mouseX, mouseY);
        renderDial(g);
        int thrusters = f_97732_.thrusters();
        // A lost heading turns the thruster line red.
        boolean bowLost = f_97732_.heading() == null;
        g.m_280614_(f_96547_, Component.m_237110_("hyperdrive.gui.thrusters", thrusters),
                CTRL, ROW_HEADING, bowLost ? TEXT_WARN : TEXT, false);
        int fuel = f_97732_.fuelCount();
        g.m_280614_(f_96547_, Component.m_237110_("hyperdrive.gui.fuel", fuel, GAUGE_MAX),
                226, ROW_FUEL, fuel == 0 ? TEXT_WARN : TEXT, false);
        // Cargo load, right-aligned.
        int capacity = f_97732_.cargoCapacity();
        if (capacity > 0) {
            MutableComponent load = Component.m_237110_("hyperdrive.gui.cargo_load", f_97732_.cargoUsed(), capacity);
            // The load text ends at x 294, just left of the fuel gauge.
            g.m_280614_(f_96547_, load, 294 - f_96547_.m_92852_(load), ROW_CARGO, TEXT_DIM, false);
        }
        int loose = f_97732_.cargoLoose();
        if (loose > 0) {
            g.m_280614_(f_96547_, Component.m_237110_("hyperdrive.gui.cargo_loose", loose),
                    CTRL, ROW_CARGO_LOOSE, TEXT_WARN, false);
        }
        renderStatus(g);
    }

    /**
     * Flat navigation dial: face, half-radius ring, tick marks, the aim needle, the
     * ship's bow arrow and the distance readouts.
     */
    private void renderDial(GuiGraphics g) {
        disc(g, DIAL_CX, DIAL_CY, DIAL_R + 3, DIAL_FACE_EDGE);
        disc(g, DIAL_CX, DIAL_CY, DIAL_R + 1, DIAL_FACE);
        ring(g, DIAL_CX, DIAL_CY, DIAL_R / 2, DIAL_FACE_EDGE);
        // 45° tick marks.
        ticks(g, DIAL_R - 1);
        ticks(g, DIAL_R / 2 - 1);
        // A cross where the next plot aims.
        int[] mark = dialAt(aimAngle, markRadius());
        cross(g, mark[0], mark[1], MARK_ARM, DIAL_NEEDLE);

        // Server-stored bow heading (degrees); negative when unknown.
        int yaw = f_97732_.bowYaw();
        // A negative yaw means the bow is unknown, and no arrow is drawn.
        if (yaw >= 0) {
            head(g, yaw, BOW_LENGTH, BOW_WIDTH, DIAL_BOW);
        }
        g.m_280509_(DIAL_CX - 1, DIAL_CY - 1, DIAL_CX + 2, DIAL_CY + 2, DIAL_EDGE); // center dot

        g.m_280614_(f_96547_, Component.m_237115_("hyperdrive.gui.aim_north"), DIAL_CX - 3, DIAL_CY - 70, TEXT_DIM, false);
        // The chosen distance.
        g.m_280614_(f_96547_, Component.m_237115_("hyperdrive.gui.aim_far"), FAR_X, FAR_Y, TEXT_DIM, false);
        g.m_280614_(f_96547_, Component.m_237110_("hyperdrive.gui.aim_blocks", aimFar), FAR_X, FAR_Y + 11, TEXT, false);
        // The drive's reach: -1 means unlimited.
        int reach = f_97732_.reach();
        g.m_280614_(f_96547_, reach == NavConsoleMenu.RANGE_UNLIMITED
                ? Component.m_237115_("hyperdrive.gui.aim_reach_unlimited")
                : Component.m_237110_("hyperdrive.gui.aim_reach", reach),
                FAR_X, FAR_Y + 24, TEXT_DIM, false);

    }

    /** 45° radials at {@code r}. */
    private static void ticks(GuiGraphics g, int r) {
        for (int i = 0; i < 8; i++) {
            int[] p = dialAt(i * 45f, r);
            // Even indices are the cardinal directions and get larger pips than the diagonals.
            int s = (i % 2 == 0) ? 2 : 1;
            g.m_280509_(p[0] - s, p[1] - s, p[0] + s, p[1] + s, DIAL_PIP);
        }
    }

    /** A plus sign: vertical and horizontal bars through {@code arm} pixels each way. */
    private static void cross(GuiGraphics g, int cx, int cy, int arm, int color) {
        g.m_280509_(cx - arm, cy, cx + arm + 1, cy + 1, color);
        g.m_280509_(cx, cy - arm, cx + 1, cy + arm + 1, color);
        g.m_280509_(cx - 1, cy - 1, cx + 2, cy + 2, color);
    }

    /** A solid arrow from the dial center at {@code degrees} (0 = up, clockwise), half-width tapering to 0 at the point. */
    private static void head(GuiGraphics g, float degrees, int length, int width, int color) {
        double a = Math.toRadians(degrees);
        double dx = Math.sin(a), dy = -Math.cos(a); // screen x, y (north = up)
        double px = -dy, py = dx;                    // perpendicular
        for (int i = 0; i <= length; i++) {
            double t = (double) i / length;
            // For example, length 11 and width 3 give a 7 px base narrowing to a single pixel at
            // the tip.
            int half = (int) Math.round(width * (1 - t)); // widest at base, 0 at the point
            int cx = DIAL_CX + (int) Math.round(dx * i), cy = DIAL_CY + (int) Math.round(dy * i);
            for (int s = -half; s <= half; s++) {
                int ox = cx + (int) Math.round(px * s), oy = cy + (int) Math.round(py * s);
                g.m_280509_(ox, oy, ox + 1, oy + 1, color); // 1px cross-bars fill the wedge
            }
        }
    }

    /** The needle's distance from center: aimFar against the far cap, edge of dial at cap.
     *  The far cap is the drive's reach, or FAR_MAX when the reach is unlimited. */
    private int markRadius() {
        // For example, aimFar 4000 with unlimited reach (cap 60000) gives t ≈ 0.067, a needle 4 px
        // from center.
        float t = Mth.m_14036_((float) aimFar / farCap(), 0f, 1f);
        return Math.round(DIAL_R * t);
    }

    private int farCap() {
        int reach = f_97732_.reach();
        // Reach is raised to at least FAR_MIN, so the divisor in markRadius is never zero and the
        // clamp in aimAt never has its bounds crossed.
        return reach == NavConsoleMenu.RANGE_UNLIMITED ? FAR_MAX : Math.max(FAR_MIN, reach);
    }

    private static void disc(GuiGraphics g, int cx, int cy, int r, int c) {
        for (int dy = -r; dy <= r; dy++) {
            // Each row dy gets a horizontal run of half-width √(r² − dy²).
            int w = (int) Math.round(Math.sqrt((double) r * r - (double) dy * dy));
            g.m_280509_(cx - w, cy + dy, cx + w + 1, cy + dy + 1, c);
        }
    }

    /** Ring of {@code c} at radius {@code r} (1px annulus). */
    private static void ring(GuiGraphics g, int cx, int cy, int r, int c) {
        for (int dy = -r; dy <= r; dy++) {
            int o = span(r, dy);
            // The inner edge is the span one row further out, which leaves a 1 px annulus. Capping
            // it at o - 1 keeps at least one pixel in every row, including the top and bottom.
            int i = Math.min(span(r, Math.abs(dy) + 1), o - 1);
            g.m_280509_(cx - o, cy + dy, cx - i, cy + dy + 1, c);
            g.m_280509_(cx + i + 1, cy + dy, cx + o + 1, cy + dy + 1, c);
        }
    }

    private static int span(int r, int dy) {
        int q = r * r - dy * dy;
        // Beyond the radius q goes negative. Such rows get zero width instead of a NaN root.
        return q <= 0 ? 0 : (int) Math.round(Math.sqrt(q));
    }

    /** {@code degrees} (0 = up, clockwise) at radius {@code r} -> screen {x, y}. */
    private static int[] dialAt(float degrees, int r) {
        double a = Math.toRadians(degrees);
        // The y term is subtracted because screen y grows downward, so 0° points up.
        return new int[]{DIAL_CX + (int) Math.round(Math.sin(a) * r),
                DIAL_CY - (int) Math.round(Math.cos(a) * r)};
    }

    private static float degreesOf(Direction face) {
        return switch (face) {
            case EAST -> 90f;
            case SOUTH -> 180f;
            case WEST -> 270f;
            // UP and DOWN also fall here and read as north.
            default -> 0f; // NORTH
        };
    }

    // ----- navigation dial: bearing + distance -----

    /** The navigation dial's disc, screen-space, centered on the dial. */
    private boolean onDial(double mx, double my) {
        double dx = mx - f_97735_ - DIAL_CX, dy = my - f_97736_ - DIAL_CY;
        // The hit radius is 62, one pixel past the drawn edge (DIAL_R + 3). Clicks outside DIAL_R
        // still aim, because aimAt caps the ratio at 1.
        return dx * dx + dy * dy <= 62.0 * 62.0; // the disc face, center dot included
    }

    /** Aims at the cursor: bearing from its angle, distance from how far out on the dial it is. */
    private void aimAt(double mx, double my) {
        double dx = mx - f_97735_ - DIAL_CX, dy = my - f_97736_ - DIAL_CY;
        double len = Math.sqrt(dx * dx + dy * dy);
        if (len < 2) return; // dead center - no defined heading
        // Screen offset -> bearing: east(+x) = 90deg, north(-y) = 0deg, clockwise.
        float deg = (float) Math.toDegrees(Math.atan2(dx, -dy));
        // Folds atan2's negative results into [0, 360). For example, -90° becomes 270°.
        aimAngle = ((deg % 360) + 360) % 360;
        // Rim of the dial is the far cap; snapped to FAR_SNAP blocks.
        double ratio = Math.min(1.0, len / DIAL_R);
        // Rounds to the nearest FAR_SNAP blocks. With a cap of 60000, a cursor at 0.123 of the
        // radius gives 7380, which rounds to 7400.
        int far = (int) Math.round(farCap() * ratio / FAR_SNAP) * FAR_SNAP;
        // The clamp lifts a click near the center to FAR_MIN rather than 0. It also pulls a
        // rounded value back down when the cap is not a multiple of FAR_SNAP, e.g. reach 4550
        // rounding up to 4600.
        aimFar = Mth.m_14045_(far, FAR_MIN, farCap());
    }

    /** The server's answer to an aim: the coordinates it resolved to. */
    public static void onAim(AimResultPacket packet) {
        // Stores the result even when the console is closed, so it shows on the next open. The
        // values are whole blocks; parse adds the half again when they are sent.
        lastX = Integer.toString((int) Math.round(packet.x()));
        lastY = Integer.toString((int) Math.round(packet.y()));
        lastZ = Integer.toString((int) Math.round(packet.z()));
        previewCost = 0;
        schedulePreview();
        // restoreFields suppresses the responders; the solve was already scheduled just above.
        if (Minecraft.m_91087_().f_91080_ instanceof NavConsoleScreen console) console.restoreFields();
    }

    private void restoreFields() {
        // A result can arrive before init has created the fields.
        if (destX == null) return;
        restoring = true;
        try {
            destX.m_94144_(lastX);
            destY.m_94144_(lastY);
            destZ.m_94144_(lastZ);
        } finally {
            restoring = false;
        }
    }

    private void requestAim() {
        // The bearing goes out in whole degrees.
        PacketHandler.CHANNEL.sendToServer(new AimPacket(Math.round(aimAngle), aimFar));
    }

    /** The status line: warp-out state in the void, otherwise cooldown or route advice. */
    private void renderStatus(GuiGraphics g) {
        // Offer buttons take this row while there are any.
        if (!lastOffers.isEmpty()) return;
        if (f_97732_.isInVoid()) {
            if (f_97732_.isWarpOutEngaged()) {
                g.m_280614_(f_96547_, Component.m_237115_("hyperdrive.gui.warp_out_engaged"), CTRL, ROW_TRANSIT, TEXT, false);
            } else if (f_97732_.transitRemaining() > 0) {
                g.m_280614_(f_96547_, Component.m_237110_("hyperdrive.gui.transit",
                        String.format("%.1f", f_97732_.transitRemaining() / 20.0)), CTRL, ROW_TRANSIT, TEXT_DIM, false);
            } else if (f_97732_.canWarpOut()) {
                g.m_280614_(f_96547_, Component.m_237115_("hyperdrive.gui.warp_out_ready"), CTRL, ROW_TRANSIT, TEXT, false);
            } else {
                g.m_280614_(f_96547_, Component.m_237115_("hyperdrive.gui.warp_out_waiting"), CTRL, ROW_TRANSIT, TEXT_DIM, false);
            }
            return;
        }
        int cooldown = f_97732_.cooldownSeconds();
        if (cooldown > 0) {
            g.m_280614_(f_96547_, Component.m_237110_("hyperdrive.gui.cooldown", cooldown), CTRL, ROW_TRANSIT, TEXT_WARN, false);
            return;
        }
        renderAdvice(g);
    }

    // ----- client route-advice state (set by RouteAdvicePacket) -----

    private static Component lastReason = Component.m_237119_();
    private static List<RouteAdvisor.Offer> lastOffers = List.of();
    private static boolean searching;
    /** Buttons for the current offers; clicking one fills the destination fields. */
    private final List<Button> offerButtons = new ArrayList<>();

    /**
     * The advice is stored even when the console is closed; buttons are rebuilt only on an open
     * console.
     */
    public static void onAdvice(RouteAdvicePacket packet) {
        lastReason = packet.reason();
        lastOffers = packet.offers();
        searching = packet.searching();
        if (Minecraft.m_91087_().f_91080_ instanceof NavConsoleScreen s) s.rebuildOffers();
    }

    /** One button per offer, up to {@link #OFFER_ROWS}: clicking it sets the coordinate fields. */
    private void rebuildOffers() {
        // Old buttons are removed first, so each advice packet replaces the row rather than
        // stacking onto it.
        for (Button b : offerButtons) m_169411_(b);
        offerButtons.clear();
        // At most OFFER_ROWS buttons, 13 px high on a 14 px pitch, stacked from OFFERS_Y.
        for (int i = 0; i < Math.min(lastOffers.size(), OFFER_ROWS); i++) {
            RouteAdvisor.Offer o = lastOffers.get(i);
            Component label = Component.m_237110_("hyperdrive.gui.offer_at",
                    String.format("%.0f", Math.floor(o.x())), String.format("%.0f", Math.floor(o.y())),
                    String.format("%.0f", Math.floor(o.z())), o.note());
            Button b = m_142416_(new ConsoleButton(
                    Button.m_253074_(label, x -> adopt(o))
                            .m_252987_(f_97735_ + CTRL, f_97736_ + OFFERS_Y + i * 14, OFFER_WIDTH, 13)));
            offerButtons.add(b);
        }
    }

    private void adopt(RouteAdvisor.Offer offer) {
        // Unlike restoreFields, this runs the responders. They store the values, clear the preview
        // cost and schedule a solve.
        destX.m_94144_(String.format("%.0f", Math.floor(offer.x())));
        destY.m_94144_(String.format("%.0f", Math.floor(offer.y())));
        destZ.m_94144_(String.format("%.0f", Math.floor(offer.z())));
    }

    private void renderAdvice(GuiGraphics g) {
        // An empty reason means there is no advice, so the row stays blank.
        if (lastReason.getString().isEmpty()) return;
        // Either the search is still running, or it found no alternative.
        g.m_280614_(f_96547_, searching
                ? Component.m_237115_("hyperdrive.gui.searching")
                : Component.m_237115_("hyperdrive.gui.no_alternative"), CTRL, ROW_TRANSIT,
                searching ? TEXT_DIM : TEXT_WARN, false);
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        // A drag keeps aiming wherever the cursor goes, even off the dial. The server is asked
        // only on release, not on every step.
        if (dragging) { aimAt(mx, my); return true; }
        return super.m_7979_(mx, my, button, dx, dy);
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        if (dragging) { dragging = false; requestAim(); return true; }
        return super.m_6348_(mx, my, button);
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // The dial is live only while the listing is hidden.
        if (browsing == null && onDial(mx, my)) { dragging = true; aimAt(mx, my); return true; }
        if (browsing == null) return super.m_6375_(mx, my, button);
        // The listing takes every click, whether or not it hits a row.
        if (mx < f_97735_ + 4 || mx >= f_97735_ + f_97726_ - 4) return true;
        // Rows start 2 px above their text. For example, a click 45 px below the first row's top
        // gives row 2.
        int row = (int) Math.floor((my - (f_97736_ + BROWSE_TOP - 2)) / (double) BROWSE_ROW);
        if (row >= 0 && row < browseShown()) {
            choose(browsing.get(row));
            return true;
        }
        // The back target spans from 4 px above the label's y to 12 px below it.
        if (my >= f_97736_ + BROWSE_BACK - 4 && my < f_97736_ + BROWSE_BACK + 12) {
            browsing = null;
            rebuild();
        }
        return true;
    }

    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (browsing != null) {
            // 256 is GLFW's Escape key code.
            if (key == 256) { // ESC leaves the list, not the console
                browsing = null;
                rebuild();
            }
            return true;
        }
        // A focused field gets the key before the screen's own handling.
        if (destX.m_93696_() || destY.m_93696_() || destZ.m_93696_()) {
            // ESC closes the console even from a focused field instead of being
            // swallowed by it.
            if (key == 256) { m_7379_(); return true; }
            return destX.m_7933_(key, scanCode, modifiers) || destY.m_7933_(key, scanCode, modifiers)
                    || destZ.m_7933_(key, scanCode, modifiers) || super.m_7933_(key, scanCode, modifiers);
        }
        return super.m_7933_(key, scanCode, modifiers);
    }
}
