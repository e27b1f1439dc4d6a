// Stand-in for Minecraft 1.20.1's DifficultyInstance (the game is not served here): the difficulty at a place,
// which nothing in the stand-in reads.
package net.minecraft.world;

public class DifficultyInstance {
    public DifficultyInstance(Difficulty difficulty) {}
}
