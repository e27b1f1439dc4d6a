// Stand-in for Forge 47's RegisterClientReloadListenersEvent (Forge is not served here).
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraftforge.eventbus.api.Event;

public class RegisterClientReloadListenersEvent extends Event {
    private final List<SimplePreparableReloadListener<?>> listeners = new ArrayList<>();

    /**
     * Accepts only SimplePreparableReloadListener, narrower than Forge, which takes any
     * PreparableReloadListener.
     */
    public void registerReloadListener(SimplePreparableReloadListener<?> listener) { listeners.add(listener); }

    public List<SimplePreparableReloadListener<?>> listeners() { return listeners; }
}
