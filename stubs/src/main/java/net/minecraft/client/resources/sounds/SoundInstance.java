// Stand-in for Minecraft 1.20.1's SoundInstance (the game is not served here): a sound the client plays.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public interface SoundInstance {
    ResourceLocation getLocation();

    float getVolume();

    boolean isLooping();

    enum Attenuation {
        NONE, LINEAR
    }
}
