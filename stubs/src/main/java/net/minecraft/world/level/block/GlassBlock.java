// Stand-in for Minecraft 1.20.1's GlassBlock (the game is not served here): solid but see-through.
package net.minecraft.world.level.block;

public class GlassBlock extends Block {
    public GlassBlock() { super(true, false); }
}
