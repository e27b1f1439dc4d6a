// Stand-in for Minecraft 1.20.1's ProfilerFiller (the game is not served here): the stand-in does not profile.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
}
