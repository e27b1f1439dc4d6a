// Stand-in for Minecraft 1.20.1's WalkNodeEvaluator (the game is not served here): solid, door, floor or open air.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;

public class WalkNodeEvaluator extends NodeEvaluator {
    @Override
    public BlockPathTypes m_8086_(BlockGetter level, int x, int y, int z) {
        BlockState state = level.m_8055_(new BlockPos(x, y, z));
        // Every door counts as wooden here; the game gives iron doors their own type.
        if (state.m_60734_() instanceof DoorBlock)
            return state.m_61143_(DoorBlock.f_52727_) ? BlockPathTypes.DOOR_OPEN : BlockPathTypes.DOOR_WOOD_CLOSED;
        if (state.blocksMotion()) return BlockPathTypes.BLOCKED;
        return level.m_8055_(new BlockPos(x, y - 1, z)).blocksMotion() ? BlockPathTypes.WALKABLE : BlockPathTypes.OPEN;
    }
}
