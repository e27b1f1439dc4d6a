// Stand-in for Minecraft 1.20.1's SpawnGroupData (the game is not served here): data shared by a spawned group.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
