// Stand-in for Minecraft 1.20.1's IronBarsBlock (the game is not served here): the class of glass panes too.
package net.minecraft.world.level.block;

public class IronBarsBlock extends Block {
    public IronBarsBlock() { super(true, false); }
}
