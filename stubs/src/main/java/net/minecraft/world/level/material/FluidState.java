// Stand-in for Minecraft 1.20.1's FluidState (the game is not served here): the stand-in world holds no fluids.
package net.minecraft.world.level.material;

public class FluidState {
    public static final FluidState EMPTY = new FluidState();

    public boolean m_76178_() { return this == EMPTY; }
}
