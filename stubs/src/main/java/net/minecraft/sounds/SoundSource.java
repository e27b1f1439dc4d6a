// Stand-in for Minecraft 1.20.1's SoundSource (the game is not served here): the volume slider a sound follows.
package net.minecraft.sounds;

public enum SoundSource {
    HOSTILE, NEUTRAL, PLAYERS, AMBIENT
}
