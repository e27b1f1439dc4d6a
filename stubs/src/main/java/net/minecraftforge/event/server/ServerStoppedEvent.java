// Stand-in for Forge 47's ServerStoppedEvent (Forge is not served here).
package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.Event;

public class ServerStoppedEvent extends Event {
}
