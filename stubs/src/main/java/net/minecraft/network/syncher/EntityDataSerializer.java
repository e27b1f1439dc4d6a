// Stand-in for Minecraft 1.20.1's EntityDataSerializer (the game is not served here): a synched value's type.
package net.minecraft.network.syncher;

public class EntityDataSerializer<T> {
    EntityDataSerializer() {}
}
