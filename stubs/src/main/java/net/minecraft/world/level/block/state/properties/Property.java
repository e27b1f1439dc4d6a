// Stand-in for Minecraft 1.20.1's block state Property (the game is not served here): a named state value.
package net.minecraft.world.level.block.state.properties;

public class Property<T> {
    private final String name;

    public Property(String name) { this.name = name; }

    public String getName() { return name; }
}
