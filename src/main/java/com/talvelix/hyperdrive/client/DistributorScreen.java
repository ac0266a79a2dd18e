/*
 * GUI for the distributor menu. init builds a minus and a plus button per axis that send
 * TrimPacket(axis, ±1), plus a boost button that sends BoostTogglePacket. The screen stores no
 * values of its own: every number drawn is read back from the menu's data slots each frame.
 * containerTick refreshes the boost button's label and active flag from boostState. The label pass
 * draws the pip rows, an allocated/budget tally, and the budget share above Trim.DEFAULT_BUDGET.
 */
package com.talvelix.hyperdrive.client;

import com.talvelix.hyperdrive.menu.DistributorMenu;
import com.talvelix.hyperdrive.network.BoostTogglePacket;
import com.talvelix.hyperdrive.network.PacketHandler;
import com.talvelix.hyperdrive.network.TrimPacket;
import com.talvelix.hyperdrive.ship.Trim;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import org.jetbrains.annotations.Nullable;

/**
 * 配分器のGUI。3軸 (加速 / 制動 / 巡航) それぞれに −/＋ ボタンとピップ列を持ち、
 * 下段に配分合計と予算、右上にブースト切替ボタンを置く。
 */
public class DistributorScreen extends AbstractContainerScreen<DistributorMenu> {

    private static final int PANEL = 0xFF12141C;
    private static final int EDGE = 0xFF39405A;
    private static final int TEXT = 0xFFE0E0E8;
    private static final int TEXT_DIM = 0xFF9A9AAA;
    private static final int[] FULL = {0xFF6ECBFF, 0xFFFF8A6E, 0xFF7BE08A};
    private static final int EMPTY = 0xFF2A3044;

    /**
     * Pips run from y + 2 to y + PIP, so each is 10 pixels tall.
     */
    private static final int PIP = 12;
    /**
     * X offset of the first pip from the panel's left edge; also the minimum x of the booster
     * note.
     */
    private static final int PIPS_X = 104;
    private static final String[] AXES = {"accel", "brake", "cruise"};

    /**
     * Null until init has run; containerTick checks for that.
     */
    @Nullable private Button boost;

    public DistributorScreen(DistributorMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = 208;
        this.f_97727_ = 108;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        this.f_97729_ = 6;
        // Places the inventory label 100 pixels above the panel top, outside the drawn area.
        this.f_97731_ = -100;
        for (int i = 0; i < AXES.length; i++) {
            // Rows start at y 26 and are 22 pixels apart, matching the rows drawn in the label
            // pass.
            int y = f_97736_ + 26 + i * 22;
            final int axis = i;
            m_142416_(Button.m_253074_(Component.m_237113_("-"), b -> send(axis, -1))
                .m_252987_(f_97735_ + 8, y, 16, 16).m_253136_());
            m_142416_(Button.m_253074_(Component.m_237113_("+"), b -> send(axis, 1))
                .m_252987_(f_97735_ + 28, y, 16, 16).m_253136_());
        }
        // Created with a blank label; containerTick sets the real one.
        this.boost = m_142416_(Button.m_253074_(Component.m_237113_(""),
                b -> PacketHandler.CHANNEL.sendToServer(new BoostTogglePacket()))
            .m_252987_(f_97735_ + f_97726_ - 76, f_97736_ + 4, 68, 16).m_253136_());
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();
        if (boost == null) {
            return;
        }
        // 0 = オフ, 1 = オン, 2 = ブースターなし
        int b = f_97732_.boostState();
        // With no booster the button is disabled but still shows the absent label; the default
        // branch also covers any unexpected state value.
        boost.f_93623_ = b != DistributorMenu.BOOST_ABSENT;
        boost.m_93666_(Component.m_237115_(switch (b) {
            case DistributorMenu.BOOST_OFF -> "hyperdrive.gui.boost_off";
            case DistributorMenu.BOOST_ON -> "hyperdrive.gui.boost_on";
            default -> "hyperdrive.gui.boost_absent";
        }));
    }

    private void send(int axis, int delta) {
        PacketHandler.CHANNEL.sendToServer(new TrimPacket(axis, delta));
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        g.m_280509_(f_97735_, f_97736_, f_97735_ + f_97726_, f_97736_ + f_97727_, EDGE);
        g.m_280509_(f_97735_ + 1, f_97736_ + 1, f_97735_ + f_97726_ - 1, f_97736_ + f_97727_ - 1, PANEL);
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        g.m_280614_(f_96547_, f_96539_, 8, f_97729_, TEXT, false);
        // ピップ数は軸の上限に合わせ、右余白までの幅に収まるピッチを選ぶ
        int max = Math.max(1, f_97732_.value(DistributorMenu.DATA_AXIS_MAX));
        // 208 − 8 − 104 leaves 96 pixels. For example, max 8 gives 12, clamped to 9; max 20 gives
        // 4; max 40 gives 2, raised to 3. Each pip is the step minus a 3-pixel gap, but never
        // narrower than 2.
        int pipStep = Math.max(3, Math.min(9, (f_97726_ - 8 - PIPS_X) / max));
        int pipW = Math.max(2, pipStep - 3);
        int allocated = 0;
        for (int i = 0; i < AXES.length; i++) {
            // Axis values come from data indices 0–2 in AXES order, and their sum feeds the tally.
            int n = f_97732_.value(i);
            allocated += n;
            int y = 26 + i * 22;
            g.m_280614_(f_96547_, Component.m_237115_("hyperdrive.gui.trim." + AXES[i]),
                52, y + 4, TEXT, false);
            for (int j = 0; j < max; j++) {
                int px = PIPS_X + j * pipStep;
                g.m_280509_(px, y + 2, px + pipW, y + PIP,
                    j < n ? FULL[i] : EMPTY);
            }
        }
        // 配分合計 / 予算。予算に達したら色を変える
        int budget = f_97732_.value(DistributorMenu.DATA_BUDGET);
        Component tally = Component.m_237110_(
            "hyperdrive.gui.trim_budget", allocated, budget);
        g.m_280614_(f_96547_, tally, 8, f_97727_ - 16,
            allocated >= budget ? 0xFFE0894A : TEXT_DIM, false);
        // 基本予算 12 を超えた分はブースター由来として併記する
        int fromBoosters = budget - Trim.DEFAULT_BUDGET;
        if (fromBoosters > 0) {
            // Sits 8 pixels after the tally text, but never left of the pip column; e.g. a 60-wide
            // tally gives max(104, 76) = 104.
            int xPlus = Math.max(PIPS_X, 8 + f_96547_.m_92852_(tally) + 8);
            g.m_280614_(f_96547_,
                Component.m_237110_("hyperdrive.gui.trim_from_boosters", fromBoosters),
                xPlus, f_97727_ - 16, TEXT_DIM, false);
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        m_280072_(g, mouseX, mouseY);
    }
}
