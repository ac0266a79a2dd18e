/*
 * Non-pausing screen that shows the current ShipPicker candidate above three buttons along the
 * bottom: next, load or unload, and cancel. Picking sends a PickShipPacket with the candidate's
 * shipId and closes the screen. When the screen is removed, ShipPicker.close restores the camera,
 * and a cancelled message goes to the player if nothing was picked.
 */
package com.talvelix.hyperdrive.client;

import com.talvelix.hyperdrive.network.PacketHandler;
import com.talvelix.hyperdrive.network.PickShipPacket;
import com.talvelix.hyperdrive.network.ShipChoicesPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * 積込み船選びの画面。ゲームは止めない。
 * 下部に「次へ／積込み・積下ろし／取消し」のボタン、その上に現在の候補の情報を文字で出す。
 */
public class ShipPickerScreen extends Screen {

    /**
     * Set only when a pick was actually sent, so removal can tell a pick from a cancel.
     */
    private boolean picked;

    public ShipPickerScreen() {
        super(Component.m_237115_("hyperdrive.gui.pick_ship"));
    }

    @Override
    protected void m_7856_() {
        // Buttons are 84 wide with 4-pixel gaps, centred 48 pixels above the bottom: their x
        // offsets from the middle are -130, -42 and +46.
        int y = f_96544_ - 48;
        this.m_142416_(Button.m_253074_(Component.m_237115_("hyperdrive.gui.pick_next"),
                b -> ShipPicker.next()).m_252987_(f_96543_ / 2 - 130, y, 84, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237115_(
                ShipPicker.unloading() ? "hyperdrive.gui.pick_unload" : "hyperdrive.gui.pick_load"),
                b -> pick()).m_252987_(f_96543_ / 2 - 42, y, 84, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237115_("hyperdrive.gui.pick_cancel"),
                b -> this.m_7379_()).m_252987_(f_96543_ / 2 + 46, y, 84, 20).m_253136_());
    }

    private void pick() {
        var choice = ShipPicker.current();
        // With no candidate the screen still closes with picked false, so removal reports a
        // cancel.
        if (choice != null) {
            picked = true;
            PacketHandler.CHANNEL.sendToServer(new PickShipPacket(choice.shipId()));
        }
        this.m_7379_();
    }

    @Override
    public boolean m_7043_() {
        return false;                             // ゲームを止めない
    }

    private static final int TEXT = 0xFFE0E0E8, DIM = 0xFF9A9AAA, SHADOW = 0xFF10141E;
    private static final int MINE = 0xFF8FD98F, OTHER = 0xFFD9C48F;

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        var choice = ShipPicker.current();
        if (choice != null) {
            line(g, Component.m_237115_(ShipPicker.unloading()
                            ? "hyperdrive.gui.pick_ship_unload" : "hyperdrive.gui.pick_ship"),
                    f_96544_ - 110, TEXT);
            // Used capacity is capacity minus free, shown against the total capacity.
            line(g, Component.m_237110_("hyperdrive.gui.pick_detail",
                            "#" + choice.shipId(), choice.capacity() - choice.free(), choice.capacity()),
                    f_96544_ - 96, TEXT);
            line(g, Component.m_237115_(choice.mine() ? "hyperdrive.gui.pick_mine" : "hyperdrive.gui.pick_other"),
                    f_96544_ - 82, choice.mine() ? MINE : OTHER);
            // The position is shown one-based.
            line(g, Component.m_237110_("hyperdrive.gui.pick_index", ShipPicker.at() + 1, ShipPicker.count()),
                    f_96544_ - 68, DIM);
        }
        // The candidate text is drawn first and the superclass draws the buttons afterward.
        super.m_88315_(g, mx, my, pt);
    }

    private void line(GuiGraphics g, Component text, int y, int colour) {
        int x = (f_96543_ - f_96547_.m_92852_(text)) / 2;
        // A dark copy offset one pixel down and right serves as a shadow under the coloured text.
        g.m_280614_(f_96547_, text, x + 1, y + 1, SHADOW, false);
        g.m_280614_(f_96547_, text, x, y, colour, false);
    }

    @Override
    public void m_7861_() {
        super.m_7861_();
        // Runs on every removal, including after a pick.
        ShipPicker.close();
        // 選ばずに閉じたら取消しを知らせる
        if (!picked && f_96541_ != null && f_96541_.f_91074_ != null) {
            f_96541_.f_91074_.m_5661_(Component.m_237115_("hyperdrive.msg.pick_cancelled"), false);
        }
    }
}
