/*
 * Draws the cargo hold menu on a 176-pixel-wide panel whose height grows with the menu's row
 * count. The background pass frames every grid cell and tints a cell's frame when its stack
 * carries a contract. The foreground pass writes the title, the used/capacity figure and a strip
 * where each contract's volume takes a proportional segment. Slot frames and strip segments both
 * get their colour from tint, so one contract id gives one colour in both places.
 */
package com.talvelix.hyperdrive.client;

import com.talvelix.hyperdrive.blockentity.CargoHoldBlockEntity;
import com.talvelix.hyperdrive.courier.Contract;
import com.talvelix.hyperdrive.item.CargoItem;
import com.talvelix.hyperdrive.menu.CargoHoldMenu;

import java.awt.Color;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * The cargo hold: a used/capacity volume readout, a strip showing each contract's share of the
 * capacity, and the slot grid above the player inventory. Slots holding a contract are framed in
 * that contract's colour.
 */
public class CargoHoldScreen extends AbstractContainerScreen<CargoHoldMenu> {

    private static final int PANEL = 0xFF12141C;
    private static final int EDGE = 0xFF39405A;
    private static final int TEXT = 0xFFE0E0E8;
    private static final int FULL = 0xFFE0894A;
    private static final int EMPTY = 0xFF20242F;

    public CargoHoldScreen(CargoHoldMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97726_ = 176;
        // Each grid row adds 18 pixels, and 12 + 76 + 8 = 96 more follow the grid; with 3 rows the
        // height is GRID_Y + 54 + 96.
        this.f_97727_ = CargoHoldMenu.GRID_Y + menu.rows() * 18 + 12 + 76 + 8;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        this.f_97729_ = 6;
        // Puts f_97731_ two pixels under the last grid row, so it moves with the row count.
        this.f_97731_ = CargoHoldMenu.GRID_Y + this.f_97732_.rows() * 18 + 2;
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        g.m_280509_(f_97735_, f_97736_, f_97735_ + f_97726_, f_97736_ + f_97727_, EDGE);
        g.m_280509_(f_97735_ + 1, f_97736_ + 1, f_97735_ + f_97726_ - 1, f_97736_ + f_97727_ - 1, PANEL);

        // Covers every cell of the full rows, which can be more than slotCount; cells past the
        // last slot get a plain EDGE frame. Cell i sits at column i % COLUMNS and row i / COLUMNS,
        // and the frame starts one pixel up and left so the 16-pixel PANEL fill inside leaves a
        // 1-pixel border.
        for (int i = 0; i < this.f_97732_.rows() * CargoHoldMenu.COLUMNS; i++) {
            int sx = f_97735_ + CargoHoldMenu.GRID_X + (i % CargoHoldMenu.COLUMNS) * 18 - 1;
            int sy = f_97736_ + CargoHoldMenu.GRID_Y + (i / CargoHoldMenu.COLUMNS) * 18 - 1;
            Contract c = i < this.f_97732_.slotCount()
                    ? CargoItem.contract(this.f_97732_.m_38853_(i).m_7993_()) : null;
            g.m_280509_(sx, sy, sx + 18, sy + 18, c == null ? EDGE : tint(c.id()));
            g.m_280509_(sx + 1, sy + 1, sx + 17, sy + 17, PANEL);
        }
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        g.m_280614_(this.f_96547_, this.f_96539_, 8, this.f_97729_, TEXT, false);

        int used = this.f_97732_.used();
        Component volume = Component.m_237110_("hyperdrive.gui.hold_volume", used, this.f_97732_.capacity());
        // The readout turns FULL once used reaches or passes capacity.
        g.m_280614_(this.f_96547_, volume, 8, 18, used >= this.f_97732_.capacity() ? FULL : TEXT, false);

        strip(g);
    }

    private void strip(GuiGraphics g) {
        int capacity = this.f_97732_.capacity();
        // Returning on zero or negative capacity keeps the divisions below from dividing by zero.
        if (capacity <= 0) return;
        int width = this.f_97726_ - 16;
        int y = 29;
        g.m_280509_(8, y, 8 + width, y + 6, EMPTY);
        int x = 0;
        for (int i = 0; i < this.f_97732_.slotCount(); i++) {
            Contract c = CargoItem.contract(this.f_97732_.m_38853_(i).m_7993_());
            if (c == null) continue;
            int v = CargoHoldBlockEntity.volume(c);
            // Ends come from the running volume x scaled by width / capacity, clamped so cargo
            // past capacity collapses at the right end. With capacity 100, width 160 and a first
            // contract of volume 25, x0 = 8 and x1 = 8 + 25 * 160 / 100 = 48.
            int x0 = 8 + Math.min(capacity, x) * width / capacity;
            int x1 = 8 + Math.min(capacity, x + v) * width / capacity;
            g.m_280509_(x0, y, x1, y + 6, tint(c.id()));
            // the seam between two contracts
            g.m_280509_(x1 - 1, y, x1, y + 6, PANEL);
            x += v;
        }
    }

    /** The contract's own colour, derived from its id. */
    private static int tint(long id) {
        // floorMod keeps the hue in 0..359 for negative ids too: id -1 gives 359 and id 725 gives
        // 5.
        float hue = (float) (Math.floorMod(id, 360)) / 360.0f;
        // Alpha is forced opaque and saturation and brightness are fixed, so only the id changes
        // the colour.
        return 0xFF000000 | (Color.HSBtoRGB(hue, 0.55f, 0.9f) & 0xFFFFFF);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The call before super draws beneath the container and the one after draws over it, so
        // this order has to stay.
        m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        m_280072_(g, mouseX, mouseY);
    }
}
