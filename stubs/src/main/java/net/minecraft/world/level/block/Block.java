// Stand-in for Minecraft 1.20.1's Block (the game is not served here): whether a block collides and is opaque.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final boolean solid;
    private final boolean opaque;
    private BlockState defaultState;

    public Block(boolean solid, boolean opaque) {
        this.solid = solid;
        this.opaque = opaque;
        this.defaultState = new BlockState(this, Map.of());
    }

    protected void registerDefaultState(BlockState state) { this.defaultState = state; }

    public BlockState defaultBlockState() { return defaultState; }

    /** Whether the state stops movement and sight (a full block here). */
    public boolean collides(BlockState state) { return solid; }

    public boolean isOpaque() { return opaque; }

    /** Called after the state was placed at the position. */
    public void onPlace(Level level, BlockPos pos, BlockState state) {}

    /** Called after the state was replaced at the position. */
    public void onRemove(Level level, BlockPos pos, BlockState state) {}
}
