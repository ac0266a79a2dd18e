/*
 * Container screen for a delivery menu. It sizes itself from the menu's hold row count and draws a
 * flat bordered panel with a dark square behind every menu slot. It also labels the title and the
 * inventory, and offers a button that sends a DeliverPacket with the menu's villager id to the
 * server. The 44 + rows × 18 offset appears in both the constructor and init, so changing one
 * without the other misplaces the inventory label.
 */
package com.talvelix.hyperdrive.client;

import com.talvelix.hyperdrive.menu.DeliveryMenu;
import com.talvelix.hyperdrive.network.DeliverPacket;
import com.talvelix.hyperdrive.network.PacketHandler;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * 出荷台のストック表示 + [出荷] ボタン。
 */
public class DeliveryScreen extends AbstractContainerScreen<DeliveryMenu> {

    private static final int PANEL = 0xFF12141C;
    private static final int EDGE = 0xFF39405A;
    private static final int SLOT = 0xFF1A1A20;
    private static final int TEXT = 0xFFE0E0E8;

    public DeliveryScreen(DeliveryMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // ストック欄の上余白 + ストック行 + 間隔 + プレイヤーインベントリ + 下余白
        this.f_97726_ = 176;
        // Example: with 2 hold rows the height is 44 + 36 + 12 + 76 + 8 = 176.
        this.f_97727_ = 44 + menu.holdRows() * 18
            + 12 + 76 + 8;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        this.f_97729_ = 6;
        // Puts the inventory label 2 pixels below the last stock row; with 2 rows it sits at y 82.
        this.f_97731_ = 44 + f_97732_.holdRows() * 18 + 2;
        // The button is placed from the screen's left and top offsets, which super.init has just
        // computed, so it must be added after that call.
        m_142416_(Button.m_253074_(
            Component.m_237115_("hyperdrive.gui.deliver"),
            b -> PacketHandler.CHANNEL.sendToServer(new DeliverPacket(f_97732_.villagerId())))
            .m_252987_(f_97735_ + 108, f_97736_ + 20, 56, 20)
            .m_253136_());
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        // Two fills give a 1-pixel EDGE border with the PANEL colour inset inside it.
        g.m_280509_(f_97735_, f_97736_, f_97735_ + f_97726_, f_97736_ + f_97727_, EDGE);
        g.m_280509_(f_97735_ + 1, f_97736_ + 1, f_97735_ + f_97726_ - 1, f_97736_ + f_97727_ - 1, PANEL);
        // Every slot in the menu gets a background at its own menu coordinates, offset by the
        // panel origin.
        for (Slot slot : f_97732_.f_38839_) {
            slot(g, f_97735_ + slot.f_40220_, f_97736_ + slot.f_40221_);
        }
    }

    private void slot(GuiGraphics g, int x, int y) {
        // An 18×18 edge square behind a 16×16 fill frames the 16-pixel item area with a 1-pixel
        // border.
        g.m_280509_(x - 1, y - 1, x + 17, y + 17, EDGE);
        g.m_280509_(x, y, x + 16, y + 16, SLOT);
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        // Label coordinates here are relative to the panel origin, not the screen.
        g.m_280614_(f_96547_, f_96539_, 8, f_97729_, TEXT, false);
        g.m_280614_(f_96547_, f_169604_, 8, f_97731_, TEXT, false);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Dims the world first, then draws the container, then the hovered-item tooltip last so it
        // stays on top.
        m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        m_280072_(g, mouseX, mouseY);
    }
}
