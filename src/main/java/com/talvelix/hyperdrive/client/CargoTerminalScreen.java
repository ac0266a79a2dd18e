/*
 * Shows a terminal's contract offers and lets the player read and accept one. The field reading
 * selects the mode: null draws a paged list with a Take button per row, and non-null draws that
 * offer's story one line per page with Back and Next or Accept buttons. Every mode change or page
 * turn goes through rebuild, which clears the buttons, sets the panel height for the mode and runs
 * m_7856_ again; onOffers does the same after the server sends offers. Accept on the last story
 * page sends a TakeContractPacket with the offer's id and closes the screen.
 */
package com.talvelix.hyperdrive.client;

import com.talvelix.hyperdrive.blockentity.CargoHoldBlockEntity;
import com.talvelix.hyperdrive.courier.Contract;
import com.talvelix.hyperdrive.courier.ContractBoard;
import com.talvelix.hyperdrive.courier.Stories;
import com.talvelix.hyperdrive.menu.CargoTerminalMenu;
import com.talvelix.hyperdrive.network.ContractOffersPacket;
import com.talvelix.hyperdrive.network.PacketHandler;
import com.talvelix.hyperdrive.network.TakeContractPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * One screen, two jobs: a paged list of contract offers, and the story view that reads an
 * offer's client lines before it is accepted.
 */
public class CargoTerminalScreen extends AbstractContainerScreen<CargoTerminalMenu> {

    private static final int PANEL = 0xFF12141C;
    private static final int EDGE = 0xFF39405A;
    private static final int TEXT = 0xFFE0E0E8;
    private static final int TEXT_DIM = 0xFF9A9AAA;
    /** Warning colour: unofficial offers and volume the hold cannot take. */
    private static final int UNOFFICIAL = 0xFFE05A4A;
    private static final int ROW = 26;

    /**
     * The offer whose story is shown; null means list mode.
     */
    private Contract reading;
    /**
     * Story line index within reading, reset to 0 whenever an offer is opened.
     */
    private int page;

    /** Index of the offer page being shown. */
    private int listPage;
    private static final int PER_PAGE = 6;

    // panel heights for list and story view; marquee timings in milliseconds
    private static final int LIST_HEIGHT = 212;
    private static final int STORY_HEIGHT = 196;
    private static final int MARQUEE_STEP_MS = 180;
    private static final int MARQUEE_HOLD_MS = 1200;

    public CargoTerminalScreen(CargoTerminalMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // A personal terminal opens straight on its first offer's story.
        if (menu.isPersonal() && !menu.offers().isEmpty()) this.reading = menu.offers().get(0);
        this.f_97726_ = 320;
        // The height is picked before the first m_7856_ because the bottom buttons are placed from
        // it.
        this.f_97727_ = this.reading != null ? STORY_HEIGHT : LIST_HEIGHT;
    }

    /** Offers and fame arrived from the server for the terminal on screen. */
    public static void onOffers(ContractOffersPacket packet) {
        Screen screen = Minecraft.m_91087_().f_91080_;
        // Offers that arrive while another screen, or none, is open are dropped.
        if (screen instanceof CargoTerminalScreen ui) {
            ui.f_97732_.setOffers(packet.offers(), packet.fame(), packet.freeVolume());
            ui.rebuild();
        }
    }

    /** Re-lay-out: buttons, page, and screen height depend on story mode + offer count. */
    private void rebuild() {
        // Clearing first keeps the buttons that m_7856_ adds from piling onto the previous set.
        // The height must be set before m_7856_, since the bottom button row is placed from it.
        this.m_169413_();
        this.f_97727_ = this.reading != null ? STORY_HEIGHT : LIST_HEIGHT;
        this.m_7856_();
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        this.f_97729_ = 6;
        // The player inventory label is not drawn; park it off-panel.
        this.f_97731_ = -100;

        // Story mode adds only its own two buttons and skips the list and paging buttons.
        if (this.reading != null) {
            initStory();
            return;
        }

        // Clamp in case the offer list shrank.
        this.listPage = Math.max(0, Math.min(this.listPage,
                (this.f_97732_.offers().size() - 1) / PER_PAGE));

        // Take buttons sit at the right of each shown row, at the same y (22 + row * ROW) the
        // foreground uses for that row's text, so the two layouts must change together.
        int row = 0;
        for (Contract c : shown()) {
            Contract offer = c;
            this.m_142416_(Button.m_253074_(Component.m_237115_("hyperdrive.gui.take"),
                            b -> {
                                this.reading = offer;
                                this.page = 0;
                                rebuild();
                            })
                    .m_252987_(this.f_97735_ + this.f_97726_ - 68, this.f_97736_ + 22 + row * ROW, 60, 18)
                    .m_253136_());
            row++;
        }

        initPaging();
    }

    /** The page of offers currently rendered — the list may be longer. */
    private List<Contract> shown() {
        List<Contract> all = this.f_97732_.offers();
        // listPage is already clamped by m_7856_, and from is also capped at the list size so
        // subList stays in range. With 8 offers and listPage 1, from is 6 and the page holds
        // offers 6 and 7. With no offers, the clamp's (0 - 1) / 6 truncates to 0, and the result
        // is empty.
        int from = Math.min(this.listPage * PER_PAGE, all.size());
        return all.subList(from, Math.min(from + PER_PAGE, all.size()));
    }

    private void initPaging() {
        // Rounds up, so 7 offers give 2 pages; with 6 or fewer no paging buttons are added.
        int pages = (this.f_97732_.offers().size() + PER_PAGE - 1) / PER_PAGE;
        if (pages <= 1) return;
        // The bottom button row sits 26 pixels above the panel's lower edge, where the story
        // buttons also go.
        int y = this.f_97736_ + this.f_97727_ - 26;
        this.m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> {
            this.listPage = Math.max(0, this.listPage - 1);
            rebuild();
        }).m_252987_(this.f_97735_ + 8, y, 20, 18).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> {
            // pages is captured when the buttons are built, and every rebuild makes new ones, so
            // it follows the current offer count.
            this.listPage = Math.min(pages - 1, this.listPage + 1);
            rebuild();
        }).m_252987_(this.f_97735_ + 32, y, 20, 18).m_253136_());
    }

    private void initStory() {
        Stories.Story story = Stories.byId(this.reading.story());
        // A story with 3 lines shows Next on pages 0 and 1 and Accept on page 2.
        boolean last = this.page >= story.lines() - 1;
        // Read now, so Accept sends the offer that was open when these buttons were made.
        long id = this.reading.id();
        int y = this.f_97736_ + this.f_97727_ - 26;

        this.m_142416_(Button.m_253074_(Component.m_237115_("hyperdrive.gui.back"), b -> {
            // A personal terminal has no list to go back to, so Back closes it.
            if (this.f_97732_.isPersonal()) {
                this.m_7379_();
            } else {
                this.reading = null;
                rebuild();
            }
        }).m_252987_(this.f_97735_ + 8, y, 44, 18).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237115_(last
                        ? "hyperdrive.gui.accept" : "hyperdrive.gui.next"), b -> {
                    if (!last) {
                        this.page++;
                        rebuild();
                        return;
                    }
                    // The request goes to the server and the screen closes at once, without
                    // waiting for a reply.
                    PacketHandler.CHANNEL.sendToServer(new TakeContractPacket(id));
                    this.m_7379_();
                })
                .m_252987_(this.f_97735_ + this.f_97726_ - 68, y, 60, 18).m_253136_());
    }

    private void renderStory(GuiGraphics g) {
        Stories.Story story = Stories.byId(this.reading.story());
        g.m_280614_(this.f_96547_, Component.m_237115_("hyperdrive.gui.client"),
                8, 22, TEXT_DIM, false);

        int y = 38;
        // The page's text is a translation key from Stories.line, wrapped to the panel width less
        // 8 pixels on each side; each wrapped row steps 11 pixels down.
        List<FormattedCharSequence> lines = this.f_96547_.m_92923_(
                Component.m_237115_(Stories.line(story.id(), this.page)), this.f_97726_ - 16);
        for (FormattedCharSequence line : lines) {
            g.m_280649_(this.f_96547_, line, 8, y, TEXT, false);
            y += 11;
        }

        // A one-based counter such as 2 / 3 in the top right of the panel.
        g.m_280614_(this.f_96547_, Component.m_237113_((this.page + 1) + " / " + story.lines()),
                this.f_97726_ - 30, 22, TEXT_DIM, false);
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        g.m_280509_(f_97735_, f_97736_, f_97735_ + f_97726_, f_97736_ + f_97727_, EDGE);
        g.m_280509_(f_97735_ + 1, f_97736_ + 1, f_97735_ + f_97726_ - 1, f_97736_ + f_97727_ - 1, PANEL);
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        g.m_280614_(this.f_96547_, this.f_96539_, 8, this.f_97729_, TEXT, false);
        // Fame sits on the title row, 76 pixels in from the right edge.
        g.m_280614_(this.f_96547_, Component.m_237110_("hyperdrive.gui.fame", this.f_97732_.fame()),
                this.f_97726_ - 76, this.f_97729_, TEXT_DIM, false);

        if (this.reading != null) {
            renderStory(g);
            return;
        }

        // The offers have not arrived from the server yet.
        if (!this.f_97732_.ready()) {
            Component line = Component.m_237115_("hyperdrive.gui.preparing");
            Component wait = Component.m_237115_("hyperdrive.gui.preparing_wait");
            // Both lines are centred across the panel, at x = (panel width - text width) / 2.
            g.m_280614_(this.f_96547_, line, (this.f_97726_ - this.f_96547_.m_92852_(line)) / 2,
                    this.f_97727_ / 2 - 12, TEXT, false);
            g.m_280614_(this.f_96547_, wait, (this.f_97726_ - this.f_96547_.m_92852_(wait)) / 2,
                    this.f_97727_ / 2 + 2, TEXT_DIM, false);
            return;
        }

        if (this.f_97732_.offers().isEmpty()) {
            g.m_280614_(this.f_96547_, Component.m_237115_("hyperdrive.gui.no_contracts"),
                    8, 26, TEXT_DIM, false);
            return;
        }
        int row = 0;
        for (Contract c : shown()) {
            int y = 22 + row * ROW;
            // The reward icons sit at the row's right; the text is kept to their left.
            int right = this.f_97726_ - 68 - 6;
            List<ItemStack> pay = rewards(c);
            // Icons are right-aligned against right: with two rewards the first goes at right - 36
            // and the second at right - 18.
            for (int i = 0; i < pay.size(); i++) {
                int x = right - (pay.size() - i) * 18;
                g.m_280480_(pay.get(i), x, y + 1);
                g.m_280370_(this.f_96547_, pay.get(i), x, y + 1);
            }
            // right then moves left past the icons plus 4 pixels, and the fame, volume and text
            // below are all placed against it.
            right -= pay.size() * 18 + 4;
            // Fame needed for the offer's band, red while the player lacks it.
            int needed = ContractBoard.requiredFame(c.band());
            // A band with no required fame gets no fame text; otherwise the text is right-aligned
            // at right.
            Component fame = needed > 0
                    ? Component.m_237110_("hyperdrive.gui.fame_need", needed) : null;
            if (fame != null) {
                g.m_280614_(this.f_96547_, fame, right - this.f_96547_.m_92852_(fame), y,
                        this.f_97732_.fame() >= needed ? TEXT_DIM : 0xFFE06A6A, false);
            }
            Component head = Component.m_237110_("hyperdrive.gui.offer",
                    Component.m_237115_(Stories.title(c.story())),
                    Component.m_237115_("hyperdrive.gui.band." + c.band().key()));
            // Leaves 8 pixels of left margin and 6 before the fame text. On a 320-wide panel right
            // starts at 246, two rewards take it to 206, and a 50-pixel fame text leaves 206 - 56
            // - 8 = 142 pixels for the heading.
            int headRoom = right - (fame == null ? 0 : this.f_96547_.m_92852_(fame) + 6) - 8;
            g.m_280614_(this.f_96547_, Component.m_237113_(scrolled(head.getString(), headRoom)),
                    8, y, c.unofficial() ? UNOFFICIAL : TEXT, false);

            int v = CargoHoldBlockEntity.volume(c);
            // Unofficial offers use their own volume key.
            Component volume = Component.m_237110_(
                    c.unofficial() ? "hyperdrive.gui.volume_hand" : "hyperdrive.gui.volume", v);
            // Red for unofficial offers and for volume beyond the hold's free space.
            g.m_280614_(this.f_96547_, volume, right - this.f_96547_.m_92852_(volume), y + 10,
                    c.unofficial() ? UNOFFICIAL
                            : (v > this.f_97732_.freeVolume() ? UNOFFICIAL : TEXT_DIM), false);

            // The destination, scrolled when it does not fit left of the volume.
            String tail = String.format("%d, %d  %s", c.x(), c.z(),
                    c.dimension().replaceFirst("^minecraft:", ""));
            // The tail runs from x 8 to 6 pixels short of the right-aligned volume text, less the
            // same 8-pixel margin as the heading; a tail reads like 120, -40  the_nether.
            int roomForTail = right - this.f_96547_.m_92852_(volume) - 8 - 6;
            g.m_280614_(this.f_96547_, Component.m_237113_(scrolled(tail, roomForTail)),
                    8, y + 10, TEXT_DIM, false);
            row++;
        }

        // When the whole board is errands, say so once below the list.
        if (row > 0 && row < PER_PAGE
                && this.f_97732_.offers().stream().allMatch(c -> c.band() == Contract.Band.ERRAND)) {
            // Shown only when the page is not full, which leaves room below the last row, and only
            // when every offer on the board, not just on this page, is an errand.
            Component hint = Component.m_237115_("hyperdrive.gui.errand_only");
            g.m_280614_(this.f_96547_, hint, (this.f_97726_ - this.f_96547_.m_92852_(hint)) / 2,
                    22 + row * ROW + 12, TEXT_DIM, false);
        }

        // The page counter lands at x 58, just right of the > button, which ends at x 52.
        int pages = (this.f_97732_.offers().size() + PER_PAGE - 1) / PER_PAGE;
        if (pages > 1) {
            g.m_280614_(this.f_96547_,
                    Component.m_237113_((this.listPage + 1) + " / " + pages),
                    58, this.f_97727_ - 21, TEXT_DIM, false);
        }
    }

    /** A row's pay, for display: one stack per reward. */
    private List<ItemStack> rewards(Contract c) {
        // The first reward uses the contract's count and the second is always one item; a missing
        // reward adds nothing, so the list holds zero to two stacks.
        ArrayList<ItemStack> out = new ArrayList<>(2);
        pay(out, c.reward(), c.rewardCount());
        pay(out, c.reward2(), 1);
        return out;
    }

    /** One reward stack; damageable rewards are shown half worn. */
    private static void pay(List<ItemStack> out, ResourceLocation id, int count) {
        // A null id, or one that resolves to Items.f_41852_, adds no stack.
        if (id == null) return;
        Item item = BuiltInRegistries.f_257033_.m_7745_(id);
        if (item == Items.f_41852_) return;
        // A count of zero or less is shown as one item.
        ItemStack stack = new ItemStack(item, Math.max(1, count));
        // Damage is set to half the maximum, for example 125 of 250.
        if (stack.m_41763_()) stack.m_41721_((int) (stack.m_41776_() * 0.5));
        out.add(stack);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        // Tooltips apply only in list mode once offers have arrived, which is also when the icons
        // are drawn.
        if (this.reading == null && this.f_97732_.ready()) {
            // Tooltips for the reward icons.
            int row = 0;
            for (Contract c : shown()) {
                int y = this.f_97736_ + 22 + row * ROW;
                List<ItemStack> pay = rewards(c);
                for (int i = 0; i < pay.size(); i++) {
                    // Recomputes each icon's position from the foreground layout in screen
                    // coordinates, so it must track the offsets used there; the hit box is the
                    // 16-by-16 icon at y + 1.
                    int x = this.f_97735_ + this.f_97726_ - 68 - 6 - (pay.size() - i) * 18;
                    if (mouseX >= x && mouseX < x + 16 && mouseY >= y + 1 && mouseY < y + 17) {
                        g.m_280153_(this.f_96547_, pay.get(i), mouseX, mouseY);
                    }
                }
                row++;
            }
        }
    }

    // ---------------------------------------------------------------- marquee

    /**
     * A single line that won't fit: hold at its start, step through to its far end, hold there,
     * and start over, so the whole string gets read.
     */
    private String scrolled(String text, int room) {
        // Text that fits is returned unchanged, so short lines never move.
        if (this.f_96547_.m_92895_(text) <= room) return text;

        // The smallest offset at which the rest of the string fits.
        int maxStart = 0;
        // Tries shorter and shorter suffixes until one fits; for text that does not fit, this ends
        // at 1 or more, or at the text length if even the empty suffix is too wide.
        while (maxStart < text.length()
                && this.f_96547_.m_92895_(text.substring(maxStart)) > room) {
            maxStart++;
        }
        // maxStart stays 0 only when the loop cannot run, as with empty text and negative room;
        // the text is then simply cut to room.
        if (maxStart <= 0) return this.f_96547_.m_92834_(text, room);

        long run = (long) maxStart * MARQUEE_STEP_MS;
        // One cycle holds at the start, steps one character every MARQUEE_STEP_MS, then holds at
        // the end. With maxStart 5, run is 900 and the cycle 3300 ms; 1500 ms into it start is
        // (1500 - 1200) / 180 = 1, and from 2100 ms it stays at 5.
        long cycle = MARQUEE_HOLD_MS + run + MARQUEE_HOLD_MS;
        // Deriving the position from the clock modulo cycle needs no stored state, so rows with
        // the same text and room scroll in step.
        long at = Util.m_137550_() % cycle;
        int start;
        if (at < MARQUEE_HOLD_MS) {
            start = 0;
        } else if (at < MARQUEE_HOLD_MS + run) {
            start = (int) ((at - MARQUEE_HOLD_MS) / MARQUEE_STEP_MS);
        } else {
            start = maxStart;
        }
        // The chosen suffix is still cut to room, so the visible part never spills past its space.
        return this.f_96547_.m_92834_(text.substring(Math.min(start, maxStart)), room);
    }

}
