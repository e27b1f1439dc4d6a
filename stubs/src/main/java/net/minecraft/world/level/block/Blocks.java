// Stand-in for Minecraft 1.20.1's Blocks (the game is not served here): the blocks of the stand-in world.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class Blocks {
    public static final Block AIR = register("air", new Block(false, false));
    public static final Block STONE = register("stone", new Block(true, true));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(true, true));
    public static final Block GLASS = register("glass", new GlassBlock());
    public static final Block GLASS_PANE = register("glass_pane", new IronBarsBlock());
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock());

    private static Block register(String name, Block block) {
        ForgeRegistries.BLOCKS.register(new ResourceLocation(name), block);
        return block;
    }
}
