// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.saveddata.SavedData (host): data a level keeps on disk, saved when marked dirty.
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    private boolean dirty;

    public abstract CompoundTag m_7176_(CompoundTag tag);

    public void m_77762_() {
        this.dirty = true;
    }

    /** Stand-in helper: whether it changed since it was last saved. */
    public boolean isDirty() {
        return dirty;
    }

    /** Stand-in helper: the storage's mark after saving. */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
