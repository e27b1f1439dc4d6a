// Stand-in for Minecraft 1.20.1's DoubleBlockHalf (the game is not served here): the half of a door.
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf {
    UPPER, LOWER
}
