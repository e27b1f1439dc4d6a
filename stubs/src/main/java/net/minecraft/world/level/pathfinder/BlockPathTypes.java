// Stand-in for Minecraft 1.20.1's BlockPathTypes (the game is not served here): what a path search finds in a cell.
package net.minecraft.world.level.pathfinder;

public enum BlockPathTypes {
    BLOCKED, OPEN, WALKABLE, WALKABLE_DOOR, DOOR_WOOD_CLOSED, DOOR_OPEN
}
