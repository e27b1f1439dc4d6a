// Stand-in for Minecraft 1.20.1's TickableSoundInstance (the game is not served here): a sound ticked each client tick.
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
    boolean m_7801_();

    void m_7788_();
}
