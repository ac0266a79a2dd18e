/*
 * Draws the Core's container screen from flat rectangles and text, with no texture, reading
 * everything from the menu: slot contents, spec values fetched by index through spec(), the fuel
 * count and the damaged() flag. The background pass lays out the panel, slot frames with dimmed
 * sample icons in empty slots, the fuel gauge and the inventory grid. The label pass adds the spec
 * rows and fuel count at coordinates with no panel origin added. A RepairOverlay runs the repair
 * interaction: it is ticked each screen tick, gets first claim on mouse input, swallows keys while
 * running, renders last, and is aborted and forgotten on close.
 */
package com.talvelix.hyperdrive.client;

import com.talvelix.hyperdrive.blockentity.HyperdriveCoreBlockEntity;
import com.talvelix.hyperdrive.init.ItemInit;
import com.talvelix.hyperdrive.menu.CoreMenu;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.RegistryObject;

import org.jetbrains.annotations.Nullable;

/**
 * The Core's UI: the module slots in the left column with the specifications
 * panel beside them, the fuel slot and gauge, and the player inventory.
 *
 * <p>Each spec row shows a label, a six-pip bar and a value. A broken module
 * gets a red slot frame and its spec row is drawn in red.
 */
public class CoreScreen extends AbstractContainerScreen<CoreMenu> {

    // --- palette ---
    private static final int PANEL = 0xFF2B2B33;
    private static final int PANEL_EDGE = 0xFF6A6A7A;
    private static final int SLOT = 0xFF1A1A20;
    private static final int TEXT = 0xFFE0E0E8;

    /**
     * Unbroken spec labels use TEXT_DIM, and TEXT_WARN recolours both the label and the value of a
     * broken row, as well as the fuel count when it is zero.
     */
    private static final int TEXT_DIM = 0xFF9A9AAA;
    private static final int TEXT_WARN = 0xFFE06A6A;

    // Frame of the navigation module slot.
    private static final int NAVI_EDGE = 0xFF4A6A9A;
    private static final int NAVI_SLOT = 0xFF16202E;
    // Frame of a slot holding a broken module.
    private static final int BROKEN_EDGE = 0xFF9A4A4A;

    // --- Specifications panel geometry ---
    private static final int SPEC_TOP = 18;
    /**
     * Rows start 18 pixels down and step by 18, so the five rows sit at y 18, 36, 54, 72 and 90,
     * with their text 5 pixels lower.
     */
    private static final int SPEC_ROW = 18;
    private static final int SPEC_LABEL = 32;
    /**
     * Pip p starts at x 68 + 7p (5 wide plus a 2-pixel gap), so the sixth pip spans 103 to 108;
     * pips are 7 tall because their height adds 2 to SPEC_PIP.
     */
    private static final int SPEC_BAR = 68;
    private static final int SPEC_RIGHT = 190;
    private static final int SPEC_PIPS = 6;
    private static final int SPEC_PIP = 5;
    private static final int FULL_PIP = 0xFF7FC8FF;
    private static final int EMPTY_PIP = 0xFF2A3044;
    private static final int BROKEN_PIP = 0xFFE05A4A;
    private static final int BROKEN_EMPTY = 0xFF4A2622;
    private static final int BROKEN_TEXT = 0xFFE06A6A;
    private static final float ABSENT_TONE = 0.22f;

    // --- fuel row ---
    private static final int GAUGE_X = 32;
    /**
     * The gauge runs from x 32 to 190, ending at the same x as the right-aligned spec values.
     */
    private static final int GAUGE_Y = 134;
    private static final int GAUGE_W = 158;
    private static final int GAUGE_H = 8;
    private static final int GAUGE_FILL = 0xFF3FA8A0;
    private static final int GAUGE_TICK = 0xFF3A3A46;
    /**
     * Fuel above 64 still draws a full gauge, while the fuel label shows the real count against
     * 64.
     */
    private static final int GAUGE_MAX = 64;
    private static final int ROW_FUEL = 113;

    // --- service button and the repair overlay ---
    private final RepairOverlay repair;

    @Nullable
    private Button service;

    /**
     * The button box is relative to the panel; init adds the origin when it builds the button, so
     * the screen position is fixed at build time.
     */
    private static final int SERVICE_X = 9;
    private static final int SERVICE_Y = 111;
    private static final int SERVICE_W = 76;
    private static final int SERVICE_H = 18;

    public CoreScreen(CoreMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // These are the width and height the background pass uses for the panel rectangle and its
        // border: 200 by 240.
        this.f_97726_ = 200;
        this.f_97727_ = 240;
        this.repair = new RepairOverlay(menu.f_38840_);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        this.f_97729_ = 6;
        this.f_97730_ = 19;
        // With the 240 height this comes to 147; deriving it keeps the 93 offset if the height
        // changes.
        this.f_97731_ = this.f_97727_ - 93;
        // Service button in the left column, starting the repair overlay.
        this.service = this.m_142416_(Button.m_253074_(
                        Component.m_237115_("hyperdrive.gui.service"),
                        b -> this.repair.begin())
                .m_252987_(this.f_97735_ + SERVICE_X, this.f_97736_ + SERVICE_Y,
                        SERVICE_W, SERVICE_H)
                .m_257505_(Tooltip.m_257550_(
                        Component.m_237115_("hyperdrive.gui.service_tip")))
                .m_253136_());
    }

    @Override
    public void m_181908_() {
        super.m_181908_();
        // The overlay is pulled and then ticked on every screen tick, and both button flags are
        // recomputed right after, so they follow the overlay and damaged() within one tick.
        this.repair.pull();
        this.repair.tick();
        // The button hides while the overlay is busy and is only usable when something is damaged.
        if (this.service != null) {
            this.service.f_93624_ = !this.repair.busy();
            this.service.f_93623_ = this.f_97732_.damaged();
        }
    }

    @Override
    public boolean m_7933_(int key, int scan, int modifiers) {
        // While the repair runs it takes every key; Escape aborts it.
        if (this.repair.running()) {
            if (key == 256) this.repair.abort();
            // Returning true without calling the superclass keeps every key, Escape included, from
            // reaching the container screen, so Escape aborts the repair instead of closing the
            // screen.
            return true;
        }
        return super.m_7933_(key, scan, modifiers);
    }

    @Override
    public boolean m_7920_(int key, int scan, int modifiers) {
        return this.repair.running() || super.m_7920_(key, scan, modifiers);
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // The overlay sees the click first, with the panel origin and width; a click it claims
        // never reaches the slots.
        if (this.repair.click(mx, my, button, this.f_97735_, this.f_97736_, this.f_97726_)) {
            return true;
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        // released() is called on every release, before the superclass, and a true result hides
        // the release from the slots.
        return this.repair.released() || super.m_6348_(mx, my, button);
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        // Even when the overlay declines a drag, a running repair still swallows it, so slot
        // dragging is off during a repair.
        return this.repair.dragged(mx, my, button, this.f_97735_, this.f_97736_, this.f_97726_)
                || this.repair.running()
                || super.m_7979_(mx, my, button, dx, dy);
    }

    @Override
    public void m_7861_() {
        super.m_7861_();
        // Closing the screen in any way aborts a running repair.
        if (this.repair.running()) this.repair.abort();
        // forget() is a static call made on every close, whether or not a repair was running.
        RepairOverlay.forget();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        // Item tooltips are suppressed while the overlay is busy; the overlay draws on top.
        if (!this.repair.busy()) this.m_280072_(graphics, mouseX, mouseY);
        this.repair.render(graphics, this.f_96547_, this.f_97735_, this.f_97736_,
                this.f_97726_, this.f_97727_, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        // Panel background and a one-pixel border.
        g.m_280509_(this.f_97735_, this.f_97736_, this.f_97735_ + this.f_97726_, this.f_97736_ + this.f_97727_, PANEL);
        g.m_280509_(this.f_97735_, this.f_97736_, this.f_97735_ + this.f_97726_, this.f_97736_ + 1, PANEL_EDGE);
        g.m_280509_(this.f_97735_, this.f_97736_ + this.f_97727_ - 1, this.f_97735_ + this.f_97726_, this.f_97736_ + this.f_97727_, PANEL_EDGE);
        g.m_280509_(this.f_97735_, this.f_97736_, this.f_97735_ + 1, this.f_97736_ + this.f_97727_, PANEL_EDGE);
        g.m_280509_(this.f_97735_ + this.f_97726_ - 1, this.f_97736_, this.f_97735_ + this.f_97726_, this.f_97736_ + this.f_97727_, PANEL_EDGE);

        // Module slots.
        for (int i = 0; i < CoreMenu.SHOWN_PARTS.length; i++) {
            // Row i takes its part from SHOWN_PARTS[i], its contents from menu slot
            // PART_SLOT_INDEX + i and its ghost from SAMPLE.get(i), so these must stay in the same
            // order and SAMPLE needs an entry for every shown part.
            int sx = this.f_97735_ + CoreMenu.PART_SLOT_X;
            int sy = this.f_97736_ + CoreMenu.PART_SLOT_Y + i * CoreMenu.PART_SLOT_PITCH;
            int part = CoreMenu.SHOWN_PARTS[i];
            // The navigation check comes first, so a broken navigation module keeps the blue
            // frame; its breakage shows only in the red plot spec row.
            if (part == HyperdriveCoreBlockEntity.SLOT_NAVICOMPUTER) {
                // Navigation module slot.
                g.m_280509_(sx - 1, sy - 1, sx + 17, sy + 17, NAVI_EDGE);
                g.m_280509_(sx, sy, sx + 16, sy + 16, NAVI_SLOT);
            } else if (this.broken(i)) {
                g.m_280509_(sx - 1, sy - 1, sx + 17, sy + 17, BROKEN_EDGE);
                g.m_280509_(sx, sy, sx + 16, sy + 16, SLOT);
            } else {
                this.drawSlot(g, sx, sy);
            }
            // Empty slots show a dimmed sample of the module they take.
            if (this.f_97732_.f_38839_.get(CoreMenu.PART_SLOT_INDEX + i).m_7993_().m_41619_()) {
                this.ghost(g, sx, sy, SAMPLE.get(i));
            }
        }

        this.drawSlot(g, this.f_97735_ + CoreMenu.FUEL_SLOT_X, this.f_97736_ + CoreMenu.FUEL_SLOT_Y);
        // Whether the fuel slot is empty is read from menu slot 0, and the coaxium icon is the
        // hint shown when it is.
        if (this.f_97732_.f_38839_.get(0).m_7993_().m_41619_()) {
            this.ghost(g, this.f_97735_ + CoreMenu.FUEL_SLOT_X, this.f_97736_ + CoreMenu.FUEL_SLOT_Y, ItemInit.COAXIUM);
        }
        this.drawFuelGauge(g);

        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                this.drawSlot(g, this.f_97735_ + CoreMenu.INVENTORY_X + col * 18, this.f_97736_ + CoreMenu.INVENTORY_Y + row * 18);
            }
        }

        for (int col = 0; col < 9; ++col) {
            this.drawSlot(g, this.f_97735_ + CoreMenu.INVENTORY_X + col * 18, this.f_97736_ + CoreMenu.HOTBAR_Y);
        }
    }

    private void drawSlot(GuiGraphics g, int x, int y) {
        g.m_280509_(x - 1, y - 1, x + 17, y + 17, PANEL_EDGE);
        g.m_280509_(x, y, x + 16, y + 16, SLOT);
    }

    /** The fuel gauge, full at GAUGE_MAX. */
    private void drawFuelGauge(GuiGraphics g) {
        int x = this.f_97735_ + GAUGE_X;
        int y = this.f_97736_ + GAUGE_Y;
        g.m_280509_(x - 1, y - 1, x + GAUGE_W + 1, y + GAUGE_H + 1, PANEL_EDGE);
        g.m_280509_(x, y, x + GAUGE_W, y + GAUGE_H, SLOT);
        int fuel = Math.min(this.f_97732_.fuelCount(), GAUGE_MAX);
        if (fuel > 0) {
            // At least one pixel of fill whenever there is any fuel.
            int filled = Math.max(1, GAUGE_W * fuel / GAUGE_MAX);
            g.m_280509_(x, y, x + filled, y + GAUGE_H, GAUGE_FILL);
        }
        // Tick lines at the quarters.
        for (int i = 1; i < 4; ++i) {
            // After integer division the ticks land at x + 39, x + 79 and x + 118, and they are
            // drawn after the fill so they stay visible over it.
            int tx = x + GAUGE_W * i / 4;
            g.m_280509_(tx, y, tx + 1, y + GAUGE_H, GAUGE_TICK);
        }
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        super.m_280003_(g, mouseX, mouseY);
        this.renderSpec(g);
        int fuel = this.f_97732_.fuelCount();
        Component fuelLabel = Component.m_237110_("hyperdrive.gui.fuel", fuel, GAUGE_MAX);
        // Red only when empty.
        g.m_280614_(this.f_96547_, fuelLabel, 168 - this.f_96547_.m_92852_(fuelLabel), ROW_FUEL,
                fuel == 0 ? TEXT_WARN : TEXT, false);
    }

    private void renderSpec(GuiGraphics g) {
        // Range: -1 means unlimited.
        int rangeSteps = this.f_97732_.spec(CoreMenu.DATA_RANGE);
        // The unlimited marker is checked before scaling, so it is never multiplied; other ranges
        // are scaled by RANGE_STEP, then divided by 1000 with integer truncation.
        Component range = rangeSteps == CoreMenu.RANGE_UNLIMITED
                ? Component.m_237115_("hyperdrive.gui.spec_unlimited")
                : Component.m_237110_("hyperdrive.gui.spec_range_value", rangeSteps * CoreMenu.RANGE_STEP / 1000);
        this.specRow(g, 0, "hyperdrive.gui.spec_range", range, CoreMenu.DATA_FILL_RANGE, CoreMenu.DATA_BROKEN_MOTIVATOR);
        this.specRow(g, 1, "hyperdrive.gui.spec_cooldown",
                Component.m_237110_("hyperdrive.gui.spec_cooldown_value", this.f_97732_.spec(CoreMenu.DATA_COOLDOWN_FULL)),
                CoreMenu.DATA_FILL_COOLDOWN, CoreMenu.DATA_BROKEN_BOOSTER);
        // Landing: no drift reads as OK.
        int drift = this.f_97732_.spec(CoreMenu.DATA_SCATTER);
        Component landing = drift <= 0
                ? Component.m_237115_("hyperdrive.gui.spec_landing_ok")
                : Component.m_237110_("hyperdrive.gui.spec_landing_value", drift);
        this.specRow(g, 2, "hyperdrive.gui.spec_landing", landing, CoreMenu.DATA_FILL_LANDING, CoreMenu.DATA_BROKEN_DAMPER);
        // Plot time arrives in tenths of a second, so 37 prints as 3.7; String.format uses the
        // default locale, so the separator can be a comma, as in the fuel value below, where 125
        // prints as 1.25.
        int plot = this.f_97732_.spec(CoreMenu.DATA_PLOT_SECONDS);
        this.specRow(g, 3, "hyperdrive.gui.spec_plot",
                Component.m_237110_("hyperdrive.gui.spec_seconds", String.format("%.1f", plot / 10d)),
                CoreMenu.DATA_FILL_PLOT, CoreMenu.DATA_BROKEN_NAVI);
        int fuelPerRu = this.f_97732_.spec(CoreMenu.DATA_FUEL_FACTOR);
        this.specRow(g, 4, "hyperdrive.gui.spec_fuel",
                Component.m_237110_("hyperdrive.gui.spec_fuel_value", String.format("%.2f", fuelPerRu / 100d)),
                CoreMenu.DATA_FILL_FUEL, CoreMenu.DATA_BROKEN_REGULATOR);
    }

    /** One spec row: label, six-pip bar, right-aligned value. */
    private void specRow(GuiGraphics g, int row, String key, Component value,
                         int fillSlot, int brokenSlot) {
        int y = SPEC_TOP + row * SPEC_ROW;
        // Any nonzero value in the row's broken slot turns its label, pips and value red.
        boolean broken = this.f_97732_.spec(brokenSlot) != 0;
        g.m_280614_(this.f_96547_, Component.m_237115_(key), SPEC_LABEL, y + 5,
                broken ? TEXT_WARN : TEXT_DIM, false);
        // The fill value is a percentage.
        int filled = this.f_97732_.spec(fillSlot) * SPEC_PIPS / 100;
        // The fill is rounded down: 50 percent gives 50 * 6 / 100 = 3 pips and 99 gives 5, so only
        // 100 or more lights all six; the loop never draws more than six pips.
        for (int p = 0; p < SPEC_PIPS; ++p) {
            int px = SPEC_BAR + p * (SPEC_PIP + 2);
            int color = broken
                    ? (p < filled ? BROKEN_PIP : BROKEN_EMPTY)
                    : (p < filled ? FULL_PIP : EMPTY_PIP);
            g.m_280509_(px, y + 6, px + SPEC_PIP, y + 6 + SPEC_PIP + 2, color);
        }
        g.m_280614_(this.f_96547_, value, SPEC_RIGHT - this.f_96547_.m_92852_(value), y + 5,
                broken ? TEXT_WARN : TEXT, false);
    }

    /** Draws the item's icon dimmed, as a hint for an empty slot. */
    private void ghost(GuiGraphics g, int x, int y, RegistryObject<Item> sample) {
        // A new stack of the sample item is built, and its sprite is looked up on every call,
        // which means on each background draw for each empty slot.
        TextureAtlasSprite sprite = this.f_96541_.m_91291_()
                .m_174264_(new ItemStack(sample.get()), this.f_96541_.f_91073_, null, 0)
                .m_6160_();
        RenderSystem.setShaderColor(ABSENT_TONE, ABSENT_TONE, ABSENT_TONE, 1f);
        g.m_280159_(x, y, 0, 16, 16, sprite);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }

    /** Whether the module in a shown slot is fully worn out. */
    private boolean broken(int row) {
        ItemStack held = this.f_97732_.m_38853_(CoreMenu.PART_SLOT_INDEX + row).m_7993_();
        // Only a non-empty, damageable stack whose damage has reached its maximum counts as
        // broken; an empty slot or an undamageable item never does.
        return !held.m_41619_() && held.m_41763_() && held.m_41773_() >= held.m_41776_();
    }

    // Sample item per module row, in the order of CoreMenu.SHOWN_PARTS.
    private static final List<RegistryObject<Item>> SAMPLE = List.of(
            ItemInit.MOTIVATOR, ItemInit.HORIZONTAL_BOOSTER,
            ItemInit.ALLUVIAL_DAMPER, ItemInit.NAVICOMPUTER, ItemInit.FUEL_REGULATOR);
}
