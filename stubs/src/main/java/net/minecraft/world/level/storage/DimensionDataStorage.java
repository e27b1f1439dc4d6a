// Stand-in for Minecraft 1.20.1's DimensionDataStorage (the game is not served here): saved data kept by name.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> stored;

    public DimensionDataStorage(Map<String, CompoundTag> stored) { this.stored = stored; }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        return (T) cache.computeIfAbsent(name, key -> stored.containsKey(key) ? load.apply(stored.get(key)) : create.get());
    }

    /** The tags to write to disk: each changed data's save over what was loaded. */
    public Map<String, CompoundTag> save() {
        cache.forEach((name, data) -> {
            if (data.isDirty()) stored.put(name, data.m_7176_(new CompoundTag()));
        });
        return stored;
    }
}
