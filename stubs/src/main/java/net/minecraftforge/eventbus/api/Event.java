// Stand-in for Forge 47's eventbus Event (Forge is not served here).
package net.minecraftforge.eventbus.api;

public class Event {
}
