// Stand-in for Forge 47's NetworkDirection (Forge is not served here).
package net.minecraftforge.network;

public enum NetworkDirection {
    PLAY_TO_CLIENT
}
