// Stand-in for Minecraft 1.20.1's MobSpawnType (the game is not served here): why a mob was spawned.
package net.minecraft.world.entity;

public enum MobSpawnType {
    EVENT, COMMAND
}
