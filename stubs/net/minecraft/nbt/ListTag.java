// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.ListTag (host): a list of NBT values of one kind.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    final List<Tag> items = new ArrayList<>();

    @Override
    public Tag get(int i) {
        return items.get(i);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public Tag set(int i, Tag tag) {
        return items.set(i, tag);
    }

    @Override
    public void add(int i, Tag tag) {
        items.add(i, tag);
    }

    @Override
    public Tag remove(int i) {
        return items.remove(i);
    }

    public CompoundTag m_128728_(int i) {
        return i >= 0 && i < items.size() && items.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public String m_128778_(int i) {
        return i >= 0 && i < items.size() && items.get(i) instanceof StringTag s ? s.value : "";
    }

    /** NBT type id of the entries (0 when empty), as CompoundTag.m_128437_ checks it. */
    byte elementType() {
        return items.isEmpty() ? 0 : CompoundTag.typeOf(items.get(0));
    }
}
