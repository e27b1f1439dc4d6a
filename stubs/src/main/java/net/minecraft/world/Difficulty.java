// Stand-in for Minecraft 1.20.1's Difficulty (the game is not served here).
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL, EASY, NORMAL, HARD
}
