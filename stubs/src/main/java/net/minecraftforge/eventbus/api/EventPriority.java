// Stand-in for Forge 47's EventPriority (Forge is not served here): listeners run in this order.
package net.minecraftforge.eventbus.api;

public enum EventPriority {
    NORMAL, LOWEST
}
