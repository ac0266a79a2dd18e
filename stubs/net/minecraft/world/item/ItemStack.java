// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.ItemStack (host): item, count, damage and NBT tag.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;

import org.jetbrains.annotations.Nullable;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null, 0);

    @Nullable private final Item item;
    private int count;
    @Nullable private CompoundTag tag;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(@Nullable ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    public Item getItem() { return m_41619_() ? Items.f_41852_ : item; }

    public boolean m_41619_() { return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0; }

    public int m_41613_() { return m_41619_() ? 0 : count; }
    public void setCount(int count) { if (this != f_41583_) this.count = count; }
    public void grow(int amount) { setCount(count + amount); }
    public void m_41774_(int amount) { grow(-amount); }

    /** Takes up to {@code amount} off this stack into a new one. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, m_41613_());
        ItemStack out = m_41777_();
        out.setCount(taken);
        m_41774_(taken);
        return out;
    }

    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) copy.tag = tag.copy();
        return copy;
    }

    public int getMaxStackSize() { return getItem().maxStackSize(); }

    public int m_41776_() { return getItem().maxDamage(); }
    public boolean m_41763_() { return !m_41619_() && m_41776_() > 0 && (tag == null || !tag.m_128471_("Unbreakable")); }
    public int m_41773_() { return tag == null ? 0 : tag.m_128451_("Damage"); }
    public void m_41721_(int damage) { m_41784_().m_128405_("Damage", Math.max(0, damage)); }

    @Nullable public CompoundTag m_41783_() { return tag; }

    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public boolean m_204117_(TagKey<Item> key) {
        ResourceLocation id = BuiltInRegistries.f_257033_.getKey(getItem());
        return id != null && key.contains(id);
    }

    /** Same item and equal tags, the game's test for stacks that can merge. */
    public static boolean isSameItemSameTags(ItemStack a, ItemStack b) {
        // Two empty stacks whose tags differ do not match here, unlike the game, where any two
        // empty stacks match.
        return a.getItem() == b.getItem() && java.util.Objects.equals(a.tag, b.tag);
    }

    /** Writes id, count and tag, as the game saves a stack. */
    public CompoundTag save(CompoundTag out) {
        ResourceLocation id = BuiltInRegistries.f_257033_.getKey(getItem());
        out.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        // Count is written as an int, unlike the game, which writes it as a byte.
        out.m_128405_("Count", m_41613_());
        if (tag != null) out.m_128365_("tag", tag.copy());
        return out;
    }

    public static ItemStack of(CompoundTag in) {
        Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(in.m_128461_("id")));
        ItemStack stack = new ItemStack(item, in.m_128451_("Count"));
        if (in.m_128441_("tag")) stack.tag = in.m_128469_("tag").copy();
        return stack.m_41619_() ? f_41583_ : stack;
    }

    /** Stand-in helper (the game's getTooltipLines): the name, the item's hover text, then Forge's ItemTooltipEvent. */
    public List<Component> tooltipLines(@Nullable Level level) {
        List<Component> lines = new ArrayList<>();
        ResourceLocation id = BuiltInRegistries.f_257033_.getKey(getItem());
        // The custom name in the tag and the rarity colour are not applied, unlike the game's
        // first tooltip line.
        lines.add(getItem() instanceof BlockItem b ? b.getBlock().m_49954_()
                : Component.m_237115_(id == null ? "item.unregistered" : "item." + id.m_135827_() + "." + id.m_135815_()));
        getItem().m_7373_(this, level, lines, TooltipFlag.NORMAL);
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(this, lines));
        return lines;
    }

    @Override
    public String toString() { return m_41613_() + " " + getItem(); }
}
