// Stand-in for Minecraft 1.20.1's SavedData (the game is not served here): data saved with a level.
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    private boolean dirty;

    public abstract CompoundTag m_7176_(CompoundTag tag);

    public void m_77762_() { this.dirty = true; }

    /** Whether it changed since it was loaded: only then is it written again. */
    public boolean isDirty() { return dirty; }
}
