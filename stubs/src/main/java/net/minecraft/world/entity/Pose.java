// Stand-in for Minecraft 1.20.1's Pose (the game is not served here).
package net.minecraft.world.entity;

public enum Pose {
    STANDING
}
