// Stand-in for Minecraft 1.20.1's SimplePreparableReloadListener (the game is not served here): prepares data from
// the resources, then applies it.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimplePreparableReloadListener<T> {
    protected abstract T m_5944_(ResourceManager resources, ProfilerFiller profiler);

    protected abstract void m_5787_(T prepared, ResourceManager resources, ProfilerFiller profiler);

    public void reload(ResourceManager resources) {
        ProfilerFiller profiler = new ProfilerFiller() {};
        // Both steps run here on the caller's thread; the game prepares off-thread.
        m_5787_(m_5944_(resources, profiler), resources, profiler);
    }
}
