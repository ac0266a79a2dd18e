// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.screens.inventory.AbstractContainerScreen (host): a screen over a menu, with its panel, slots and labels.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    private static final int LABEL_COLOUR = 0x404040;
    protected int f_97726_ = 176;
    protected int f_97727_ = 166;
    protected final T f_97732_;
    protected final Component f_169604_;
    protected int f_97729_;
    protected int f_97730_;
    protected int f_97731_;
    protected int f_97735_;
    protected int f_97736_;
    @Nullable
    private Slot hoveredSlot;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.f_97732_ = menu;
        this.f_169604_ = Component.m_237115_("container.inventory");
        this.f_97729_ = 6;
        this.f_97730_ = 8;
        this.f_97731_ = this.f_97727_ - 94;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        this.f_97735_ = (this.f_96543_ - this.f_97726_) / 2;
        this.f_97736_ = (this.f_96544_ - this.f_97727_) / 2;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_7286_(graphics, partialTick, mouseX, mouseY);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(f_97735_, f_97736_, 0);
        hoveredSlot = null;
        // No hover highlight and no item held on the cursor are drawn, unlike Minecraft.
        for (Slot slot : f_97732_.f_38839_) {
            ItemStack stack = slot.m_7993_();
            graphics.m_280480_(stack, slot.f_40220_, slot.f_40221_);
            graphics.m_280370_(f_96547_, stack, slot.f_40220_, slot.f_40221_);
            int x = mouseX - f_97735_, y = mouseY - f_97736_;
            if (x >= slot.f_40220_ - 1 && x < slot.f_40220_ + 17 && y >= slot.f_40221_ - 1 && y < slot.f_40221_ + 17) {
                hoveredSlot = slot;
            }
        }
        m_280003_(graphics, mouseX, mouseY);
        graphics.m_280168_().m_85849_();
    }

    protected abstract void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        // The title's x position is fixed at 8 here, whereas Minecraft reads it from a field that
        // a subclass can change.
        graphics.m_280614_(f_96547_, f_96539_, 8, f_97729_, LABEL_COLOUR, false);
        graphics.m_280614_(f_96547_, f_169604_, f_97730_, f_97731_, LABEL_COLOUR, false);
    }

    protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) {
        if (hoveredSlot != null && !hoveredSlot.m_7993_().m_41619_()) {
            graphics.m_280153_(f_96547_, hoveredSlot.m_7993_(), mouseX, mouseY);
        }
    }

    @Override
    public void tick() {
        m_181908_();
    }

    protected void m_181908_() {
    }

    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (super.m_7933_(key, scanCode, modifiers)) return true;
        // 69 is E, the inventory key, which closes a container screen.
        if (key == 69) m_7379_();
        // Minecraft also handles the hotbar number keys and the drop key over a hovered slot on
        // this path, and it follows a rebound inventory key. This stub does none of these.
        return true;
    }

    @Override
    public void m_7861_() {
        if (f_96541_ != null && f_96541_.f_91074_ != null) f_97732_.m_6877_(f_96541_.f_91074_);
    }
}
